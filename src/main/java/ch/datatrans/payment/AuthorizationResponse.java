package ch.datatrans.payment;

/**
 * The gateway's answer to an authorization.
 */
final class AuthorizationResponse {

	private final String alias;
	private final String cardDetails;

	AuthorizationResponse(String alias, String cardDetails) {
		this.alias = alias;
		this.cardDetails = cardDetails;
	}

	/**
	 * Returns the alias the gateway created or null.
	 */
	String getAlias() {
		return alias;
	}

	/**
	 * Returns the card details that come with the alias or null.
	 */
	String getCardDetails() {
		return cardDetails;
	}
}
