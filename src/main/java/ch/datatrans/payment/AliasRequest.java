package ch.datatrans.payment;

/**
 * A request to register a payment method under an alias, without charging it.
 */
public class AliasRequest {

	private final String merchantId;
	private final PaymentMethodCreditCard creditCard;
	private final boolean validateCard;

	/**
	 * Constructor for a card the user enters on the payment page.
	 * 
	 * @param merchantId
	 *            The merchant id.
	 */
	public AliasRequest(String merchantId) {
		this(merchantId, null, false);
	}

	/**
	 * Constructor for a card given by the caller.
	 * 
	 * @param merchantId
	 *            The merchant id.
	 * @param creditCard
	 *            The card to register.
	 * @param validateCard
	 *            True to have the gateway check the card, false to only
	 *            register its number.
	 */
	public AliasRequest(String merchantId, PaymentMethodCreditCard creditCard, boolean validateCard) {
		this.merchantId = merchantId;
		this.creditCard = creditCard;
		this.validateCard = validateCard;
	}

	/**
	 * Returns the merchant id.
	 */
	public String getMerchantId() {
		return merchantId;
	}

	/**
	 * Returns the card given by the caller or null if the user enters it on
	 * the payment page.
	 */
	public PaymentMethodCreditCard getCreditCard() {
		return creditCard;
	}

	/**
	 * Returns true if the gateway checks the card.
	 */
	public boolean isValidateCard() {
		return validateCard;
	}
}
