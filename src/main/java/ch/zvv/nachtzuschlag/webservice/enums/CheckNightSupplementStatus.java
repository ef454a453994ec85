/*
 * Turns whether a night supplement can be booked into the number 0 or 1 and back, both for Jackson
 * JSON and for Android Parcels. Outgoing data always uses getStatus(). Incoming data is resolved
 * by position through fromCode, so the JSON and Parcel forms share one numbering.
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

@JsonDeserialize(using = CheckNightSupplementStatus.Deserializer.class)
@JsonSerialize(using = CheckNightSupplementStatus.Serializer.class)
public enum CheckNightSupplementStatus implements Parcelable {
    /**
     * Bookable must stay first and NotBookableToday second, because fromCode treats the code as an
     * index into values().
     */
    Bookable(0),
    NotBookableToday(1);

    public static final Creator<CheckNightSupplementStatus> CREATOR = new Creator<CheckNightSupplementStatus>() {
        @Override
        public CheckNightSupplementStatus createFromParcel(Parcel in) {
            return CheckNightSupplementStatus.fromCode(in.readInt());
        }

        @Override
        public CheckNightSupplementStatus[] newArray(int size) {
            return new CheckNightSupplementStatus[size];
        }
    };

    public int getStatus() {
        return status;
    }

    private final int status;

    /**
     * No search or validation: a code of 1 yields NotBookableToday, and a code of 2 or a negative
     * code throws ArrayIndexOutOfBoundsException.
     */
    public static CheckNightSupplementStatus fromCode(int code) {
        return CheckNightSupplementStatus.values()[code];
    }

    CheckNightSupplementStatus(int status) {
        this.status = status;
    }

    public static class Deserializer extends JsonDeserializer<CheckNightSupplementStatus> {
        @Override
        public CheckNightSupplementStatus deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
            // Reads the token with getIntValue and maps it by index, so a JSON 0 becomes Bookable.
            return CheckNightSupplementStatus.fromCode(jsonParser.getIntValue());
        }
    }

    public static class Serializer extends JsonSerializer<CheckNightSupplementStatus> {
        @Override
        public void serialize(CheckNightSupplementStatus value, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
            // Emits the constant's status number, the form the Deserializer above accepts.
            jsonGenerator.writeNumber(value.getStatus());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // One int per constant; CREATOR.createFromParcel reads it back with readInt.
        parcel.writeInt(this.status);
    }
}
