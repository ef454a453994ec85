package ch.datatrans.payment;

/**
 * The data the gateway returns for a new alias.
 */
interface AliasData {

	/**
	 * Returns the alias.
	 */
	String getAlias();

	/**
	 * Returns the masked card number.
	 */
	String getMaskedCardNumber();
}
