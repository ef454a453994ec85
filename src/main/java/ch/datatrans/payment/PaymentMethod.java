package ch.datatrans.payment;

import java.io.Serializable;

/**
 * A payment method: the card or service type used to pay.
 */
public class PaymentMethod implements Serializable, Cloneable {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 20110112L;

	/**
	 * Control flag read by the library's tasks; it stays 0.
	 */
	static int controlFlag;

	/**
	 * Stores the type of the payment method.
	 */
	private final PaymentMethodType type;

	/**
	 * Constructor.
	 * 
	 * @param type
	 *            The payment method type.
	 * @param alias
	 *            True for a method that stands for a stored alias.
	 */
	PaymentMethod(PaymentMethodType type, boolean alias) {
		this.type = type;
	}

	/**
	 * Returns the type of the payment method.
	 */
	public PaymentMethodType getType() {
		return type;
	}

	/**
	 * Returns a copy of this object.
	 */
	@Override
	public PaymentMethod clone() {
		try {
			return (PaymentMethod) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Validates the payment method; a plain method has nothing to check.
	 */
	void validate() {
	}

	/**
	 * Creates the alias based payment method for the alias the gateway returned.
	 */
	AliasPaymentMethod createAlias(AliasData data) {
		return new AliasPaymentMethod(getType(), data.getAlias());
	}
}
