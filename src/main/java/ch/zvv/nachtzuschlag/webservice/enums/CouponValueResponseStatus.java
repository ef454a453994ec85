/*
 * Carries the three results of a coupon-value request, numbered 0 to 2, and converts them for
 * Jackson JSON and Android Parcels. Writing uses getStatus() as a plain number. Reading in both
 * channels maps that number back with fromCode, which selects by declaration position.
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

@JsonDeserialize(using = CouponValueResponseStatus.Deserializer.class)
@JsonSerialize(using = CouponValueResponseStatus.Serializer.class)
public enum CouponValueResponseStatus implements Parcelable {
    /**
     * The status numbers run 0, 1, 2 in declaration order, which fromCode depends on. A new
     * constant can only go at the end with the next number.
     */
    Success(0),
    TooManyRequests(1),
    CouponNotFound(2);

    public static final Creator<CouponValueResponseStatus> CREATOR = new Creator<CouponValueResponseStatus>() {
        @Override
        public CouponValueResponseStatus createFromParcel(Parcel in) {
            return CouponValueResponseStatus.fromCode(in.readInt());
        }

        @Override
        public CouponValueResponseStatus[] newArray(int size) {
            return new CouponValueResponseStatus[size];
        }
    };

    public int getStatus() {
        return status;
    }

    private final int status;

    /**
     * Example: code 2 returns values()[2], CouponNotFound. Code 3 or a negative code throws
     * ArrayIndexOutOfBoundsException.
     */
    public static CouponValueResponseStatus fromCode(int code) {
        return CouponValueResponseStatus.values()[code];
    }

    CouponValueResponseStatus(int status) {
        this.status = status;
    }

    public static class Deserializer extends JsonDeserializer<CouponValueResponseStatus> {
        @Override
        public CouponValueResponseStatus deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
            // Takes the numeric token with getIntValue and lets fromCode pick the constant.
            return CouponValueResponseStatus.fromCode(jsonParser.getIntValue());
        }
    }

    public static class Serializer extends JsonSerializer<CouponValueResponseStatus> {
        @Override
        public void serialize(CouponValueResponseStatus value, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
            // Writes the number rather than the constant's name, matching what Deserializer
            // parses.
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
