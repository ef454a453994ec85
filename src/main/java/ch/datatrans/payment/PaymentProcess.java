package ch.datatrans.payment;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLException;

abstract public class PaymentProcess {
	public static int sequence;
	private String clientName = stringTable[11];
	private PaymentMethod paymentMethod;
	private volatile String transactionId;
	private boolean validateOnly;
	private volatile AliasPaymentMethod alias;
	private volatile AliasPaymentMethod pendingAlias;
	private volatile PaymentProcessState state;
	private volatile boolean requestPending;
	private String language;
	private Payment payment;
	private PaymentOptions options;
	private PaymentGateway gateway;
	private volatile Exception lastError;
	private CopyOnWriteArrayList<PaymentProcessListener> listeners = new CopyOnWriteArrayList<PaymentProcessListener>();
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	private Runnable startTask;
	private Runnable completionTask;
	private AliasRequest aliasRequest;
	private static final String[] stringTable;
	
	// Decodes the string table: each character is XORed with a repeating five-value key.
	static{
		String[] table = new String[22];
		String[] encoded = {
				"", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", ""
		};
		for(int index = 0; index < encoded.length; index++){
			char[] chars = encoded[index].toCharArray();
			for(int position = 0; position < chars.length; position++){
				int key;
				switch(position % 5){
				case 0:
					key = 'U';
					break;
				case 1:
					key = '2';
					break;
				case 2:
					key = '6';
					break;
				case 3: 
					key = 'k';
					break;
				default:
					key = '\t';
					break;
				}
				
				chars[position] = (char) (chars[position] ^ key);
			}
			table[index] = new String(chars).intern();
		}
		
		stringTable = table;
	}

	/**
	 * Initialize the payment process with the specified payment
	 * @param payment the payment
	 * @throws IllegalArgumentException if the payment is null
	 */
	public PaymentProcess(Payment payment) throws IllegalArgumentException {
		setPayment(payment);
	}

	/**
	 * Initialize the payment process with the specified payment
	 * and the payment method if available. Card information and 
	 * CVV is passed to the payment process.
	 * @param payment the payment
	 * @param paymentMethod the payment method
	 * @throws IllegalArgumentException if the payment or the payment method is null
	 */
	public PaymentProcess(Payment payment, PaymentMethod paymentMethod) throws IllegalArgumentException {
		this(payment);
		
		if(paymentMethod == null){
			throw new IllegalArgumentException(stringTable[12]);
		}
		
		if(paymentMethod instanceof PaymentMethodCreditCard){
			paymentMethod.validate();
		}
		
		this.paymentMethod = paymentMethod.clone();
	}

	public PaymentProcess(AliasRequest request) {
		PaymentMethodCreditCard cc = request.getCreditCard();
		
		if(cc == null){
			Random rand = new Random();
			String orderRef = Integer.toString(rand.nextInt(Integer.MAX_VALUE));
			
			Payment payment = new Payment(request.getMerchantId(), orderRef, stringTable[19], 100, null, null);
			
			setPayment(payment);

			this.getPaymentOptions().setCCValidationOnly(true);
			this.getPaymentOptions().setRecurringPayment(true);
			return;
		}
		
		if(request.isValidateCard()){
			cc.validate();
		}
		
		initialize(request.getMerchantId());
		
		this.aliasRequest = request;
	}

	/**
	 * Returns the set of process options to modify the payment.
	 * Payment options contain the optional data that can be 
	 * added to the payment.
	 * @return payment options
	 */
	public PaymentOptions getPaymentOptions() {
		return options;
	}

	private void setPayment(Payment payment) {
		if(payment == null){
			throw new IllegalArgumentException(stringTable[12]);
		}
		
		initialize(payment.getMerchantId());
		
		this.payment = payment.clone();
	}

