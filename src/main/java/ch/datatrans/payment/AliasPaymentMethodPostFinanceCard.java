package ch.datatrans.payment;

/**
 * A PostFinance card stored at the gateway under an alias.
 */
public class AliasPaymentMethodPostFinanceCard extends AliasPaymentMethod {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 20110112L;

	/**
	 * Stores the card details the gateway returned with the alias.
	 */
	private final String cardDetails;

	/**
	 * Constructor.
	 */
	public AliasPaymentMethodPostFinanceCard(String alias, String cardDetails) {
		super(PaymentMethodType.PFCARD, alias);
		this.cardDetails = cardDetails;
	}
}
