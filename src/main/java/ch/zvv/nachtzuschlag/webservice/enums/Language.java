/*
 * Encodes two language choices as the numbers 0 and 1 for Jackson JSON and Android Parcels.
 * Getting the number is getStatus(). Getting the constant back is fromCode, which indexes
 * values(), so each status must equal its constant's position.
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

@JsonDeserialize(using = Language.Deserializer.class)
@JsonSerialize(using = Language.Serializer.class, as = Language.class, include = JsonSerialize.Inclusion.NON_NULL, typing = JsonSerialize.Typing.STATIC )
public enum Language implements Parcelable {
    /**
     * DE is 0 and EN is 1. Both numbers are also the constants' positions, which fromCode relies
     * on.
     */
    DE(0), EN(1);

    public static final Creator<Language> CREATOR = new Creator<Language>() {
        @Override
        public Language createFromParcel(Parcel in) {
            return Language.fromCode(in.readInt());
        }

        @Override
        public Language[] newArray(int size) {
            return new Language[size];
        }
    };

    public int getStatus() {
        return status;
    }

    private final int status;

    /**
     * Example: code 1 gives EN. A code outside 0..1 throws ArrayIndexOutOfBoundsException.
     */
    public static Language fromCode(int code) {
        return Language.values()[code];
    }

    Language(int status) {
        this.status = status;
    }

    public static class Deserializer extends JsonDeserializer<Language> {
        @Override
        public Language deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
            // Expects a numeric JSON token, so a language sent as text such as "DE" cannot be read
            // by this path.
            return Language.fromCode(jsonParser.getIntValue());
        }
    }

    public static class Serializer extends JsonSerializer<Language>{

        @Override
        public void serialize(Language language, JsonGenerator jsonGenerator,
                              SerializerProvider serializerProvider) throws IOException,
                JsonProcessingException {
            // Writes the number form that Deserializer reads back, so a serialized language
            // round-trips to the same constant.
            jsonGenerator.writeNumber(language.getStatus());
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // One int per value, read back by the readInt in CREATOR.
        parcel.writeInt(this.status);
    }
}
