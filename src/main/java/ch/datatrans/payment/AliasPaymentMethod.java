package ch.datatrans.payment;

/**
 * A payment method stored at the gateway under an alias.
 */
public class AliasPaymentMethod extends PaymentMethod {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 20110112L;

	/**
	 * Stores the alias.
	 */
	private final String alias;

	/**
	 * Constructor.
	 * 
	 * @param type
	 *            The payment method type.
	 * @param alias
	 *            The alias the gateway created.
	 */
	public AliasPaymentMethod(PaymentMethodType type, String alias) {
		super(type, true);
		this.alias = alias;
	}

	/**
	 * Returns the alias.
	 */
	public String getAlias() {
		return alias;
	}
}
