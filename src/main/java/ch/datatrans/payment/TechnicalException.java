package ch.datatrans.payment;

/**
 * An unexpected failure inside the library or of the gateway's answer.
 */
public class TechnicalException extends RuntimeException {

	private static final long serialVersionUID = 20110112L;

	public TechnicalException(String message, Throwable cause) {
		super(message, cause);
	}
}
