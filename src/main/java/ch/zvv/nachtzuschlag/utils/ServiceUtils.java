package ch.zvv.nachtzuschlag.utils;

/**
 * Helpers for the JSON ticket/account service (NetService).
 * <p>
 * Authorization header: every request carries
 * {@code Authorization: <StaticResources.AUTH_USER>:<hash>}, where hash is the SHA-256 digest of
 * the UTF-8 bytes of the exact JSON request body, written as 64 lower-case hex digits. A server
 * checks it by hashing the raw body it received the same way and comparing; a mismatch is its
 * SecurityHashWrongException.
 */
public class ServiceUtils {

	/**
	 * Hash of a request body for the Authorization header (see the class comment).
	 */
	public static String hash(String json) {
		return Crypto.digest("SHA-256", json);
	}
}
