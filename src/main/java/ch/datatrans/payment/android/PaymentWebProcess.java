/*
 * Android side of the payment process, driving a WebView: the base process calls submitRequest,
 * which posts a PostUrlTask through a Handler, and that task creates the web view on first use and
 * hosts it either in a dialog or in a caller-supplied container. The constructors pick the host: a
 * container for inline display, or a ProcessDialog, AliasDialog or PaymentMethodDialog. The
 * Handler and thread id captured at construction tie UI work to the creating thread. Static
 * accessors give the helper tasks in this package access to private state and protected base
 * methods.
 */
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
	/**
	 * Texts for the argument checks: index 0 for a missing resource provider, 1 for a missing
	 * container, 2 for a missing context.
	 */
	private static final String[] messages;

	static {
		logTag = "".intern();
		final String[] strings = new String[3];
		strings[0] = "".intern();
		strings[1] = "".intern();
		strings[2] = "".intern();
		messages = strings;
	}

	/**
	 * Set by stopRequest; once true, submitRequest posts nothing more. Both methods touch it under
	 * this object's lock.
	 */
	private boolean finished;
	/**
	 * Created lazily by PostUrlTask on the first posted request and null until then.
	 */
	private PaymentWebView webView;

	private IResourceProvider resourceProvider;
	private Context context;
	/**
	 * Null only for the container constructor; PostUrlTask uses its presence to choose between
	 * dialog and container hosting.
	 */
	private Dialog dialog;
	private Handler handler;
	private ProgressIndicator indicator;
	/**
	 * Set only by the container constructor and null for the dialog-based ones.
	 */
	private ViewGroup container;
	/**
	 * Id of the constructing thread; closePage runs view removal directly only when called from
	 * this thread.
	 */
	private long threadId;

	PaymentWebProcess(IResourceProvider resourceProvider,
			ViewGroup container,Payment data,
			PaymentMethod method) throws IllegalArgumentException {
		super(data,method);
		// The superclass constructor runs before these checks, so null arguments are rejected only
		// after it completes.
		if (container == null)
			throw new IllegalArgumentException(messages[1]);
		if (resourceProvider == null)
			throw new IllegalArgumentException(messages[0]);
		this.resourceProvider = resourceProvider;
		this.container = container;
		// The container's own context is used, so the web view and indicator share it.
		this.context = this.container.getContext();
		// new Handler() binds to the calling thread's Looper, so construction must happen on a
		// thread that has one; every posted task then runs there.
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
		// This full-screen dialog later receives the web view that PostUrlTask creates as its
		// content.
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
		// Read at entry so the inversion below flips the value seen before this constructor ran.
		final boolean controlFlag = PaymentProcessAndroid.controlFlag;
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
			PaymentProcessAndroid.controlFlag = !controlFlag;
		}
	}

	/**
	 * Static bridges like this let package helpers reach protected base-class methods and private
	 * fields.
	 */
	static Exception createException(PaymentWebProcess process, String message) {
		return process.createProcessException(message);
	}

	static Exception createExceptionForCode(PaymentWebProcess process,
			int errorCode) {
		return process.createBusinessException(errorCode);
	}

	static ViewGroup getContainer(PaymentWebProcess process) {
		return process.container;
	}

	static Context getContext(PaymentWebProcess process) {
		return process.context;
	}

	static String getDescription(PaymentWebProcess process) {
		return process.getDescription();
	}

	static Dialog getDialog(PaymentWebProcess process) {
		return process.dialog;
	}

	static String getName(PaymentWebProcess process) {
		return process.getName();
	}

	static IResourceProvider getResourceProvider(PaymentWebProcess process) {
		return process.resourceProvider;
	}

	static String getMethodName(PaymentWebProcess process) {
		return process.getMethodName();
	}

	static PaymentWebView getWebView(PaymentWebProcess process) {
		return process.webView;
	}

	/**
	 * handleException, notifyException, reportError and logException all forward to the same
	 * onException.
	 */
	static void handleException(PaymentWebProcess process, Exception e)
			throws IllegalArgumentException {
		process.onException(e);
	}

	static void notifyException(PaymentWebProcess process, Exception exception)
			throws IllegalArgumentException {
		process.onException(exception);
	}

	static void reportError(PaymentWebProcess process, Exception exception)
			throws IllegalArgumentException {
		process.onException(exception);
	}

	/**
	 * Returns its argument so a caller can store and use the view in one expression.
	 */
	static PaymentWebView setWebView(PaymentWebProcess process,
			PaymentWebView paymentWebView) {
		process.webView = paymentWebView;
		return paymentWebView;
	}

	static void initPaymentMethod(PaymentWebProcess process, String transactionId,
			String paymentType, String alias, String maskedCardNumber,
			Integer month, Integer year) {
		process.initPaymentMethod(transactionId, paymentType, alias, maskedCardNumber, month,
				year);
	}

	/**
	 * Builds a full-size web view with JavaScript and zoom enabled, a timeout value of 40000
	 * handed to setTimeout, and a PaymentWebViewClient bound to this process.
	 */
	@SuppressLint("NewApi")
	private PaymentWebView buildWebView() {
		final PaymentWebView webView = new PaymentWebView(context);

		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		webView.setTimeout(40000);

		final WebSettings webViewSettings = webView.getSettings();
		webViewSettings.setJavaScriptEnabled(true);

		webViewSettings.setSupportZoom(true);
		webViewSettings.setBuiltInZoomControls(true);
		// setDisplayZoomControls exists only from Honeycomb (API 11); the guard keeps older
		// devices off it, and on newer ones hides the on-screen zoom buttons while pinch zoom
		// stays on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webViewSettings.setDisplayZoomControls(false);
		}

		webView.setWebViewClient(new PaymentWebViewClient(this, null));

		webView.setWebChromeClient(new WebChromeClient());

		return webView;
	}

	/**
	 * With controlFlag false, a dialog-hosted process only dismisses its dialog, and an inline one
	 * removes its view directly when on the creating thread or posts the removal otherwise. With
	 * the flag true every step runs: dismiss if there is a dialog, direct removal if on the
	 * creating thread, and a posted removal as well.
	 */
	@Override
	protected void closePage() {
		final boolean controlFlag = PaymentProcessAndroid.controlFlag;
		if (dialog != null) {
			dialog.dismiss();
			if (!controlFlag) {
				return;
			}
		}
		// The web view is removed on the thread that created this process
		final RemoveViewTask shutdown = new RemoveViewTask(this);
		if (Thread.currentThread().getId() == threadId) {
			shutdown.run();
			if (!controlFlag) {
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

	/**
	 * Without a throwable the message is logged alone, and with controlFlag set it is logged a
	 * second time through the three-argument form with a null throwable.
	 */
	@Override
	protected void logError(String message, Throwable error) {
		if (error == null) {
			Log.w(logTag, message);
			if (!PaymentProcessAndroid.controlFlag) {
				return;
			}
		}
		Log.w(logTag, message, error);
	}

	/**
	 * Dismisses the indicator only when the context is an Activity that is finishing; any other
	 * context leaves it untouched.
	 */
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

	/**
	 * Taking the same lock as submitRequest stops later submissions, but a PostUrlTask already
	 * posted still runs.
	 */
	@Override
	protected synchronized void stopRequest() {
		this.finished = true;
		webView.stopLoading();
	}

	@Override
	protected void showNetworkError(boolean showCancel) {
		// Posted so the alert is built on the handler's thread even when this is called from
		// another thread.
		handler.post(new ErrorDialogTask(this, showCancel));
	}

	@Override
	protected void setProcessing(boolean processing) {
		// Showing returns early unless controlFlag is set, in which case the indicator is shown
		// and then hidden at once; false only hides it.
		if (processing) {
			indicator.show();
			if (!PaymentProcessAndroid.controlFlag) {
				return;
			}
		}
		indicator.hide();
	}

	@Override
	protected synchronized void submitRequest(PostRequest postRequest,
			int paymentTypeCode, String paymentTypeAlias) {
		// The web view work is posted to the creating thread, while the indicator is switched on
		// right away from the calling thread.
		if (!finished) {
			handler.post(new PostUrlTask(this, paymentTypeAlias, paymentTypeCode, postRequest));
			setProcessing(true);
		}
	}

	static void resumeProcess(PaymentWebProcess process) throws IllegalStateException {
		process.resumeProcess();
	}

	static boolean isFinished(PaymentWebProcess process) {
		return process.finished;
	}

	/**
	 * Returns the value it stored.
	 */
	static boolean setFinished(PaymentWebProcess process, boolean finished) {
		process.finished = finished;
		return finished;
	}

	static PaymentWebView newWebView(PaymentWebProcess process) {
		return process.buildWebView();
	}

	static void logException(PaymentWebProcess process, Exception exception)
			throws IllegalArgumentException {
		process.onException(exception);
	}
}
