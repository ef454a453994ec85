package ch.zvv.nachtzuschlag.utils;

import ch.zvv.nachtzuschlag.webservice.beans.SaveUserDataRequest;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a birthdate as "yyyy-MM-dd" (SaveUserDataRequest.BIRTHDATE_FORMAT) in the device's time
 * zone, the zone the date was picked in.
 */
public class JsonBirthdateSerializer extends JsonSerializer<Date> {

	@Override
	public void serialize(Date date, JsonGenerator generator, SerializerProvider provider) throws IOException {
		generator.writeString(new SimpleDateFormat(SaveUserDataRequest.BIRTHDATE_FORMAT, Locale.US).format(date));
	}
}
