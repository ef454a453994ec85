/*
 * Carries the result of retrieving an account as the integer code 0 (Success) or 1 (Error). The
 * nested Jackson Serializer writes the code as a bare JSON number, and the Deserializer reads it
 * back. Parcelable support writes and reads the same int. Each inbound path converts the int to a
 * constant through fromCode.
 */
package ch.zvv.nachtzuschlag.webservice.enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;

@JsonDeserialize(using = RetrieveAccountResponseStatus.Deserializer.class)
@JsonSerialize(using = RetrieveAccountResponseStatus.Serializer.class)
public enum RetrieveAccountResponseStatus implements Parcelable {

    Success(0),
    Error(1);

    /**
     * Indexing values() with the code is valid only while every code matches its declaration
     * position. For example, 1 returns Error, whereas 2 or -1 throws
     * ArrayIndexOutOfBoundsException, with no fallback constant.
     */
    public static RetrieveAccountResponseStatus fromCode(int status) {
        return values()[status];
    }

    private final int status;

    public int getStatus() {
        return status;
    }

    RetrieveAccountResponseStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The parcel holds just this int, so CREATOR must read exactly one int.
        parcel.writeInt(this.status);
    }

    public static final Parcelable.Creator<RetrieveAccountResponseStatus> CREATOR = new Parcelable.Creator<RetrieveAccountResponseStatus>() {
        public RetrieveAccountResponseStatus createFromParcel(Parcel in) {
            return RetrieveAccountResponseStatus.fromCode(in.readInt());
        }

        public RetrieveAccountResponseStatus[] newArray(int size) {
            // Prevents NegativeArraySizeException by treating negative sizes as 0.
            return new RetrieveAccountResponseStatus[Math.max(size, 0)];
        }
    };

    public static class Deserializer extends JsonDeserializer<RetrieveAccountResponseStatus> {
        public RetrieveAccountResponseStatus deserialize(JsonParser jp, DeserializationContext ctxt)
                throws IOException, JsonProcessingException {
            // An out-of-range number in the JSON causes the lookup in fromCode to throw during
            // deserialization.
            return RetrieveAccountResponseStatus.fromCode(jp.getIntValue());
        }
    }

    public static class Serializer extends JsonSerializer<RetrieveAccountResponseStatus> {
        @Override
        public void serialize(RetrieveAccountResponseStatus requestAccountRespStatus,
                              JsonGenerator jgen,
                              SerializerProvider provider)
                throws IOException, JsonProcessingException {
            // Emits the numeric code rather than the constant's name, matching what the
            // Deserializer expects.
            jgen.writeNumber(requestAccountRespStatus.getStatus());
        }
    }
}
