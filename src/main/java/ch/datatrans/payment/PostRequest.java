/*
 * Holds a target URL and a body in bytes for an HTTP POST. The map constructor first turns the map
 * into a form body through encodeForm, which URL-encodes each key and value with the given charset
 * name and joins them with literals. An unsupported charset name becomes a TechnicalException.
 */
package ch.datatrans.payment;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

/**
 * Stores a Post Request.
 */
public final class PostRequest {

	private static final String errorMessage = decode("");

	/**
	 * Decodes an obfuscated string.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 115;
					break;
				case 1:
					key = 65;
					break;
				case 2:
					key = 114;
					break;
				case 3:
					key = 109;
					break;
				default:
					key = 108;
					break;
			}
			chars[index] = (char) (key ^ chars[index]);
		}
		return new String(chars).intern();
	}

	/**
	 * Encodes form data.
	 */
	private static byte[] encodeForm(Map<String, String> data, String encoding) {
		// With a nonzero control flag the loop ends once the first entry is written; at zero it
		// covers every entry.
		int controlFlag = PaymentMethod.controlFlag;
		try {
			StringBuilder rawMessage = new StringBuilder();
			// Pairs appear in the map's own iteration order, so a HashMap gives no fixed order in
			// the body.
			Iterator<Map.Entry<String, String>> entries = data.entrySet()
					.iterator();
			while (true) {
				if (!entries.hasNext()) {
					break;
				}
				Map.Entry<String, String> entry = entries.next();
				String key = java.net.URLEncoder.encode(entry.getKey(),
						encoding);
				String value = java.net.URLEncoder.encode(entry.getValue(),
						encoding);
				rawMessage.append(key).append(
						"").append(value);
				if (controlFlag != 0) {
					break;
				}
				// The separator is added only when another entry follows, so none trails the last
				// pair.
				if (entries.hasNext()) {
					rawMessage.append("");
				}
				if (controlFlag != 0) {
					break;
				}
			}
			// Converts with the platform default charset, not the encoding argument, which only
			// governs the percent-encoding above.
			return rawMessage.toString().getBytes();
		} catch (UnsupportedEncodingException e) {
			// URLEncoder.encode throws UnsupportedEncodingException when the charset name is
			// unknown.
			throw new TechnicalException(PostRequest.errorMessage, e);
		}
	}

	/**
	 * Stores the post data.
	 */
	byte[] data;

	/**
	 * Stores the post URL.
	 */
	String url;

	/**
	 * HTTP Post request constructor.
	 */
	public PostRequest(String url, Map<String, String> data, String encoding) {
		this(url, PostRequest.encodeForm(data, encoding));
	}

	/**
	 * HTTP Post request constructor.
	 */
	public PostRequest(String url, byte[] data) {
		this.url = url;
		// The array is stored by reference, and getData returns that same array, so later changes
		// by the caller show through.
		this.data = data;
	}

	/**
	 * Returns the data of the request.
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * Returns the URL of the request.
	 */
	public String getURL() {
		return url;
	}
}
