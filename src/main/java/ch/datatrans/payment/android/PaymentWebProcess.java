package ch.datatrans.payment.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import ch.datatrans.payment.AliasRequest;
import ch.datatrans.payment.Payment;
import ch.datatrans.payment.PaymentMethod;
import ch.datatrans.payment.PaymentProcess;
import ch.datatrans.payment.PostRequest;

import java.util.Locale;

final class PaymentWebProcess extends PaymentProcess {
	private static final String logTag;
	private static final String[] messages;

	static {
		logTag = "".intern();
		final String[] strings = new String[3];
		strings[0] = "".intern();
		strings[1] = "".intern();
		strings[2] = "".intern();
		messages = strings;
	}

	private boolean finished;
	private PaymentWebView webView;

	private IResourceProvider resourceProvider;
	private Context context;
	private Dialog dialog;
	private Handler handler;
	private ProgressIndicator indicator;
	private ViewGroup container;
	private long threadId;

	PaymentWebProcess(IResourceProvider resourceProvider,
			ViewGroup container,Payment data,
			PaymentMethod method) throws IllegalArgumentException {
		super(data,method);
		if (container == null)
			throw new IllegalArgumentException(messages[1]);
		if (resourceProvider == null)
			throw new IllegalArgumentException(messages[0]);
		this.resourceProvider = resourceProvider;
		this.container = container;
		this.context = this.container.getContext();
		handler = new Handler();
		threadId = Thread.currentThread().getId();
		indicator = new ProgressIndicator(context,
				this.resourceProvider.getNWIndicatorMessageText(this.context));
	}

	PaymentWebProcess(IResourceProvider resourceProvider, Context context,
			Payment payment) throws IllegalArgumentException {
		super(payment);
		if (context == null)
			throw new IllegalArgumentException(messages[2]);
		if (resourceProvider == null)
			throw new IllegalArgumentException(messages[0]);
		this.resourceProvider = resourceProvider;
		this.context = context;
		this.dialog = new ProcessDialog(this, this.context, android.R.style.Theme);
		handler = new Handler();
		threadId = Thread.currentThread().getId();
		indicator = new ProgressIndicator(context,
				this.resourceProvider.getNWIndicatorMessageText(this.context));
	}

	public PaymentWebProcess(IResourceProvider resourceProvider, Context context,
			AliasRequest request) {
		super(request);
		if (context == null) {
			throw new IllegalArgumentException(messages[2]);
		}
		if (resourceProvider == null) {
			throw new IllegalArgumentException(messages[0]);
		}
		this.resourceProvider = resourceProvider;
		this.context = context;
		dialog = new AliasDialog(this, this.context, android.R.style.Theme);
		handler = new Handler();
		threadId = Thread.currentThread().getId();
		indicator = new ProgressIndicator(this.context,
				this.resourceProvider.getNWIndicatorMessageText(this.context));
	}

	PaymentWebProcess(IResourceProvider resourceProvider, Context context,
			Payment payment, PaymentMethod method)
			throws IllegalArgumentException {
		super(payment, method);
		final boolean debug = PaymentProcessAndroid.d;
		if (context == null) {
			throw new IllegalArgumentException(messages[2]);
		}
		if (resourceProvider == null) {
			throw new IllegalArgumentException(messages[0]);
		}
		this.resourceProvider = resourceProvider;
		this.context = context;
		dialog = new PaymentMethodDialog(this, this.context, android.R.style.Theme);
		handler = new Handler();
		threadId = Thread.currentThread().getId();
		indicator = new ProgressIndicator(this.context,
				this.resourceProvider.getNWIndicatorMessageText(this.context));
		// Once a sequence has been counted, the shared flag is inverted
		if (PaymentProcess.sequence != 0) {
			PaymentProcessAndroid.d = !debug;
		}
	}

	static Exception createException(PaymentWebProcess s1, String message) {
		return s1.createProcessException(message);
	}

	static Exception createExceptionForCode(PaymentWebProcess s1,
			int errorCode) {
		return s1.createBusinessException(errorCode);
	}

	static ViewGroup getContainer(PaymentWebProcess s1) {
		return s1.container;
	}

	static Context getContext(PaymentWebProcess s1) {
		return s1.context;
	}

