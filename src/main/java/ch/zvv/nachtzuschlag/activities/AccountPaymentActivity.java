/*
 * Both payment choices start by reading and checking the PIN, which then stays in a field. A card
 * choice starts the payment library's alias process; its state callbacks are moved to the main
 * thread, and on completion the alias goes to savePaymentData. The phone-bill choice calls
 * savePaymentData directly. savePaymentData sends a SavePaymentData request to NetService with a
 * Messenger. The Messenger's handler reports errors, or stores the pending method and PIN and
 * closes the screen.
 */
package ch.zvv.nachtzuschlag.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ch.datatrans.payment.AliasPaymentMethod;
import ch.datatrans.payment.AliasPaymentMethodCreditCard;
import ch.datatrans.payment.AliasRequest;
import ch.datatrans.payment.PaymentProcessState;
import ch.datatrans.payment.android.IPaymentProcessStateListener;
import ch.datatrans.payment.android.IResourceProvider;
import ch.datatrans.payment.android.PaymentProcessAndroid;
import ch.zvv.nachtzuschlag.MobileCouponApplication;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.flurry.FlurryEvents;
import ch.zvv.nachtzuschlag.services.NetService;
import ch.zvv.nachtzuschlag.utils.Crypto;
import ch.zvv.nachtzuschlag.utils.StaticResources;
import ch.zvv.nachtzuschlag.webservice.beans.SavePaymentDataRequest;
import ch.zvv.nachtzuschlag.webservice.beans.ServerException;
import ch.zvv.nachtzuschlag.webservice.enums.PaymentMethod;
import ch.zvv.nachtzuschlag.webservice.enums.SaveDataTransDataResponse;

import com.flurry.android.FlurryAgent;

/**
 * Chooses and registers the payment method: a credit card, registered as an
 * alias through the payment library, or the phone bill. The method and the
 * PIN are sent with SavePaymentData and stored once the server accepts them.
 * With the extra "allowSkip" the user may go on without choosing.
 */
public class AccountPaymentActivity extends Activity implements IPaymentProcessStateListener {

	public static final String ALLOW_SKIP = "allowSkip";
	private static final String LOG_TAG = "AccountPaymentActivity";

