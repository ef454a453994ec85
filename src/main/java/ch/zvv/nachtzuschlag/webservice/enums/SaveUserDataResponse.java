/*
 * Models the outcome of saving user data as the integer code 0 or 1. The nested Jackson Serializer
 * and Deserializer use that number as the JSON form, and the Parcelable methods write and read the
 * same int. Every conversion from int back to a constant goes through fromCode.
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

@JsonDeserialize(using = SaveUserDataResponse.Deserializer.class)
@JsonSerialize(using = SaveUserDataResponse.Serializer.class)
public enum SaveUserDataResponse implements Parcelable {

    Success(0),
    Error(1);

    /**
     * Looks up by ordinal through values(), so it depends on Success staying 0 and Error staying
     * 1. For example, fromCode(1) is Error, while 2 throws ArrayIndexOutOfBoundsException.
     */
    public static SaveUserDataResponse fromCode(int status) {
        return values()[status];
    }

    private final int status;

    public int getStatus() {
        return status;
    }

    SaveUserDataResponse(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The code is the whole parcel payload, matching the single readInt in createFromParcel.
        parcel.writeInt(this.status);
    }

    public static final Parcelable.Creator<SaveUserDataResponse> CREATOR = new Parcelable.Creator<SaveUserDataResponse>() {
        public SaveUserDataResponse createFromParcel(Parcel in) {
            return SaveUserDataResponse.fromCode(in.readInt());
        }

        public SaveUserDataResponse[] newArray(int size) {
            // Uses Math.max so a negative size allocates an empty array rather than throwing.
            return new SaveUserDataResponse[Math.max(size, 0)];
        }
    };

    public static class Deserializer extends JsonDeserializer<SaveUserDataResponse> {

        public SaveUserDataResponse deserialize(JsonParser jp, DeserializationContext ctxt)
                throws IOException, JsonProcessingException {
            // A JSON number outside 0 and 1 throws from the array lookup rather than producing
            // null.
            return SaveUserDataResponse.fromCode(jp.getIntValue());
        }
    }

    public static class Serializer extends JsonSerializer<SaveUserDataResponse> {
        @Override
        public void serialize(SaveUserDataResponse value,
                              JsonGenerator jgen,
                              SerializerProvider provider)
                throws IOException, JsonProcessingException {
            jgen.writeNumber(value.getStatus());
        }
    }
}
