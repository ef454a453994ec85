package ch.datatrans.payment;

/**
 * The payment method types the gateway knows. The code is what the payment
 * page returns and what the gateway requests carry.
 */
public enum PaymentMethodType {
	VISA("VISA", 1, "Visa", 3),
	MASTER("MASTER", 2, "MasterCard", 3),
	AMEX("AMEX", 3, "American Express", 4),
	JCB("JCB", 4, "JCB", 3),
	DINERS("DINERS", 5, "Diners Club", 3),
	PAYPAL("PAYPAL", 6, "PayPal", 0),
	PFCARD("PFCARD", 7, "PostFinance Card", 0);

	private final String code;
	private final int numericCode;
	private final String name;
	private final int securityCodeLength;

	PaymentMethodType(String code, int numericCode, String name, int securityCodeLength) {
		this.code = code;
		this.numericCode = numericCode;
		this.name = name;
		this.securityCodeLength = securityCodeLength;
	}

	/**
	 * Returns the type of the given code or null if the code is unknown.
	 */
	public static PaymentMethodType fromCode(String code) {
		for (PaymentMethodType type : values()) {
			if (type.code.equals(code)) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Returns the code of the type.
	 */
	public String getCode() {
		return code;
	}

	/**
	 * Returns the numeric code of the type.
	 */
	public int getNumericCode() {
		return numericCode;
	}

	/**
	 * Returns the display name of the type.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the length of the security code or 0 if the type has none.
	 */
	public int getSecurityCodeLength() {
		return securityCodeLength;
	}
}
