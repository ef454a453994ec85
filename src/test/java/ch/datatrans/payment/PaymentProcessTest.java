/*
 * Drives the payment library's PaymentProcessAndroid under Robolectric, using a WebView shadow
 * that records POSTs. Tests feed the payment page's WebViewClient with return URLs and load
 * errors, then wait for the process state to change. Each test gets a fresh process from
 * startProcess and opens the page through openPage. Waiting goes through await, which runs the
 * main looper between checks so that posted work gets done. One test also starts local servers so
 * that completion can reach a billing backend.
 */
package ch.datatrans.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ch.datatrans.payment.android.IResourceProvider;
import ch.datatrans.payment.android.PaymentProcessAndroid;
import ch.zvv.nachtzuschlag.host.Host;
import localserver.Billing;

/**
 * The payment library's alias process as the app runs it (card entered on the payment page): the
 * results the page returns to, the retry after a network error, manual completion.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PostingWebViewShadow.class)
public class PaymentProcessTest {

	/**
	 * Prefix of the return URLs handed to the page's client; openPage checks that the posted form
	 * names the success URL under it.
	 */
	private static final String RETURN = "https://billing-test.example/return/";
	private PaymentProcessAndroid process;
	private WebView page;

	@Before
	public void startProcess() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Texts supplies the network dialog strings that the retry test checks.
		process = new PaymentProcessAndroid(new Texts(), activity, new AliasRequest("merchant"));
	}

	private void openPage() throws Exception {
		process.start();
		await(new Callable<Boolean>() {
			public Boolean call() {
				page = PostingWebViewShadow.paymentPage();
				// The page may not exist yet when start returns, so the wait lasts until the
				// shadow has a payment page that has posted at least once.
				return page != null && PostingWebViewShadow.of(page).getPosts() > 0;
			}
		});
		PostingWebViewShadow posted = PostingWebViewShadow.of(page);
		assertEquals("https://billing-test.example/card", posted.getPostedUrl());
		// The success return URL must appear URL-encoded in the form data; the message argument
		// shows the full posted data if the check fails.
		assertTrue(posted.getPostedData(), posted.getPostedData().contains("successUrl=https%3A%2F%2Fbilling-test.example%2Freturn%2Fsuccess&"));
	}

	private void returnTo(String url) {
		// The client must claim the return URL by returning true, rather than letting the WebView
		// load it.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
	}

	private void awaitState(final PaymentProcessState state) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return process.getState() == state;
			}
		});
	}

	@Test
	public void errorCodeFromThePageEndsInErrorWithTheCode() throws Exception {
		openPage();
		returnTo(RETURN + "error?errorCode=7&errorMessage=declined");
		awaitState(PaymentProcessState.ERROR);
		assertEquals(7, ((BusinessException) process.getException()).getErrorCode());
		// Once the process has ended, the shadow no longer holds a payment page.
		assertEquals(null, PostingWebViewShadow.paymentPage());
	}

	@Test
	public void networkErrorOffersRetryThatPostsThePageAgainAndCancel() throws Exception {
		openPage();
		// -2 here and -8 below are WebViewClient's host-lookup and timeout error codes, and each
		// must bring up the retry dialog.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "no host", "https://billing-test.example/card");
		AlertDialog retry = awaitErrorDialog(null);
		assertEquals("nw message", shadowOf(retry).getMessage().toString());
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Retry counts only once the page has posted a second time, after which the state
				// is back to STARTED.
				return PostingWebViewShadow.of(page).getPosts() == 2;
			}
		});
		assertEquals(PaymentProcessState.STARTED, process.getState());

		shadowOf(page).getWebViewClient().onReceivedError(page, -8, "timeout", "https://billing-test.example/card");
		// The second error must show a new dialog, so the search skips the first retry dialog.
		awaitErrorDialog(retry).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		awaitState(PaymentProcessState.CANCELED);
	}

	/** Waits for the library's network error dialog, another one than the given. */
	private static AlertDialog awaitErrorDialog(final AlertDialog before) throws Exception {
		final AlertDialog[] found = new AlertDialog[1];
		await(new Callable<Boolean>() {
			public Boolean call() {
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					// ProgressDialog extends AlertDialog, so it is excluded to skip the wait
					// indicator; if several dialogs match, the last one in the shown list wins.
					if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog != before && dialog.isShowing()) {
						found[0] = (AlertDialog) dialog;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	@Test
	public void manualCompletionStopsBeforeTheGatewayAndCanBeCanceled() throws Exception {
		process.setManualCompletionEnabled(true);
		openPage();
		// With manual completion on, a success return stops in BEFORE_COMPLETION, and cancel then
		// takes effect at once.
		returnTo(RETURN + "success?transactionId=T1&type=VISA&alias=A1&pan=4242xx&month=12&year=30");
		awaitState(PaymentProcessState.BEFORE_COMPLETION);
		process.cancel();
		assertEquals(PaymentProcessState.CANCELED, process.getState());
	}

	@Test
	public void cancelFromThePageCancels() throws Exception {
		openPage();
		returnTo(RETURN + "cancel");
		awaitState(PaymentProcessState.CANCELED);
	}

	@Test
	public void cancelAfterCompletionKeepsTheAlias() throws Exception {
		// This test needs the local billing server, with payments marked as paid so that
		// completion succeeds.
		Host.startServers();
		Billing.setPaid(true);
		try {
			openPage();
			// The return URL here comes from the shadow's play rather than being built by hand.
			returnTo(PostingWebViewShadow.of(page).play());
			awaitState(PaymentProcessState.COMPLETED);
			process.cancel();
			// A cancel after COMPLETED leaves both the state and the alias as they are.
			assertEquals(PaymentProcessState.COMPLETED, process.getState());
			assertNotNull(process.getAliasPaymentMethod().getAlias());
		} finally {
			// Reset in finally, so that a failing assertion does not leave later tests with a paid
			// billing server.
			Billing.setPaid(false);
		}
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// Each wait gives up after 20 seconds of wall time; the 10 ms sleep between rounds lets
		// other threads move.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// idle runs the tasks queued on the main looper, which is where dialogs and WebView
			// callbacks are handled.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Fixed strings make the dialog text checkable; of these, only the error dialog message is
	 * asserted.
	 */
	static class Texts implements IResourceProvider {
		public String getNWIndicatorMessageText(Context context) {
			return "nw wait";
		}

		public String getNWErrorDialogTitleText(Context context) {
			return "nw title";
		}

		public String getNWErrorDialogMessageText(Context context) {
			return "nw message";
		}

		public String getNWErrorButtonRetryText(Context context) {
			return "nw retry";
		}

		public String getNWErrorButtonCancelText(Context context) {
			return "nw cancel";
		}
	}
}
