/*
 * Computes HMAC digests with javax.crypto.Mac. The algorithm name and the failure message come
 * from a static table that is XOR-decoded when the class loads.
 */
package ch.datatrans.payment;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC helper.
 */
final class HmacUtil {

	/**
	 * Entry 0 serves as the algorithm name for both the key spec and the Mac; entry 1 is the
	 * exception message.
	 */
	private static final String[] messages = new String[] {decode(""), decode("")};

	/**
	 * Decodes an obfuscated string.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			// The key repeats every five characters; index 7, for example, uses 7 % 5 = 2, the
			// third key.
			switch (index % 5) {
				case 0:
					key = 75;
					break;
				case 1:
					key = 111;
					break;
				case 2:
					key = 76;
					break;
				case 3:
					key = 26;
					break;
				default:
					key = 20;
					break;
			}
			chars[index] = (char) (key ^ chars[index]);
		}
		return new String(chars).intern();
	}

	/*
	 * HMAC helpers
	 */
	static byte[] computeHmac(byte[] key, String data) {
		// getBytes() uses the platform default charset, so the same string can give different
		// digests on different platforms.
		return computeHmac(key, data.getBytes());
	}

	private HmacUtil() {
		super();
	}

	static byte[] computeHmac(byte[] key, byte[] data) {
		try {
			SecretKeySpec secretKey = new SecretKeySpec(key,
					HmacUtil.messages[0]);
			Mac mac = Mac.getInstance(HmacUtil.messages[0]);
			mac.init(secretKey);
			return mac.doFinal(data);
		} catch (Exception e) {
			// Any failure, such as an unknown algorithm or a rejected key, is wrapped in an
			// unchecked RuntimeException.
			throw new RuntimeException(HmacUtil.messages[1], e);
		}
	}
}
