/*
 * Encodes the four outcomes of sending a code as integer codes 0 to 3. These travel as bare JSON
 * numbers through the nested Deserializer and Serializer. Parcels carry the same int through
 * writeToParcel and CREATOR. Both inbound paths resolve the int with fromCode.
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

@JsonDeserialize(using = SendCodeResponseStatus.Deserializer.class)
@JsonSerialize(using = SendCodeResponseStatus.Serializer.class)
public enum SendCodeResponseStatus implements Parcelable {

    Success(0),
    CodeCouldNotBeSent(1),
    SentTooManyCodes(2),
    CodeAlreadySent(3);

    /**
     * Takes the constant at position status in values(), so the four codes must stay in
     * declaration order. For example, 3 returns CodeAlreadySent and 2 returns SentTooManyCodes,
     * while 4 or a negative value throws ArrayIndexOutOfBoundsException.
     */
    public static SendCodeResponseStatus fromCode(int status) {
        return values()[status];
    }

    private final int status;

    public int getStatus() {
        return status;
    }

    SendCodeResponseStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes just the code; CREATOR decodes it with one readInt followed by fromCode.
        parcel.writeInt(this.status);
    }

    public static final Parcelable.Creator<SendCodeResponseStatus> CREATOR = new Parcelable.Creator<SendCodeResponseStatus>() {
        public SendCodeResponseStatus createFromParcel(Parcel in) {
            return SendCodeResponseStatus.fromCode(in.readInt());
        }

        public SendCodeResponseStatus[] newArray(int size) {
            // Negative sizes are clamped to 0, so the allocation cannot throw.
            return new SendCodeResponseStatus[Math.max(size, 0)];
        }
    };

    public static class Deserializer extends JsonDeserializer<SendCodeResponseStatus> {
        public SendCodeResponseStatus deserialize(JsonParser jp, DeserializationContext ctxt)
                throws IOException, JsonProcessingException {
            // A code outside 0 to 3 in the JSON makes deserialization fail in fromCode.
            return SendCodeResponseStatus.fromCode(jp.getIntValue());
        }
    }

    public static class Serializer extends JsonSerializer<SendCodeResponseStatus> {
        @Override
        public void serialize(SendCodeResponseStatus value,
                              JsonGenerator jgen,
                              SerializerProvider provider)
                throws IOException, JsonProcessingException {
            jgen.writeNumber(value.getStatus());
        }
    }
}
