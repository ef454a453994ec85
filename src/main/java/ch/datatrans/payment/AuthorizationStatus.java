package ch.datatrans.payment;

/**
 * The gateway's answer before an alias is charged.
 */
final class AuthorizationStatus {

	private final String transactionId;
	private final boolean postRequest;

	AuthorizationStatus(String transactionId, boolean postRequest) {
		this.transactionId = transactionId;
		this.postRequest = postRequest;
	}

	/**
	 * Returns the transaction id.
	 */
	String getTransactionId() {
		return transactionId;
	}

	/**
	 * Returns true if the user must pass the payment page first.
	 */
	boolean requiresPostRequest() {
		return postRequest;
	}
}
