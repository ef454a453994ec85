/*
 * Maps two constants to the one-letter strings "m" and "f" and uses those strings as the value in
 * Jackson JSON and in Android Parcels. Serializing writes getGender(). Parsing and unparcelling
 * look the string up with fromCode, which returns null for anything it does not recognise.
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

@JsonDeserialize(using = Gender.Deserializer.class)
@JsonSerialize(using = Gender.Serializer.class, as = Gender.class, include = JsonSerialize.Inclusion.NON_NULL, typing = JsonSerialize.Typing.STATIC )
public enum Gender implements Parcelable {
	/**
	 * Each constant's string is its only wire form; fromCode compares against it exactly, so "M"
	 * does not match MALE.
	 */
	MALE("m"), FEMALE("f");

    public static final Creator<Gender> CREATOR = new Creator<Gender>() {
        @Override
        public Gender createFromParcel(Parcel in) {
            return Gender.fromCode(in.readString());
        }

        @Override
        public Gender[] newArray(int size) {
            return new Gender[size];
        }
    };

	public String getGender() {
		return gender;
	}

	private final String gender;

	/**
	 * Scans values() and returns the first constant whose code equals the argument. An unknown
	 * string yields null, and so does a null argument, because equals(null) is false.
	 */
	public static Gender fromCode(String gender) {
        Gender g = null;
        for (Gender tmpG : Gender.values()) {
            if (tmpG.getGender().equals(gender)) {
                g = tmpG;
                break;
            }
        }
        return g;
	}
	
	Gender(String gender) {
		this.gender = gender;
	}
	
	public static class Deserializer extends JsonDeserializer<Gender> {
		@Override
		public Gender deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
			// Uses the token's text, so the JSON value is the string code, and an unmatched string
			// decodes to null instead of throwing.
			return Gender.fromCode(jsonParser.getText());
		}
	}
	
	public static class Serializer extends JsonSerializer<Gender>{

		@Override
		public void serialize(Gender gender, JsonGenerator jsonGenerator,
				SerializerProvider serializerProvider) throws IOException,
				JsonProcessingException {
			jsonGenerator.writeString(gender.getGender());
		}
		
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the code string, which CREATOR reads back with readString and resolves through
        // fromCode.
        parcel.writeString(this.gender);
    }
}
