/*
 * Encodes the three outcomes of a night-supplement request as integer codes 0 to 2. Jackson reads
 * and writes these as plain JSON numbers through the nested Deserializer and Serializer. Parcels
 * carry the same int via writeToParcel and CREATOR. Decoding in both paths goes through fromCode,
 * so the code-to-constant mapping lives in one place.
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

@JsonDeserialize(using = RequestNightSupplementResponseStatus.Deserializer.class)
@JsonSerialize(using = RequestNightSupplementResponseStatus.Serializer.class)
public enum RequestNightSupplementResponseStatus implements Parcelable {

    Success(0),
    Error(1),
    PaymentFailed(2);

    /**
     * Selects by array position in values(), not by a code comparison, so the mapping holds only
     * while Success, Error and PaymentFailed keep codes equal to their ordinals. For example, 2
     * returns PaymentFailed, and 3 throws ArrayIndexOutOfBoundsException.
     */
    public static RequestNightSupplementResponseStatus fromCode(int status) {
        return values()[status];
    }

    private final int status;

    public int getStatus() {
        return status;
    }

    RequestNightSupplementResponseStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the code is written, so it must stay the single value CREATOR reads.
        parcel.writeInt(this.status);
    }

    public static final Parcelable.Creator<RequestNightSupplementResponseStatus> CREATOR = new Parcelable.Creator<RequestNightSupplementResponseStatus>() {
        public RequestNightSupplementResponseStatus createFromParcel(Parcel in) {
            return RequestNightSupplementResponseStatus.fromCode(in.readInt());
        }

        public RequestNightSupplementResponseStatus[] newArray(int size) {
            // Math.max keeps a negative requested size from throwing NegativeArraySizeException.
            return new RequestNightSupplementResponseStatus[Math.max(size, 0)];
        }
    };

    public static class Deserializer extends JsonDeserializer<RequestNightSupplementResponseStatus> {
        public RequestNightSupplementResponseStatus deserialize(JsonParser jp, DeserializationContext ctxt)
                throws IOException, JsonProcessingException {
            // getIntValue takes the current token's number, so an unknown status from the server,
            // such as 4, makes deserialization throw instead of mapping to a default.
            return RequestNightSupplementResponseStatus.fromCode(jp.getIntValue());
        }
    }

    public static class Serializer extends JsonSerializer<RequestNightSupplementResponseStatus> {
        @Override
        public void serialize(RequestNightSupplementResponseStatus value,
                              JsonGenerator jgen,
                              SerializerProvider provider)
                throws IOException, JsonProcessingException {
            jgen.writeNumber(value.getStatus());
        }
    }
}
