package ch.datatrans.payment;

/**
 * Stores credit card data.
 */
public final class PaymentMethodCreditCard extends PaymentMethod {

	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 20110112L;
	private static final String[] messages = new String[] {decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

	/**
	 * Decodes an obfuscated string.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 115;
					break;
				case 1:
					key = 20;
					break;
				case 2:
					key = 4;
					break;
				case 3:
					key = 78;
					break;
				default:
					key = 27;
					break;
			}
			chars[index] = (char) (key ^ chars[index]);
		}
		return new String(chars).intern();
	}

	/**
	 * Returns the security code formatted to the security code length of the
	 * card type or null if no security code needs to be given.
	 */
	public String getStringCVV() {
		int securityCodeLenghth = getType().getSecurityCodeLength();
		if (securityCodeLenghth > 0) {
			String securityCodePattern = String.format(
					PaymentMethodCreditCard.messages[0], securityCodeLenghth);
			return String.format(securityCodePattern, cvv);
		} else {
			return null;
		}
	}

	/**
	 * Returns a copy of this object.
	 */
	@Override
	public PaymentMethodCreditCard clone() {
		return (PaymentMethodCreditCard) super.clone();
	}

	/**
	 * Validates the credit card.
	 */
	@Override
	void validate() {
		if (getType().getSecurityCodeLength() > 0 && cvv == null) {
			throw new IllegalArgumentException(
					PaymentMethodCreditCard.messages[5]);
		}
	}

	/**
	 * Stores the credit card's credit card number.
	 */
	private String cardNumber;

	/**
	 * Stores the credit card's expiry year.
	 */
	private int expiryDateYear;

	/**
	 * Stores the credit card's expiry month.
	 */
	private int expiryDateMonth;

	/**
	 * Stores the credit card's credit card verification value.
	 */
	private Integer cvv;

	/**
	 * Stores the credit card's card holder.
	 */
	private String cardHolder;

	/**
	 * Constructor.
	 */
	private PaymentMethodCreditCard(PaymentMethodType type, String cardNumber,
			int expiryDateYear, int expiryDateMonth, Integer cvv,
			String cardHolder, boolean checkType)
			throws IllegalArgumentException {
		super(type, false);
		if (checkType) {
			switch (type) {
				case MASTER:
				case VISA:
				case AMEX:
				case JCB:
				case DINERS:
					if (PaymentMethod.controlFlag == 0) {
						break;
					}
					// falls through when the control flag is set
				default:
					throw new IllegalArgumentException(
							PaymentMethodCreditCard.messages[4]
									+ type.getName());
			}
		}
		if (cardNumber == null) {
			throw new IllegalArgumentException(
					PaymentMethodCreditCard.messages[2]);
		}
		if (expiryDateMonth <= 0 || expiryDateMonth > 12) {
			throw new IllegalArgumentException(
					PaymentMethodCreditCard.messages[3]);
		}
		if (expiryDateYear <= 0) {
			throw new IllegalArgumentException(
					PaymentMethodCreditCard.messages[1]);
		}
		this.cardNumber = cardNumber;
		this.expiryDateYear = expiryDateYear;
		this.expiryDateMonth = expiryDateMonth;
		this.cvv = cvv;
		this.cardHolder = cardHolder;
	}

	/**
	 * Constructor.
	 * 
	 * @param type
	 *            The credit card type.
	 * @param cardNumber
	 *            The credit card's credit card number.
	 * @param expiryDateYear
	 *            The credit card's expiry year.
	 * @param expiryDateMonth
	 *            The credit card's expiry month.
	 * @param cvv
	 *            The credit card's card verification value.
	 * @param cardHolder
	 *            The credit card's card holder.
	 */
	public PaymentMethodCreditCard(PaymentMethodType type, String cardNumber,
			int expiryDateYear, int expiryDateMonth, Integer cvv,
			String cardHolder) throws IllegalArgumentException {
		this(type, cardNumber, expiryDateYear, expiryDateMonth, cvv, cardHolder,
				true);
	}

	/**
	 * Returns the credit card's card holder.
	 */
	public String getCardHolder() {
		return cardHolder;
	}

	/**
	 * Creates an alias based credit card.
	 */
	@Override
	AliasPaymentMethod createAlias(AliasData data) {
		return new AliasPaymentMethodCreditCard(getType(), data.getAlias(),
				data.getMaskedCardNumber(), expiryDateYear, expiryDateMonth, cardHolder);
	}

	/**
	 * Returns the credit card verification value of the credit card or null if
	 * none is set.
	 */
	public Integer getCVV() {
		return cvv;
	}

	/**
	 * Returns the credit card's credit card number.
	 */
	public String getCardNumber() {
		return cardNumber;
	}

	/**
	 * Returns the credit card's expiry months.
	 */
	public int getExpiryDateMonth() {
		return expiryDateMonth;
	}

	/**
	 * Returns the credit card's expiry year.
	 */
	public int getExpiryDateYear() {
		return expiryDateYear;
	}
}
