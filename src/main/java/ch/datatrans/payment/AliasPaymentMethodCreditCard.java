package ch.datatrans.payment;

/**
 * A credit card stored at the gateway under an alias.
 */
public class AliasPaymentMethodCreditCard extends AliasPaymentMethod {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 20110112L;

	private final String maskedCardNumber;
	private final int expiryDateYear;
	private final int expiryDateMonth;
	private final String cardHolder;

	/**
	 * Constructor.
	 * 
	 * @param type
	 *            The credit card type.
	 * @param alias
	 *            The alias of the card.
	 * @param maskedCardNumber
	 *            The masked card number.
	 * @param expiryDateYear
	 *            The expiry year.
	 * @param expiryDateMonth
	 *            The expiry month.
	 * @param cardHolder
	 *            The card holder.
	 */
	public AliasPaymentMethodCreditCard(PaymentMethodType type, String alias,
			String maskedCardNumber, int expiryDateYear, int expiryDateMonth,
			String cardHolder) {
		super(type, alias);
		this.maskedCardNumber = maskedCardNumber;
		this.expiryDateYear = expiryDateYear;
		this.expiryDateMonth = expiryDateMonth;
		this.cardHolder = cardHolder;
	}

	/**
	 * Returns the masked card number.
	 */
	public String getMaskedCardNumber() {
		return maskedCardNumber;
	}

	/**
	 * Returns the expiry year.
	 */
	public int getExpiryDateYear() {
		return expiryDateYear;
	}

	/**
	 * Returns the expiry month.
	 */
	public int getExpiryDateMonth() {
		return expiryDateMonth;
	}

	/**
	 * Returns the card holder.
	 */
	public String getCardHolder() {
		return cardHolder;
	}
}
