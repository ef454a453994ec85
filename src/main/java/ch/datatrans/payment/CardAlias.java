package ch.datatrans.payment;

/**
 * The alias the gateway created for a card number.
 */
final class CardAlias implements AliasData {

	private final String alias;
	private final String maskedCardNumber;

	CardAlias(String alias, String maskedCardNumber) {
		this.alias = alias;
		this.maskedCardNumber = maskedCardNumber;
	}

	@Override
	public String getAlias() {
		return alias;
	}

	@Override
	public String getMaskedCardNumber() {
		return maskedCardNumber;
	}
}
