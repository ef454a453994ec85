package ch.datatrans.payment;

/**
 * An error the gateway reported with an error code, e.g. a declined card.
 */
public class BusinessException extends Exception {

	private static final long serialVersionUID = 20110112L;

	private final int errorCode;

	public BusinessException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * Returns the gateway's error code.
	 */
	public int getErrorCode() {
		return errorCode;
	}
}
