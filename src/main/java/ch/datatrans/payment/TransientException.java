package ch.datatrans.payment;

/**
 * A network failure or timeout; the step can be retried.
 */
public class TransientException extends Exception {

	private static final long serialVersionUID = 20110112L;

	public TransientException(String message) {
		super(message);
	}
}
