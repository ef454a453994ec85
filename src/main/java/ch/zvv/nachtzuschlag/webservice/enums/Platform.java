/*
 * Maps the two client platforms to integer codes 0 and 1. The same int is used in JSON, through
 * the nested Serializer and Deserializer, and in Android parcels through writeToParcel and
 * CREATOR. Every inbound path decodes through fromCode.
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

@JsonDeserialize(using = Platform.Deserializer.class)
@JsonSerialize(using = Platform.Serializer.class)
public enum Platform implements Parcelable {

    iOS(0),
    Android(1);

    /**
     * Uses the code as an index into values(), which works only because each code equals the
     * constant's ordinal. For example, 1 gives Android, and 2 or any negative value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Platform fromCode(int status) {
        return values()[status];
    }

    private final int status;

    public int getStatus() {
        return status;
    }

    Platform(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.status);
    }

    public static final Parcelable.Creator<Platform> CREATOR = new Parcelable.Creator<Platform>() {
        public Platform createFromParcel(Parcel in) {
            return Platform.fromCode(in.readInt());
        }

        public Platform[] newArray(int size) {
            // Clamps negative sizes to 0 so the array allocation never fails.
            return new Platform[Math.max(size, 0)];
        }
    };

    public static class Deserializer extends JsonDeserializer<Platform> {
        public Platform deserialize(JsonParser jp, DeserializationContext ctxt)
                throws IOException, JsonProcessingException {
            // A JSON number outside 0 and 1 fails in fromCode rather than returning null.
            return Platform.fromCode(jp.getIntValue());
        }
    }

    public static class Serializer extends JsonSerializer<Platform> {
        @Override
        public void serialize(Platform value,
                              JsonGenerator jgen,
                              SerializerProvider provider)
                throws IOException, JsonProcessingException {
            jgen.writeNumber(value.getStatus());
        }
    }
}
