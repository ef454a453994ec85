/*
 * Represents the outcome of saving payment-provider data as the integer code 0 or 1. The nested
 * Serializer writes that code as a JSON number, and the Deserializer turns it back into a
 * constant. Android parcels carry the same int through writeToParcel and CREATOR. Both decoding
 * paths share fromCode.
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

@JsonDeserialize(using = SaveDataTransDataResponse.Deserializer.class)
@JsonSerialize(using = SaveDataTransDataResponse.Serializer.class)
public enum SaveDataTransDataResponse implements Parcelable {

    Success(0),
    Error(1);

    /**
     * Returns the constant at position status in values(), so codes must stay equal to ordinals.
     * For example, 0 maps to Success, and any value other than 0 or 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static SaveDataTransDataResponse fromCode(int status) {
        return values()[status];
    }

    private final int status;

    public int getStatus() {
        return status;
    }

    SaveDataTransDataResponse(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the code alone, which is the only value CREATOR expects to read.
        parcel.writeInt(this.status);
    }

    public static final Parcelable.Creator<SaveDataTransDataResponse> CREATOR = new Parcelable.Creator<SaveDataTransDataResponse>() {
        public SaveDataTransDataResponse createFromParcel(Parcel in) {
            return SaveDataTransDataResponse.fromCode(in.readInt());
        }

        public SaveDataTransDataResponse[] newArray(int size) {
            // Clamps the requested size at 0, so a negative argument yields an empty array instead
            // of an exception.
            return new SaveDataTransDataResponse[Math.max(size, 0)];
        }
    };

    public static class Deserializer extends JsonDeserializer<SaveDataTransDataResponse> {

        public SaveDataTransDataResponse deserialize(JsonParser jp, DeserializationContext ctxt)
                throws IOException, JsonProcessingException {
            // Reads the current JSON token as an int; an unexpected code from the response fails
            // in fromCode.
            return SaveDataTransDataResponse.fromCode(jp.getIntValue());
        }
    }

    public static class Serializer extends JsonSerializer<SaveDataTransDataResponse> {
        @Override
        public void serialize(SaveDataTransDataResponse value,
                              JsonGenerator jgen,
                              SerializerProvider provider)
                throws IOException, JsonProcessingException {
            jgen.writeNumber(value.getStatus());
        }
    }
}
