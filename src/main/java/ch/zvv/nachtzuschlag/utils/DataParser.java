package ch.zvv.nachtzuschlag.utils;

import ch.zvv.nachtzuschlag.beans.Coupons;
import ch.zvv.nachtzuschlag.beans.Locations;
import ch.zvv.nachtzuschlag.beans.Metadata;
import ch.zvv.nachtzuschlag.beans.UserPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.simpleframework.xml.core.Persister;

/**
 * Reads the couponing service's XML into the beans. Every parse returns null for a null text or
 * text that does not bind. Attributes and elements the beans do not map (such as
 * xsi:schemaLocation) are skipped.
 */
public class DataParser {

	public static Coupons parseCoupons(String xml) {
		return parse(Coupons.class, xml);
	}

	public static Locations parseLocation(String xml) {
		return parse(Locations.class, xml);
	}

	public static Metadata parseMetadata(String xml) {
		return parse(Metadata.class, xml);
	}

	public static UserPreferences parseUserPreferences(String xml) {
		return parse(UserPreferences.class, xml);
	}

	/**
	 * Returns the file's text (UTF-8), or null when it cannot be read, e.g. before the first load
	 * wrote it.
	 */
	public static String readFile(File file) {
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			Utils.copy(in, bytes);
			in.close();
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	private static <T> T parse(Class<T> type, String xml) {
		if (xml == null) {
			return null;
		}
		try {
			return new Persister().read(type, xml, false);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
