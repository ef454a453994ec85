package ch.zvv.nachtzuschlag.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests as lower-case hex strings of the text's UTF-8 bytes.
 */
public class Crypto {

	/**
	 * MD5 of the text, 32 lower-case hex digits. RetrieveUserData sends the PIN in this form.
	 */
	public static String md5(String text) {
		return digest("MD5", text);
	}

	static String digest(String algorithm, String text) {
		try {
			byte[] hash = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform provides MD5 and SHA-256.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
