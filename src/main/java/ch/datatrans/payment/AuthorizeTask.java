package ch.datatrans.payment;

class AuthorizeTask implements Runnable {

	final PaymentProcess owner;

	public void run() {
		int autoChecks = PaymentMethod.controlFlag;
		if (owner.verifyCertificatePinning()) {
			if (PaymentProcess.getAlias(owner) != null) {
				PaymentProcess.createAliasOn(owner);
				if (autoChecks == 0) {
					return;
				}
			}
			if (PaymentProcess.getPaymentMethod(owner) == null) {
				PostRequest postRequest = PaymentProcess.getGateway(owner)
						.createRequest(
								PaymentProcess.getPayment(owner),
								PaymentProcess.getOptions(owner),
								PaymentProcess.getProcessId(owner));
				PaymentProcess.updateBusy(owner, true);
				PaymentProcess.setAliasRequest(owner, postRequest);
				if (autoChecks == 0) {
					return;
				}
			}
			if (PaymentProcess.getPaymentMethod(owner) instanceof PaymentMethodCreditCard) {
				PaymentProcess.createAliasAndAuthorize(
						owner,
						PaymentProcess.getPayment(owner),
						(PaymentMethodCreditCard) PaymentProcess
								.getPaymentMethod(owner));
				if (autoChecks == 0) {
					return;
				}
			}
			if (PaymentProcess.getPaymentMethod(owner) instanceof AliasPaymentMethodCreditCard) {
				PaymentProcess
						.setAlias(
								owner,
								(AliasPaymentMethodCreditCard) PaymentProcess
										.getPaymentMethod(owner));
				PaymentProcess
						.authorizeWithAlias(
								owner,
								PaymentProcess.getPayment(owner),
								(AliasPaymentMethodCreditCard) PaymentProcess
										.getAliasPayment(owner));
				if (autoChecks == 0) {
					return;
				}
			}
			if (PaymentProcess.getPaymentMethod(owner) instanceof AliasPaymentMethod) {
				PaymentProcess.setAliasPayment(owner,
						(AliasPaymentMethod) PaymentProcess
								.getPaymentMethod(owner));
				PaymentProcess.executeRequestOn(owner);
				if (autoChecks == 0) {
					return;
				}
			}
			PostRequest postRequest = PaymentProcess.getGateway(owner)
					.createRequest(PaymentProcess.getPayment(owner),
							PaymentProcess.getOptions(owner),
							PaymentProcess.getPaymentMethod(owner),
							PaymentProcess.getProcessId(owner));
			PaymentProcess.updateBusy(owner, true);
			PaymentProcess.setAliasRequest(owner, postRequest);
		}
	}

	AuthorizeTask(PaymentProcess owner) {
		this.owner = owner;
	}
}
