/*
 * Encodes the two outcomes of a current-PIN check as 0 or 1 for JSON through Jackson and for
 * Android Parcels. Every path out writes getStatus(), and every path in resolves the number with
 * fromCode.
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

@JsonDeserialize(using = CheckCurrentPINResponse.Deserializer.class)
@JsonSerialize(using = CheckCurrentPINResponse.Serializer.class)
public enum CheckCurrentPINResponse implements Parcelable {
    /**
     * Declaration order is part of the format: fromCode maps 0 to the first constant and 1 to the
     * second, whatever status value is passed here.
     */
    Success(0),
    WrongPIN(1);

    public static final Creator<CheckCurrentPINResponse> CREATOR = new Creator<CheckCurrentPINResponse>() {
        @Override
        public CheckCurrentPINResponse createFromParcel(Parcel in) {
            return CheckCurrentPINResponse.fromCode(in.readInt());
        }

        @Override
        public CheckCurrentPINResponse[] newArray(int size) {
            return new CheckCurrentPINResponse[size];
        }
    };

    public int getStatus() {
        return status;
    }

    private final int status;

    /**
     * For code 1 this returns values()[1], WrongPIN. Codes below 0 or above 1 throw
     * ArrayIndexOutOfBoundsException.
     */
    public static CheckCurrentPINResponse fromCode(int code) {
        return CheckCurrentPINResponse.values()[code];
    }

    CheckCurrentPINResponse(int status) {
        this.status = status;
    }

    public static class Deserializer extends JsonDeserializer<CheckCurrentPINResponse> {
        @Override
        public CheckCurrentPINResponse deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
            // Expects the current token to be numeric, since the value is taken with getIntValue
            // rather than as text.
            return CheckCurrentPINResponse.fromCode(jsonParser.getIntValue());
        }
    }

    public static class Serializer extends JsonSerializer<CheckCurrentPINResponse> {
        @Override
        public void serialize(CheckCurrentPINResponse value, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
            jsonGenerator.writeNumber(value.getStatus());
        }
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcelled form holds only an int and no special objects such as
        // file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.status);
    }
}
