/*
 * Runs the authorization step of a PaymentProcess and does nothing unless
 * owner.verifyCertificatePinning() returns true. It then checks the owner's state from top to
 * bottom: a pending alias request, no payment method, a credit card, a card alias, any other
 * alias, and finally it sends a request that carries the payment method. The card-alias check must
 * stay ahead of the general alias check, because AliasPaymentMethodCreditCard is also an
 * AliasPaymentMethod and would otherwise be caught there.
 */
package ch.datatrans.payment;

class AuthorizeTask implements Runnable {

	final PaymentProcess owner;

	public void run() {
		// The flag is read once for the whole run. At zero, each matched branch returns after its
		// action; any other value lets execution fall into the later checks and the final send.
		int controlFlag = PaymentMethod.controlFlag;
		if (owner.verifyCertificatePinning()) {
			if (PaymentProcess.getAliasRequest(owner) != null) {
				PaymentProcess.createAliasOn(owner);
				if (controlFlag == 0) {
					return;
				}
			}
			if (PaymentProcess.getPaymentMethod(owner) == null) {
				PostRequest postRequest = PaymentProcess.getGateway(owner)
						.createRequest(
								PaymentProcess.getPayment(owner),
								PaymentProcess.getOptions(owner),
								PaymentProcess.getLanguage(owner));
				PaymentProcess.updateBusy(owner, true);
				PaymentProcess.sendRequest(owner, postRequest);
				if (controlFlag == 0) {
					return;
				}
			}
			if (PaymentProcess.getPaymentMethod(owner) instanceof PaymentMethodCreditCard) {
				PaymentProcess.createAliasAndAuthorize(
						owner,
						PaymentProcess.getPayment(owner),
						(PaymentMethodCreditCard) PaymentProcess
								.getPaymentMethod(owner));
				if (controlFlag == 0) {
					return;
				}
			}
			if (PaymentProcess.getPaymentMethod(owner) instanceof AliasPaymentMethodCreditCard) {
				// The card alias is stored as pending first, and the authorize call below reads it
				// back through getPendingAlias.
				PaymentProcess
						.setPendingCardAlias(
								owner,
								(AliasPaymentMethodCreditCard) PaymentProcess
										.getPaymentMethod(owner));
				PaymentProcess
						.authorizeWithAlias(
								owner,
								PaymentProcess.getPayment(owner),
								(AliasPaymentMethodCreditCard) PaymentProcess
										.getPendingAlias(owner));
				if (controlFlag == 0) {
					return;
				}
			}
			if (PaymentProcess.getPaymentMethod(owner) instanceof AliasPaymentMethod) {
				PaymentProcess.setPendingAlias(owner,
						(AliasPaymentMethod) PaymentProcess
								.getPaymentMethod(owner));
				PaymentProcess.startBeforeCompletionOn(owner);
				if (controlFlag == 0) {
					return;
				}
			}
			PostRequest postRequest = PaymentProcess.getGateway(owner)
					.createRequest(PaymentProcess.getPayment(owner),
							PaymentProcess.getOptions(owner),
							PaymentProcess.getPaymentMethod(owner),
							PaymentProcess.getLanguage(owner));
			PaymentProcess.updateBusy(owner, true);
			PaymentProcess.sendRequest(owner, postRequest);
		}
	}

	AuthorizeTask(PaymentProcess owner) {
		this.owner = owner;
	}
}
