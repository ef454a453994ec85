package ch.zvv.nachtzuschlag.utils;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the service's dates: the WCF form "\/Date(1425290400000+0100)\/" (milliseconds since the
 * epoch in UTC; the offset only tells the server's zone) or a plain number of epoch milliseconds.
 */
public class JsonDateDeserializer extends JsonDeserializer<Date> {

	private static final Pattern WCF_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

	@Override
	public Date deserialize(JsonParser parser, DeserializationContext context) throws IOException {
		if (parser.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
			return new Date(parser.getLongValue());
		}
		String text = parser.getValueAsString();
		Matcher m = text == null ? null : WCF_DATE.matcher(text.trim());
		if (m == null || !m.matches()) {
			return (Date) context.handleWeirdStringValue(Date.class, text, "expected /Date(ms)/ or epoch milliseconds");
		}
		return new Date(Long.parseLong(m.group(1)));
	}
}
