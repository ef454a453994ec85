/*
 * Gives the two results of confirming a night supplement a numeric code and reads that code back,
 * both through Jackson custom (de)serializers and through the Android Parcelable contract. Every
 * conversion writes getStatus(). Every conversion in resolves through fromCode, which picks by
 * declaration position, so the status numbers and the constant order have to agree.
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

@JsonDeserialize(using = ConfirmNightSupplementResponseStatus.Deserializer.class)
@JsonSerialize(using = ConfirmNightSupplementResponseStatus.Serializer.class)
public enum ConfirmNightSupplementResponseStatus implements Parcelable {
    /**
     * Success is index 0 and Error index 1 in values(); moving either would change what the
     * numbers in JSON and Parcels decode to.
     */
    Success(0),
    Error(1);

    public static final Creator<ConfirmNightSupplementResponseStatus> CREATOR = new Creator<ConfirmNightSupplementResponseStatus>() {
        @Override
        public ConfirmNightSupplementResponseStatus createFromParcel(Parcel in) {
            return ConfirmNightSupplementResponseStatus.fromCode(in.readInt());
        }

        @Override
        public ConfirmNightSupplementResponseStatus[] newArray(int size) {
            return new ConfirmNightSupplementResponseStatus[size];
        }
    };

    public int getStatus() {
        return status;
    }

    private final int status;

    /**
     * Example: a code of 0 returns values()[0], Success. A code of 2 or more, or a negative one,
     * throws ArrayIndexOutOfBoundsException.
     */
    public static ConfirmNightSupplementResponseStatus fromCode(int code) {
        return ConfirmNightSupplementResponseStatus.values()[code];
    }

    ConfirmNightSupplementResponseStatus(int status) {
        this.status = status;
    }

    public static class Deserializer extends JsonDeserializer<ConfirmNightSupplementResponseStatus> {
        @Override
        public ConfirmNightSupplementResponseStatus deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
            // Passes the numeric token straight to fromCode, so decoding fails for any number
            // other than 0 or 1.
            return ConfirmNightSupplementResponseStatus.fromCode(jsonParser.getIntValue());
        }
    }

    public static class Serializer extends JsonSerializer<ConfirmNightSupplementResponseStatus> {
        @Override
        public void serialize(ConfirmNightSupplementResponseStatus value, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
            jsonGenerator.writeNumber(value.getStatus());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Must write the same int that CREATOR reads with readInt, or unparcelling returns the
        // wrong constant.
        parcel.writeInt(this.status);
    }
}