	/**
	 * The module's shared preferences instance, fetched when the activity object is constructed.
	 */
	protected Preferences preferences = MobileCouponModule.getInstance().getPreferences();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Replaced on each chooseCard, so only the latest process carries this activity as listener.
	 */
	private PaymentProcessAndroid paymentProcess;
	/**
	 * The method of the request in flight; netHandler stores it once the server accepts.
	 */
	private PaymentMethod method;
	/**
	 * Set by readPin; hashed for the request and stored as it is on success.
	 */
	private String pin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Empties the device log when the screen is created.
		MobileCouponApplication.clearLogcat();
		setContentView(R.layout.account_payment_activity);
		setTitle(R.string.payment_title);
		// The skip button stays hidden unless the extra is present and true, since the default is
		// false.
		if (getIntent().getBooleanExtra(ALLOW_SKIP, false)) {
			findViewById(R.id.payment_skip).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, StaticResources.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Registers a credit card: the payment library's page takes the card and
	 * the gateway checks it; the alias is sent to the server on success.
	 */
	public void chooseCard(View v) {
		if (!readPin()) {
			return;
		}
		// Clears any status left from an earlier attempt.
		setStatus(null);
		paymentProcess = new PaymentProcessAndroid(new ResourceProvider(), this,
				new AliasRequest(getString(R.string.payment_merchant_id)));
		paymentProcess.setTestingEnabled(StaticResources.IS_TEST_MODE);
		// The listener is registered before start, so the first state change reaches
		// onPaymentState.
		paymentProcess.addStateListener(this);
		paymentProcess.start();
		FlurryAgent.logEvent(FlurryEvents.EVENT_SETTINGS_DATATRANS_STARTED);
	}

	/**
	 * Chooses the phone bill; each ticket is charged through the phone-bill
	 * page when it is bought.
	 */
	public void choosePhoneBill(View v) {
		if (!readPin()) {
			return;
		}
		setStatus(null);
		FlurryAgent.logEvent(FlurryEvents.EVENT_SETTINGS_EASYPAY_SELECTED);
		savePaymentData(PaymentMethod.EasyPay, null, null, null, BaseAccountInformationActivity.SAVE_EASYPAY_DATA);
	}

	/**
	 * Goes on without choosing a payment method.
	 */
	public void skip(View v) {
		finish();
	}

	@Override
	public void paymentProcessStateChanged(final PaymentProcessAndroid process) {
		// Posting to the main looper keeps the view updates in onPaymentState on the UI thread,
		// whatever thread reports the state.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				onPaymentState(process);
			}
		});
	}

	private void onPaymentState(PaymentProcessAndroid process) {
		PaymentProcessState state = process.getState();
		// Any state other than these three leaves the status text unchanged.
		if (state == PaymentProcessState.COMPLETED) {
			AliasPaymentMethod alias = process.getAliasPaymentMethod();
			// A completed process without an alias is shown as a card failure and sends nothing.
			if (alias == null) {
				setStatus(getString(R.string.payment_card_failed));
				return;
			}
			FlurryAgent.logEvent(FlurryEvents.EVENT_SETTINGS_DATATRANS_SUCCESS);
			String expire = null;
			if (alias instanceof AliasPaymentMethodCreditCard) {
				AliasPaymentMethodCreditCard card = (AliasPaymentMethodCreditCard) alias;
				// The expiry is formatted as two-digit month and year; for example, month 3 and
				// year 2027 give 3 and 27, so "03/27".
				expire = String.format("%02d/%02d", card.getExpiryDateMonth(), card.getExpiryDateYear() % 100);
			}
			savePaymentData(PaymentMethod.Datatrans, alias.getAlias(), expire, alias.getType().getCode(),
					BaseAccountInformationActivity.SAVE_DATATRANS_DATA);
		} else if (state == PaymentProcessState.ERROR) {
			Log.e(LOG_TAG, "payment process failed", process.getException());
			setStatus(getString(R.string.payment_card_failed));
		} else if (state == PaymentProcessState.CANCELED) {
			FlurryAgent.logEvent(FlurryEvents.EVENT_SETTINGS_DATATRANS_CANCELED);
			setStatus(getString(R.string.payment_canceled));
		}
	}

	/**
	 * respId is passed as RESP_ID; netHandler picks its error text by comparing msg.what with
	 * SAVE_EASYPAY_DATA.
	 */
	private void savePaymentData(PaymentMethod method, String alias, String expire, String pMethod, int respId) {
		// Kept so the reply handler knows which method to store; a second choice before the reply
		// overwrites it.
		this.method = method;
		// The PIN travels only as its md5 digest, so readPin must have set pin before this call.
		SavePaymentDataRequest req = new SavePaymentDataRequest(preferences.getServiceID(),
				preferences.getVersion() + "", preferences.getPhone(), preferences.getAuthGuid(), alias,
				Crypto.md5(pin), method, expire, pMethod);
		Intent intent = new Intent(this, NetService.class);
		intent.putExtra(NetService.REQUEST_DATA, req);
		intent.putExtra(NetService.REQUEST_TYPE, NetService.SAVE_DATATRANS_DATA);
		intent.putExtra(NetService.RESPONSE_CLASS, (Parcelable) SaveDataTransDataResponse.Error);
		intent.putExtra(NetService.RESP_ID, respId);
		intent.putExtra(NetService.RESPONSE_HANDLER, netHandler);
		startService(intent);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * replies run on the UI thread.
	 */
	private Messenger netHandler = new Messenger(new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ServerException error = (ServerException) msg.getData().getSerializable(NetService.ERROR);
			// An error counts only when it has a name; otherwise the response is read.
			if (error != null && error.getName() != null) {
				Log.e(LOG_TAG, error.getDetails());
				setStatus(error.getDetails());
				return;
			}
			SaveDataTransDataResponse response = msg.getData().getParcelable(NetService.RESPONSE);
			// Error replies keep the screen open with the message both in the status line and as a
			// toast.
			if (response.equals(SaveDataTransDataResponse.Error)) {
				String errMsg = getString(msg.what == BaseAccountInformationActivity.SAVE_EASYPAY_DATA
						? R.string.send_easypay_data_error : R.string.send_datatrans_alias_error);
				Log.e(LOG_TAG, errMsg);
				setStatus(errMsg);
				Toast.makeText(AccountPaymentActivity.this, errMsg, Toast.LENGTH_LONG).show();
			} else {
				// All four settings are written before finish, so the next screen sees the method,
				// both flags and the PIN.
				preferences.setPaymentMethod(method);
				preferences.setPaymentInfoSet(true);
				preferences.setPinSet(true);
				preferences.setPin(pin);
				finish();
			}
		}
	});

	/**
	 * Reads the PIN from both fields; false, with a hint, if one is empty or
	 * they differ.
	 */
	private boolean readPin() {
		String pin1 = ((EditText) findViewById(R.id.payment_pin_1)).getText().toString();
		String pin2 = ((EditText) findViewById(R.id.payment_pin_2)).getText().toString();
		// An empty field in either box stops the choice before any request is made.
		if (pin1.length() < 1 || pin2.length() < 1) {
			Toast.makeText(this, R.string.change_pin_empty_field, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!pin1.equals(pin2)) {
			Toast.makeText(this, R.string.change_pin_not_eq, Toast.LENGTH_SHORT).show();
			return false;
		}
		pin = pin1;
		return true;
	}

	/**
	 * A null text clears the status line.
	 */
	private void setStatus(String text) {
		((TextView) findViewById(R.id.payment_status)).setText(text);
	}

	/**
	 * The payment library's texts, from the app's nw_* strings.
	 */
	private static class ResourceProvider implements IResourceProvider {
		/**
		 * Each text is read through the context the library passes in, from the app's nw_* string
		 * resources.
		 */
		@Override
		public String getNWIndicatorMessageText(Context context) {
			return context.getString(R.string.nw_indicator_message);
		}

		@Override
		public String getNWErrorDialogTitleText(Context context) {
			return context.getString(R.string.nw_error_title);
		}

		@Override
		public String getNWErrorDialogMessageText(Context context) {
			return context.getString(R.string.nw_error_message);
		}

		@Override
		public String getNWErrorButtonRetryText(Context context) {
			return context.getString(R.string.nw_error_button_retry);
		}

		@Override
		public String getNWErrorButtonCancelText(Context context) {
			return context.getString(R.string.nw_error_button_cancel);
		}
	}
}
