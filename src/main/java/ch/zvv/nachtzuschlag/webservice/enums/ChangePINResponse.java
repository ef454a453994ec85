/*
 * Carries a two-way result as an integer code and converts it the same way for Jackson JSON and
 * for Android Parcels. Serialization in both cases writes getStatus(). Reading back in both cases
 * goes through fromCode, so a single number is the whole wire form.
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

@JsonDeserialize(using = ChangePINResponse.Deserializer.class)
@JsonSerialize(using = ChangePINResponse.Serializer.class)
public enum ChangePINResponse implements Parcelable {
    Success(0),
    Error(1);

    /**
     * Rebuilds a constant from the one int that writeToParcel wrote, so the read here must stay an
     * int to match it.
     */
    public static final Creator<ChangePINResponse> CREATOR = new Creator<ChangePINResponse>() {
        @Override
        public ChangePINResponse createFromParcel(Parcel in) {
            return ChangePINResponse.fromCode(in.readInt());
        }

        @Override
        public ChangePINResponse[] newArray(int size) {
            return new ChangePINResponse[size];
        }
    };

    public int getStatus() {
        return status;
    }

    private final int status;

    /**
     * Looks the code up by position in values(), so it works only while each constant's status
     * equals its declaration index. 0 gives Success, 1 gives Error, and any other number throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ChangePINResponse fromCode(int code) {
        return ChangePINResponse.values()[code];
    }

    ChangePINResponse(int status) {
        this.status = status;
    }

    public static class Deserializer extends JsonDeserializer<ChangePINResponse> {
        @Override
        public ChangePINResponse deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
            // Reads the current JSON token as an int and hands it to fromCode, so a value outside
            // 0..1 fails there.
            return ChangePINResponse.fromCode(jsonParser.getIntValue());
        }
    }

    public static class Serializer extends JsonSerializer<ChangePINResponse> {
        @Override
        public void serialize(ChangePINResponse value, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
            jsonGenerator.writeNumber(value.getStatus());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.status);
    }
}
