package ch.datatrans.payment;

/**
 * The states of a payment process. A process starts in NOT_STARTED, goes to
 * STARTED, optionally BEFORE_COMPLETION (manual completion), IN_COMPLETION and
 * ends in COMPLETED, CANCELED or ERROR.
 */
public enum PaymentProcessState {
	NOT_STARTED, STARTED, BEFORE_COMPLETION, IN_COMPLETION, COMPLETED, CANCELED, ERROR
}