	private void initialize(String merchantId) {
		state = PaymentProcessState.NOT_STARTED;
		language = getLanguage();

		gateway = new PaymentGateway(clientName, merchantId, stringTable[8], isLiveMode());

		options = new PaymentOptions();
	}

	/**
	 * Set to true to only validate information and do not charge the card.
	 * Function can only be called before start().
	 * @param value true to only validate, false to authorize and complete regularly
	 * @throws IllegalStateException if the process was already started
	 */
	public void setValidateOnly(boolean value) throws IllegalStateException {
		if(state != PaymentProcessState.NOT_STARTED){
			throw new IllegalStateException(stringTable[0]);
		}

		this.validateOnly = value;
	}

	/**
	 * Selects the mode sent with the requests: the test mode if true,
	 * the regular mode otherwise.
	 * @param testMode
	 */
	public void setTestMode(boolean testMode){
		gateway.setMode(testMode ? stringTable[9] : stringTable[8]);
	}

	/**
	 * Start the payment process. The started payment can be canceled
	 * by calling cancel().
	 * @throws IllegalStateException if the process was already started
	 */
	public void start() throws IllegalStateException {
		synchronized (this) {
			if(state != PaymentProcessState.NOT_STARTED){
				throw new IllegalStateException(stringTable[10]);
			}
			
			state = PaymentProcessState.STARTED;
		}
		
		notifyListeners();
		
		startTask = new AuthorizeTask(this);
		executor.execute(startTask);
	}
	