	static String getCurrentUrl(PaymentWebProcess s1) {
		return s1.getDescription();
	}

	static Dialog getDialog(PaymentWebProcess s1) {
		return s1.dialog;
	}

	static String getErrorMessage(PaymentWebProcess instance) {
		return instance.getName();
	}

	static IResourceProvider getResourceProvider(PaymentWebProcess s1) {
		return s1.resourceProvider;
	}

	static String getRequestData(PaymentWebProcess s1) {
		return s1.getMethodName();
	}

	static PaymentWebView getWebView(PaymentWebProcess s1) {
		return s1.webView;
	}

	static void handleException(PaymentWebProcess s1, Exception e)
			throws IllegalArgumentException {
		s1.onException(e);
	}

	static void notifyException(PaymentWebProcess s1, Exception exception)
			throws IllegalArgumentException {
		s1.onException(exception);
	}

	static void reportError(PaymentWebProcess s1, Exception exception)
			throws IllegalArgumentException {
		s1.onException(exception);
	}

	static PaymentWebView setWebView(PaymentWebProcess s1,
			PaymentWebView paymentWebView) {
		s1.webView = paymentWebView;
		return paymentWebView;
	}

	static void submitForm(PaymentWebProcess s1, String value1,
			String value2, String value3, String value4,
			Integer number1, Integer number2) {
		s1.initPaymentMethod(value1, value2, value3, value4, number1,
				number2);
	}

	@SuppressLint("NewApi")
	private PaymentWebView buildWebView() {
		final PaymentWebView webView = new PaymentWebView(context);

		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		webView.setIndicator(40000);

		final WebSettings webViewSettings = webView.getSettings();
		webViewSettings.setJavaScriptEnabled(true);

		webViewSettings.setSupportZoom(true);
		webViewSettings.setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webViewSettings.setDisplayZoomControls(false);
		}

		webView.setWebViewClient(new PaymentWebViewClient(this, null));

		webView.setWebChromeClient(new WebChromeClient());

		return webView;
	}

	@Override
	protected void closePage() {
		final boolean debug = PaymentProcessAndroid.d;
		if (dialog != null) {
			dialog.dismiss();
			if (!debug) {
				return;
			}
		}
		// The web view is removed on the thread that created this process
		final RemoveViewTask shutdown = new RemoveViewTask(this);
		if (Thread.currentThread().getId() == threadId) {
			shutdown.run();
			if (!debug) {
				return;
			}
		}
		handler.post(shutdown);
	}

	@Override
	protected String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	@Override
	protected boolean isLiveMode() {
		return true;
	}

	@Override
	protected void logError(String extra, Throwable t) {
		if (t == null) {
			Log.w(logTag, extra);
			if (!PaymentProcessAndroid.d) {
				return;
			}
		}
		Log.w(logTag, extra, t);
	}

	@Override
	protected void notifyDone() {
		if (context instanceof Activity
				&& ((Activity) context).isFinishing()) {
			indicator.dismiss();
		}
	}

	@Override
	protected void dismissProgress() {
		indicator.dismiss();
	}

	@Override
	protected synchronized void stopRequest() {
		this.finished = true;
		webView.stopLoading();
	}

	@Override
	protected void showNetworkError(boolean showCancel) {
		handler.post(new ErrorDialogTask(this, showCancel));
	}

	@Override
	protected void setProcessing(boolean b) {
		if (b) {
			indicator.show();
			if (!PaymentProcessAndroid.d) {
				return;
			}
		}
		indicator.hide();
	}

	@Override
	protected synchronized void submitRequest(PostRequest postRequest,
			int sequence, String url) {
		if (!finished) {
			handler.post(new PostUrlTask(this, url, sequence, postRequest));
			setProcessing(true);
		}
	}

	static void complete(PaymentWebProcess s1) throws IllegalStateException {
		s1.resumeProcess();
	}

	static boolean isFinished(PaymentWebProcess s1) {
		return s1.finished;
	}

	static boolean setFinished(PaymentWebProcess s1, boolean finished) {
		s1.finished = finished;
		return finished;
	}

	static PaymentWebView newWebView(PaymentWebProcess s1) {
		return s1.buildWebView();
	}

	static void logException(PaymentWebProcess s1, Exception exception)
			throws IllegalArgumentException {
		s1.onException(exception);
	}
}
