package ch.datatrans.payment;

class ResetTask implements Runnable {

	final PaymentProcess owner;

	public void run() {
		PaymentProcess.setProcessing(owner, false);
		PaymentProcess.setBusy(owner, true);
	}

	ResetTask(PaymentProcess owner) {
		this.owner = owner;
	}
}
