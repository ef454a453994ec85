package ch.datatrans.payment;

/**
 * The payment credentials: merchant, order reference, currency and amount.
 */
public class Payment implements Cloneable {

	private final String merchantId;
	private final String orderReference;
	private final String currency;
	private final int amount;
	private final String sign;
	private final String transactionData;

	/**
	 * Constructor.
	 * 
	 * @param merchantId
	 *            The merchant id.
	 * @param orderReference
	 *            The merchant's reference of the order.
	 * @param currency
	 *            The currency.
	 * @param amount
	 *            The amount in minor units (100 is 1.00).
	 * @param sign
	 *            The merchant's signature of the payment or null.
	 * @param transactionData
	 *            Extra data sent with the authorization or null.
	 */
	public Payment(String merchantId, String orderReference, String currency,
			int amount, String sign, String transactionData) {
		this.merchantId = merchantId;
		this.orderReference = orderReference;
		this.currency = currency;
		this.amount = amount;
		this.sign = sign;
		this.transactionData = transactionData;
	}

	/**
	 * Returns the merchant id.
	 */
	public String getMerchantId() {
		return merchantId;
	}

	/**
	 * Returns the order reference.
	 */
	public String getOrderReference() {
		return orderReference;
	}

	/**
	 * Returns the currency.
	 */
	public String getCurrency() {
		return currency;
	}

	/**
	 * Returns the amount in minor units.
	 */
	public int getAmount() {
		return amount;
	}

	/**
	 * Returns the merchant's signature or null.
	 */
	public String getSign() {
		return sign;
	}

	/**
	 * Returns the extra data sent with the authorization or null.
	 */
	public String getTransactionData() {
		return transactionData;
	}

	/**
	 * Returns a copy of this object.
	 */
	@Override
	public Payment clone() {
		try {
			return (Payment) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
