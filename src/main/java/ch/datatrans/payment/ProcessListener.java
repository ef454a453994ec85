package ch.datatrans.payment;

/**
 * A payment process listener of the platform part of the library.
 */
public interface ProcessListener extends PaymentProcessListener {
}
