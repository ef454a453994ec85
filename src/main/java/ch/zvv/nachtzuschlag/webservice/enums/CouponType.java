/*
 * Codes whether a coupon counts as a percentage or a fixed amount as 0 or 1, for JSON through
 * Jackson and for Android Parcels. Output in both cases is getStatus(). Input in both cases is
 * decoded by fromCode, so one numbering serves both channels.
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

@JsonDeserialize(using = CouponType.Deserializer.class)
@JsonSerialize(using = CouponType.Serializer.class)
public enum CouponType implements Parcelable {
    /**
     * Percent is 0 and FixedAmount is 1, and these must equal their positions because fromCode
     * indexes values().
     */
    Percent(0),
    FixedAmount(1);

    public static final Creator<CouponType> CREATOR = new Creator<CouponType>() {
        @Override
        public CouponType createFromParcel(Parcel in) {
            return CouponType.fromCode(in.readInt());
        }

        @Override
        public CouponType[] newArray(int size) {
            return new CouponType[size];
        }
    };

    public int getStatus() {
        return status;
    }

    private final int status;

    /**
     * A code of 1 gives FixedAmount. Any code outside 0..1 throws ArrayIndexOutOfBoundsException
     * rather than yielding null.
     */
    public static CouponType fromCode(int code) {
        return CouponType.values()[code];
    }

    CouponType(int status) {
        this.status = status;
    }

    public static class Deserializer extends JsonDeserializer<CouponType> {
        @Override
        public CouponType deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
            // Reads the token as an int, so the JSON field holds 0 or 1 rather than a name.
            return CouponType.fromCode(jsonParser.getIntValue());
        }
    }

    public static class Serializer extends JsonSerializer<CouponType> {
        @Override
        public void serialize(CouponType value, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
            jsonGenerator.writeNumber(value.getStatus());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A single int is the entire parcelled state, matched by the readInt in CREATOR.
        parcel.writeInt(this.status);
    }
}
