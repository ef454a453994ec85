/*
 * Represents the success or failure of a user reset as the integer code 0 or 1. That code is
 * exchanged as a JSON number by the nested Deserializer and Serializer, and as an int in Android
 * parcels. Both inbound paths decode it with fromCode.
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

@JsonDeserialize(using = ResetUserStatus.Deserializer.class)
@JsonSerialize(using = ResetUserStatus.Serializer.class)
public enum ResetUserStatus implements Parcelable {

    Success(0),
    Error(1);

    /**
     * Returns values()[status], which relies on each code equalling its ordinal. For example, 0
     * gives Success and 1 gives Error, while any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ResetUserStatus fromCode(int status) {
        return values()[status];
    }

    private final int status;

    public int getStatus() {
        return status;
    }

    ResetUserStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the code alone; createFromParcel reads it back with a single readInt.
        parcel.writeInt(this.status);
    }

    public static final Parcelable.Creator<ResetUserStatus> CREATOR = new Parcelable.Creator<ResetUserStatus>() {
        public ResetUserStatus createFromParcel(Parcel in) {
            return ResetUserStatus.fromCode(in.readInt());
        }

        public ResetUserStatus[] newArray(int size) {
            // Clamps a negative size to 0 before allocating.
            return new ResetUserStatus[Math.max(size, 0)];
        }
    };

    public static class Deserializer extends JsonDeserializer<ResetUserStatus> {
        public ResetUserStatus deserialize(JsonParser jp, DeserializationContext ctxt)
                throws IOException, JsonProcessingException {
            // Reads the current JSON token as an int; codes other than 0 or 1 fail in the fromCode
            // lookup.
            return ResetUserStatus.fromCode(jp.getIntValue());
        }
    }

    public static class Serializer extends JsonSerializer<ResetUserStatus> {
        @Override
        public void serialize(ResetUserStatus value,
                              JsonGenerator jgen,
                              SerializerProvider provider)
                throws IOException, JsonProcessingException {
            jgen.writeNumber(value.getStatus());
        }
    }
}
