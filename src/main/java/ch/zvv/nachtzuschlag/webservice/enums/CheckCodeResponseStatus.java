/*
 * Represents three outcomes of a code check as the integers 0 to 2 and converts them symmetrically
 * for Jackson JSON and Android Parcels. Writing always emits getStatus(). Parsing and unparcelling
 * both map back through fromCode.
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

@JsonDeserialize(using = CheckCodeResponseStatus.Deserializer.class)
@JsonSerialize(using = CheckCodeResponseStatus.Serializer.class)
public enum CheckCodeResponseStatus implements Parcelable {
    /**
     * The numbers given here must match declaration order, because fromCode indexes values()
     * directly. Inserting a constant between these would shift every later code.
     */
    Success(0),
    SuccessUserDataFound(1),
    WrongCode(2);

    public static final Creator<CheckCodeResponseStatus> CREATOR = new Creator<CheckCodeResponseStatus>() {
        @Override
        public CheckCodeResponseStatus createFromParcel(Parcel in) {
            return CheckCodeResponseStatus.fromCode(in.readInt());
        }

        @Override
        public CheckCodeResponseStatus[] newArray(int size) {
            return new CheckCodeResponseStatus[size];
        }
    };

    public int getStatus() {
        return status;
    }

    private final int status;

    /**
     * Indexes rather than searches: 2 returns WrongCode, while -1 or 3 throws
     * ArrayIndexOutOfBoundsException instead of returning null.
     */
    public static CheckCodeResponseStatus fromCode(int code) {
        return CheckCodeResponseStatus.values()[code];
    }

    CheckCodeResponseStatus(int status) {
        this.status = status;
    }

    public static class Deserializer extends JsonDeserializer<CheckCodeResponseStatus> {
        @Override
        public CheckCodeResponseStatus deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
            return CheckCodeResponseStatus.fromCode(jsonParser.getIntValue());
        }
    }

    public static class Serializer extends JsonSerializer<CheckCodeResponseStatus> {
        @Override
        public void serialize(CheckCodeResponseStatus value, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
            // Writes the status as a bare JSON number, the same form Deserializer reads, so a
            // round trip returns the same constant.
            jsonGenerator.writeNumber(value.getStatus());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes a single int, and CREATOR reads exactly one int back, so the two must stay in
        // step.
        parcel.writeInt(this.status);
    }
}
