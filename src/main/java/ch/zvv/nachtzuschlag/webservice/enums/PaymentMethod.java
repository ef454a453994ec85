/*
 * Gives each payment method a fixed integer code and converts it in both directions. Jackson
 * writes and reads the bare number through the nested Serializer and Deserializer, and Android
 * parcels carry the same int. Both read paths go back through fromCode, which relies on the codes
 * 0 to 2 matching the declaration order.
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

@JsonDeserialize(using = PaymentMethod.Deserializer.class)
@JsonSerialize(using = PaymentMethod.Serializer.class)
public enum PaymentMethod implements Parcelable {

    None(0),
    Datatrans(1),
    EasyPay(2);

    /**
     * Indexes values() by position instead of searching for a matching code, so the result is
     * right only while each code equals its ordinal. For example, 2 yields EasyPay, while -1 or 3
     * throws ArrayIndexOutOfBoundsException.
     */
    public static PaymentMethod fromCode(int status) {
        return values()[status];
    }

    private final int status;

    public int getStatus() {
        return status;
    }

    PaymentMethod(int status) {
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

    public static final Parcelable.Creator<PaymentMethod> CREATOR = new Parcelable.Creator<PaymentMethod>() {
        public PaymentMethod createFromParcel(Parcel in) {
            return PaymentMethod.fromCode(in.readInt());
        }

        public PaymentMethod[] newArray(int size) {
            // A negative size is clamped to 0, so allocation cannot throw
            // NegativeArraySizeException.
            return new PaymentMethod[Math.max(size, 0)];
        }
    };

    public static class Deserializer extends JsonDeserializer<PaymentMethod> {
        public PaymentMethod deserialize(JsonParser jp, DeserializationContext ctxt)
                throws IOException, JsonProcessingException {
            // Reads the current numeric token as an int; a value outside 0 to 2 ends in the
            // out-of-range lookup in fromCode.
            return PaymentMethod.fromCode(jp.getIntValue());
        }
    }

    public static class Serializer extends JsonSerializer<PaymentMethod> {
        @Override
        public void serialize(PaymentMethod value,
                              JsonGenerator jgen,
                              SerializerProvider provider)
                throws IOException, JsonProcessingException {
            jgen.writeNumber(value.getStatus());
        }
    }
}
