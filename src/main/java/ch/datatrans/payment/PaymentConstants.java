/*
 * Holds a label string, XOR-decoded from a literal when the class loads, and a key length constant
 * of 160.
 */
package ch.datatrans.payment;

/**
 * Contains shared constants.
 */
class PaymentConstants {

	static final String label = decode("");
	/**
	 * The key length.
	 */
	static final int keyLength = 160;

	/**
	 * Decodes an obfuscated string.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			// Keys repeat every five characters, so indices 0 and 5 both use the first key.
			switch (index % 5) {
				case 0:
					key = 52;
					break;
				case 1:
					key = 57;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 70;
					break;
				default:
					key = 98;
					break;
			}
			chars[index] = (char) (key ^ chars[index]);
		}
		return new String(chars).intern();
	}
}