	protected boolean verifyCertificatePinning() {
		try {
			if(options.isCertificatePinning()){
				updateBusy(true);
				gateway.verifyCertificate();
				updateBusy(false);
			}
		}catch(Exception e){
			updateBusy(false);
			handleError(e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Completes the payment process. Can only be called in the
	 * BEFORE_COMPLETION state.
	 * @throws IllegalStateException
	 */
	public void complete() throws IllegalStateException {
		if(state != PaymentProcessState.BEFORE_COMPLETION){
			throw new IllegalStateException(stringTable[20]);
		}

		startCompletion();
	}

	/**
	 * Cancels the payment process. Does nothing if the process
	 * was already canceled, completed or ended with an error.
	 * @throws IllegalStateException if the process has not been started
	 */
	public void cancel() throws IllegalStateException {
		synchronized (this) {
			if(state == PaymentProcessState.NOT_STARTED){
				throw new IllegalStateException(stringTable[14]);
			}
			else if(state == PaymentProcessState.CANCELED || state == PaymentProcessState.COMPLETED){
		        return;
		    }
			else if(state == PaymentProcessState.ERROR){
				return;
			}
		    
			state = PaymentProcessState.CANCELED;
		}
		
		if(requestPending){
			stopPendingRequest();
		}
		
		updateBusy(false);

		closePage();

		dismissProgress();

		notifyListeners();
		
		executor.shutdownNow();
	}
	
	protected void resumeProcess() throws IllegalStateException {
		if(state == PaymentProcessState.STARTED){
			executor.execute(startTask);
		}
		else if(state == PaymentProcessState.IN_COMPLETION){
			executor.execute(completionTask);
		}
		else{
			throw new IllegalStateException(stringTable[1]+state);
		}
	}
	
	protected String getName(){
		return stringTable[17];
	}

	protected String getDescription(){
		return stringTable[16];
	}
	
	protected String getMethodName() {
		return stringTable[7];
	}
	
	protected void initPaymentMethod(String transactionId, String paymentType, 
			String alias, String maskedCardNumber, Integer month, Integer year) {
		requestPending = false;
		
		if(this.transactionId == null){
			this.transactionId = transactionId;
		}

		if(paymentMethod == null){
			PaymentMethodType paymentMethodType = PaymentMethodType.fromCode(paymentType);
			
			if(paymentMethodType != null){
				if(alias != null && month != null){
					paymentMethod = new AliasPaymentMethodCreditCard(paymentMethodType, alias, maskedCardNumber, year, month, "");
				}
				else{
					paymentMethod = new PaymentMethod(paymentMethodType, false);
				}
			}
		}
		
		startBeforeCompletion();
	}

	protected abstract void submitRequest(PostRequest request, int paymentTypeCode, String paymentTypeAlias);

	protected abstract boolean isLiveMode();

	private void updateBusy(boolean busy) {
		try {
			setProcessing(busy);
		} catch (Exception e) {
			logError(stringTable[21], e);
		}
	}

	private void createAliasFromCard() {
		try{
			updateBusy(true);

			PaymentMethodCreditCard creditCard = aliasRequest.getCreditCard();
			
			CardAlias userAlias;

			if(aliasRequest.isValidateCard()){
				userAlias = gateway.createAlias(creditCard);
			}
			else{
				userAlias = gateway.createAliasForCardNumber(creditCard.getCardNumber());
			}
			
			state = PaymentProcessState.IN_COMPLETION;
			
			notifyListeners();
			
			updateBusy(false);
			dismissProgress();

			alias = creditCard.createAlias(userAlias);

			state = PaymentProcessState.COMPLETED;

			notifyListeners();
			
			executor.shutdownNow();
		}
		catch (BusinessException e) {
			updateBusy(false);
			handleError(e);
		}
		catch (TransientException e) {
			updateBusy(false);
			onFailure(true);
		}
		catch (RuntimeException e) {
			updateBusy(false);
			handleError(e);
		}
	}

	private void createAliasAndAuthorize(Payment payment, PaymentMethodCreditCard paymentMethod) {
		try{
			updateBusy(true);

			pendingAlias = paymentMethod.createAlias(gateway.createAliasForCardNumber(paymentMethod.getCardNumber()));
			
			authorizeWithAlias(payment, (AliasPaymentMethodCreditCard) pendingAlias);
		}
		catch (BusinessException e) {
			updateBusy(false);
			handleError(e);
		}
		catch (TransientException e) {
			updateBusy(false);
			onFailure(true);
		}
		catch (RuntimeException e) {
			updateBusy(false);
			handleError(e);
		}
	}

	private void authorizeWithAlias(Payment payment, AliasPaymentMethodCreditCard alias) {
		try{
			updateBusy(true);

			AuthorizationStatus status = gateway.requestStatus(alias.getAlias(), payment.getOrderReference());

			transactionId = status.getTransactionId();

			if(status.requiresPostRequest()){
				PostRequest postRequest = gateway.createPostRequest(payment, alias, transactionId);

				requestPending = true;
				
				sendRequest(postRequest);
			}
			else{
				startBeforeCompletion();
			}
		}
		catch (BusinessException e) {
			updateBusy(false);
			handleError(e);
		}
		catch (TransientException e) {
			updateBusy(false);
			onFailure(true);
		}
		catch (RuntimeException e) {
			updateBusy(false);
			handleError(e);
		}
	}

	private void startBeforeCompletion() {
		executor.execute(new BeforeCompletionTask(this));
	}

	private void processPayment() {
		try{
			updateBusy(true);

			if(pendingAlias != null){
				if(pendingAlias instanceof AliasPaymentMethodCreditCard){
					String cvv = paymentMethod == pendingAlias ? null : ((PaymentMethodCreditCard)paymentMethod).getStringCVV();
					
					gateway.authorizeAlias(options, transactionId, payment, pendingAlias, cvv);
				}
				else{
					gateway.authorizeAlias(options, transactionId, payment, pendingAlias, null);
				}
			}
			else{
				AuthorizationResponse response = gateway.authorize(options, payment.getTransactionData(), transactionId);

				if(paymentMethod instanceof AliasPaymentMethodCreditCard){
					pendingAlias = (AliasPaymentMethodCreditCard) paymentMethod;
				}
				else if(response.getAlias() != null){
					if(paymentMethod.getType() == PaymentMethodType.PAYPAL){
						pendingAlias = new AliasPaymentMethod(PaymentMethodType.PAYPAL, response.getAlias());
					}
					else if(paymentMethod.getType() == PaymentMethodType.PFCARD){
						pendingAlias = new AliasPaymentMethodPostFinanceCard(response.getAlias(), response.getCardDetails());
					}
				}
			}

			updateBusy(false);
			dismissProgress();
			alias = pendingAlias;

			state = PaymentProcessState.COMPLETED;

			notifyListeners();
			
			executor.shutdownNow();
		}
		catch (BusinessException e) {
			updateBusy(false);
			handleError(e);
		}
		catch (TransientException e) {
			updateBusy(false);
			onFailure(false);
		}
		catch (RuntimeException e) {
			updateBusy(false);
			handleError(e);
		}
	}

	private void sendRequest(PostRequest postRequest) {
		try {
			int paymentTypeCode = 0;
			String paymentTypeAlias = null;

			if(paymentMethod != null){
				paymentTypeCode = paymentMethod.getType().getNumericCode();
				paymentTypeAlias = paymentMethod.getType().getCode();
			}
			
			submitRequest(postRequest, paymentTypeCode, paymentTypeAlias);
		} catch (Exception e) {
			handleError(e);
		}
	}

	private void startCompletion() {
		completionTask = new InCompletionTask(this);
		
		executor.execute(completionTask);
	}

	protected abstract void dismissProgress();

	protected abstract void stopRequest();

	private void stopPendingRequest() {
		try {
			stopRequest();
		} catch (Exception e) {
			logError(stringTable[21], e);
		}
	}

	protected abstract void closePage();
	
	private void onFailure(boolean showCancel) {
		try {
			showNetworkError(showCancel);
		} catch (Exception e) {
			logError(stringTable[21], e);
		}
	}

	/** 
	 * Handles an exception raised while a request was pending.
	 * A transient exception schedules the network error dialog unless
	 * the process has already ended; any other exception is handled as an error.
	 * @param exception the thrown exception
	 */
	protected void onException(Exception exception) {
		requestPending = false;
		
		if(exception instanceof TransientException){
			if(state != PaymentProcessState.ERROR && state != PaymentProcessState.CANCELED && state != PaymentProcessState.COMPLETED){
				executor.execute(new NetworkErrorTask(this));
			}
			else{
				logError(stringTable[6]+state+stringTable[5], exception);
		    }
		}
		else{
			handleError(exception);
		}
	}

	protected abstract void showNetworkError(boolean showCancel);

	protected abstract void setProcessing(boolean processing);

	private void handleError(Exception exception) throws IllegalArgumentException {
		boolean notifyError = false;
		
		if(exception instanceof BusinessException){
		}
		else if(exception instanceof RuntimeException || exception instanceof SSLException){
		}
		else{
			throw new IllegalArgumentException(stringTable[2]);
		}
		
		synchronized (this) {
			if(state == PaymentProcessState.ERROR|| state == PaymentProcessState.CANCELED || state == PaymentProcessState.COMPLETED){
				logError(stringTable[3]+state+stringTable[5], exception);
			}
			else{
				lastError = exception instanceof RuntimeException && !(exception instanceof TechnicalException) ?
						new TechnicalException(stringTable[4], exception) : exception;
				
				state = PaymentProcessState.ERROR;
				
				notifyError = true;
			}
		}

		if(notifyError){
			updateBusy(false);
			
			closePage();

			dismissProgress();
			
			notifyListeners();
			
			executor.shutdownNow();
		}
	}

	protected abstract void logError(String message, Throwable error);

	/**
	 * Looks up the numeric code for the given value.
	 * @param code the value to look up
	 * @return the code
	 */
	protected Integer lookupCode(String code) {
		return PaymentGateway.getCode(code);
	}

	/**
	 * Looks up the name for the given value.
	 * @param code the value to look up
	 * @return the name
	 */
	protected String lookupName(String code) {
		return PaymentGateway.getName(code);
	}

	protected Exception createBusinessException(int errorCode) {
		return new BusinessException(stringTable[18], errorCode);
	}

	protected Exception createProcessException(String message) {
		return new TransientException(message);
	}

	/**
	 * Returns the current state of the payment process.
	 * @return the state of the process
	 */
	public PaymentProcessState getState() {
		return state;
	}

	/**
	 * Returns the error that occurred in the process. This method
	 * can only be called if the state is ERROR.
	 * @return the error
	 * @throws IllegalStateException if the state is not ERROR
	 */
	public Exception getError() throws IllegalStateException {
		if(state != PaymentProcessState.ERROR){
			throw new IllegalStateException(stringTable[13]);
		}
		
		return lastError;
	}

	/**
	 * Returns the alias created for the payment method.
	 * This method can only be called if the state is COMPLETED.
	 * @return the alias that was created
	 * @throws IllegalStateException if the state is not COMPLETED
	 */
	public AliasPaymentMethod getAlias() throws IllegalStateException {
		if(state != PaymentProcessState.COMPLETED){
			throw new IllegalStateException(stringTable[15]);
		}

		return alias;
	}

	public void addListener(PaymentProcessListener listener) {
		listeners.add(listener);
	}

	public void removeListener(PaymentProcessListener listener) {
		listeners.remove(listener);
	}

	private void notifyListeners() {
		for (PaymentProcessListener listener : listeners) {
			listener.onStateChanged(this);
		}
	}

	abstract protected String getLanguage();

	protected abstract void notifyDone();

	static AliasRequest getAliasRequest(PaymentProcess p){return p.aliasRequest;}
	static void createAliasOn(PaymentProcess p){p.createAliasFromCard();}
	static PaymentMethod getPaymentMethod(PaymentProcess p){return p.paymentMethod;}
	static PaymentGateway getGateway(PaymentProcess p){return p.gateway;}
	static Payment getPayment(PaymentProcess p){return p.payment;}
	static PaymentOptions getOptions(PaymentProcess p){return p.options;}
	static String getLanguage(PaymentProcess p){return p.language;}
	static void updateBusy(PaymentProcess p, boolean busy){p.updateBusy(busy);}
	static void sendRequest(PaymentProcess p, PostRequest request){p.requestPending = true; p.sendRequest(request);}
	static void createAliasAndAuthorize(PaymentProcess p, Payment payment, PaymentMethodCreditCard card){p.createAliasAndAuthorize(payment, card);}
	static void setPendingCardAlias(PaymentProcess p, AliasPaymentMethodCreditCard alias){p.pendingAlias = alias;}
	static AliasPaymentMethod getPendingAlias(PaymentProcess p){return p.pendingAlias;}
	static void authorizeWithAlias(PaymentProcess p, Payment payment, AliasPaymentMethodCreditCard alias){p.authorizeWithAlias(payment, alias);}
	static void setPendingAlias(PaymentProcess p, AliasPaymentMethod alias){p.pendingAlias = alias;}
	static void startBeforeCompletionOn(PaymentProcess p){p.startBeforeCompletion();}
	static boolean isValidateOnly(PaymentProcess p){return p.validateOnly;}
	static void setState(PaymentProcess p, PaymentProcessState state){p.state = state;}
	static void notifyListenersOn(PaymentProcess p){p.notifyListeners();}
	static void startCompletionOn(PaymentProcess p){p.startCompletion();}
	static PaymentProcessState getState(PaymentProcess p){return p.state;}
	static void processPaymentFor(PaymentProcess p){p.processPayment();}
	static void setProcessing(PaymentProcess p, boolean processing){p.setProcessing(processing);}
	static void showNetworkError(PaymentProcess p, boolean showCancel){p.showNetworkError(showCancel);}
}
