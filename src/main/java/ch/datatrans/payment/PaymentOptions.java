package ch.datatrans.payment;

/**
 * Stores all options that modify the transaction.
 */
public class PaymentOptions {

	/**
	 * Stores title for Easypay.
	 */
	private String easypayTitle;

	/**
	 * Stores the description for Easypay.
	 */
	private String easypayDescription;

	/**
	 * Stores the payment information for Easypay.
	 */
	private String easypayPaymentInfo;

	/**
	 * Stores if credit card is validated only.
	 */
	private boolean ccValidationOnly;

	/**
	 * Stores if auto settlement is active.
	 */
	private boolean autoSettlement;

	/**
	 * Stores if certificate pinning is activated.
	 */
	private boolean certificatePinning;

	/**
	 * Stores if the card data can be sent.
	 */
	private boolean sendCardData;

	/**
	 * Gets if the shipping details can be configurable to the customer.
	 */
	private boolean displayShippingDetails;

	/**
	 * Gets if recurring payment for registered customers are possible
	 */
	private boolean recurringPayment;

	/**
	 * Constructor.
	 */
	protected PaymentOptions() {
		ccValidationOnly = false;
		autoSettlement = false;
		certificatePinning = false;
		sendCardData = true;
		displayShippingDetails = true;
		recurringPayment = false;
	}

	/**
	 * Gets Easypay payment information.
	 * 
	 * @return The payment information for Easypay.
	 */
	public String getEasypayPaymentInfo() {
		return easypayPaymentInfo;
	}

	/**
	 * Sets if the shipping details can be configurable to the customer.
	 * 
	 * @param displayShippingDetails
	 *            True if the configuration is displayed to the customer;
	 *            otherwise false.
	 */
	public void setDisplayShippingDetails(boolean displayShippingDetails) {
		this.displayShippingDetails = displayShippingDetails;
	}

	/**
	 * Sets the title for Easypay.
	 * 
	 * @param easypayTitle
	 *            The title for Easypay.
	 */
	public void setEasypayTitle(String easypayTitle) {
		this.easypayTitle = easypayTitle;
	}

	/**
	 * Sets the description for Easypay.
	 * 
	 * @param easypayDescription
	 *            The description for Easypay.
	 */
	public void setEasypayDescription(String easypayDescription) {
		this.easypayDescription = easypayDescription;
	}

	/**
	 * Sets whether the credit card of this payment will be validated only.
	 * 
	 * @param ccValidationOnly
	 *            Set true if the credit card will be validated only.
	 */
	void setCCValidationOnly(boolean ccValidationOnly) {
		this.ccValidationOnly = ccValidationOnly;
	}

	/**
	 * Sets if the payment is automatically settled when the payment is
	 * authorized.
	 * 
	 * @param enabled
	 *            Set to true to settle automatically when the payment is
	 *            authorized.
	 */
	public void setAutoSettlement(boolean enabled) {
		autoSettlement = enabled;
	}

	/**
	 * Gets if the auto settlement is active.
	 * 
	 * @return True if the auto settlement is active.
	 */
	public boolean isAutoSettlement() {
		return autoSettlement;
	}

	/**
	 * Gets the credit card of this payment will only be validated.
	 * 
	 * @return True if the credit card will be validated only.
	 */
	public boolean isCCValidationOnly() {
		return ccValidationOnly;
	}

	/**
	 * Gets the description for Easypay.
	 * 
	 * @return The description for Easypay.
	 */
	public String getEasypayDescription() {
		return easypayDescription;
	}

	/**
	 * Sets the payment information for Easypay.
	 * 
	 * @param easypayPaymentInfo
	 *            Sets the payment information for Easypay.
	 */
	public void setEasypayPaymentInfo(String easypayPaymentInfo) {
		this.easypayPaymentInfo = easypayPaymentInfo;
	}

	/**
	 * Enables the certificate pinning.
	 */
	public void setCertificatePinning(boolean enabled) {
		certificatePinning = true;
	}

	/**
	 * Set if recurring payment for registered customers are possible
	 * 
	 * @param recurringPayment
	 *            Set to true if payment method is configurable.
	 */
	public void setRecurringPayment(boolean recurringPayment) {
		this.recurringPayment = recurringPayment;
	}

	/**
	 * Gets if recurring payment for registered customers are possible
	 * 
	 * @return True if the payment method is configurable, otherwise false
	 */
	public boolean isRecurringPayment() {
		return recurringPayment;
	}

	/**
	 * Gets if the shipping details can be configurable to the customer.
	 * 
	 * @return True if the configuration is displayed to the customer; otherwise
	 *         false.
	 */
	public boolean isDisplayShippingDetails() {
		return displayShippingDetails;
	}

	/**
	 * Gets if certificate pinning is activated.
	 * 
	 * @return True if certificate pinning is activated; otherwise false.
	 */
	public boolean isCertificatePinning() {
		return certificatePinning;
	}

	/**
	 * Gets the title for Easypay.
	 * 
	 * @return The title for Easypay.
	 */
	public String getEasypayTitle() {
		return easypayTitle;
	}
}
