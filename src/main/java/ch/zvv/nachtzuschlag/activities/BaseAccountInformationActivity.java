/*
 * Account-settings screen logic shared by concrete activities that supply the layout: it shows the
 * stored birthdate, gender, payment state and the ask-for-PIN switch from Preferences. Edits are
 * sent as requests to NetService through intents carrying a request code and the netHandler
 * Messenger. The service's reply comes back to netHandler as a Message whose what is that code,
 * and only a successful reply copies the new values into Preferences. The fields birthdate,
 * gender, newPin and restoredPin hold the pending values between sending a request and handling
 * its reply, so the send paths must set them first.
 */
package ch.zvv.nachtzuschlag.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ch.zvv.nachtzuschlag.MobileCouponApplication;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.services.NetService;
import ch.zvv.nachtzuschlag.utils.Crypto;
import ch.zvv.nachtzuschlag.utils.StaticResources;
import ch.zvv.nachtzuschlag.webservice.beans.ChangePINRequest;
import ch.zvv.nachtzuschlag.webservice.beans.RetrieveAccountRequest;
import ch.zvv.nachtzuschlag.webservice.beans.RetrieveAccountResponse;
import ch.zvv.nachtzuschlag.webservice.beans.SaveUserDataRequest;
import ch.zvv.nachtzuschlag.webservice.beans.ServerException;
import ch.zvv.nachtzuschlag.webservice.enums.ChangePINResponse;
import ch.zvv.nachtzuschlag.webservice.enums.Gender;
import ch.zvv.nachtzuschlag.webservice.enums.PaymentMethod;
import ch.zvv.nachtzuschlag.webservice.enums.RetrieveAccountResponseStatus;
import ch.zvv.nachtzuschlag.webservice.enums.SaveDataTransDataResponse;
import ch.zvv.nachtzuschlag.webservice.enums.SaveUserDataResponse;
import ch.zvv.nachtzuschlag.widget.SpinnerPopUp;

import com.miravel.api.util.StringUtils;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Subclasses must set a layout containing ask_for_pin, account_info_birthdate_text and
 * account_info_gender_text before this onCreate runs, because the init methods look these views up
 * and use them without null checks; enter_payment_info is optional.
 */
public abstract class BaseAccountInformationActivity extends Activity  {

	/**
	 * Request codes sent as the "resp_id" extra and returned as Message.what; netHandler handles 0
	 * to 3, and any other code reaches its default branch and is only logged.
	 */
	public static final int SAVE_DATATRANS_DATA = 0;
	public static final int CHANGE_PIN = 1;
	public static final int SAVE_USER_DATA = 2;
	public static final int RETRIEVE_DATA = 3;
	public static final int SAVE_EASYPAY_DATA = 4;
	public static final int SAVE_USER_DATA_EASYPAY = 5;
	public static final int MOBILE_INTERNET_BILLING_STEP1 = 6;
	public static final int MOBILE_INTERNET_BILLING_STEP2 = 7;
	
	public static final String LOG_TAG = "AccountInformationActivity";
	/**
	 * Shared module-wide preference store; every successful server reply is mirrored into it.
	 */
	protected Preferences preferences = MobileCouponModule.getInstance().getPreferences();

	/**
	 * Pending birthdate: edited by the date picker before the save request is sent, then written
	 * to preferences by netHandler only when the save succeeds.
	 */
	private Calendar birthdate = Calendar.getInstance();
	
	private Gender gender = Gender.MALE;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	/**
	 * Set just before the code itself unchecks the ask-for-PIN box after a correct PIN, so the
	 * change listener does not open the PIN dialog a second time; checking the box resets it.
	 */
	private boolean checkboxChanged = false;
	/**
	 * PIN typed for account retrieval, kept in plain text so a successful RETRIEVE_DATA reply can
	 * store it.
	 */
	private String restoredPin;
	/**
	 * Current PIN confirmed in the old-PIN dialog; sent with the change request.
	 */
	private String oldPin;
	/**
	 * PIN requested in changePinNew, stored in preferences only when the server confirms the
	 * change.
	 */
	private String newPin;
	private SpinnerPopUp loadingDialog;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobileCouponApplication.clearLogcat();
		// Keeps the soft keyboard closed when the screen opens; the PIN dialogs force it open for
		// themselves.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		initAskForPinView();
		initBirthDateView();
		initGenderView();
		initPayment();
		
		if(getIntent().getBooleanExtra("data_found", false)){
			// Clears the flag on this activity's intent so later reads of it see false and the
			// prompt is not offered again.
			getIntent().putExtra("data_found", false);
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle(R.string.user_data_found).setMessage(R.string.user_data_found_body)
			.setPositiveButton(R.string.yes,  new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					retrieveDataPINDialog();
					dialogInterface.dismiss();
				}
			}).setNegativeButton(R.string.no,  new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
				}
			});
			b.create().show();
		}
	}

	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, StaticResources.FLURRY_API_KEY);
		// Runs again on every start so the payment label reflects changes made in
		// AccountPaymentActivity after returning from it.
		this.initPayment();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void initPayment() {
		TextView payment = (TextView) findViewById(R.id.enter_payment_info);
		// Not every layout has this view, so a missing one is skipped.
		if(null != payment){
			if(preferences.isPaymentInfoSet()) {
				payment.setText(R.string.change_payment_info_label);
			} else {
				payment.setText(R.string.enter_payment_info_label);
			}
		}
	}
	
	private void initAskForPinView() {
		CheckBox askForPin = (CheckBox)findViewById(R.id.ask_for_pin);
		askForPin.setChecked(preferences.askForPin());
		askForPin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Checking stores the setting at once; unchecking with a stored PIN opens the
				// old-PIN dialog, and the preference is cleared only from that dialog after the
				// PIN matches.
				if (isChecked) {
					checkboxChanged = false;
					FlurryAgent.logEvent("Account Settings: Password activated switch - on");
					preferences.setAskForPin(isChecked);
				} else {
					FlurryAgent.logEvent("Account Settings: Password activated switch - off");
					if (!checkboxChanged && !StringUtils.isEmpty(preferences.getPin())){
						showEnterOldPinDialog(false);
					}
				}
			}
		});
	}
	
	private void initGenderView() {
		String g = preferences.getGender();
		// The stored value is the localized label, so it is compared with the female string; null
		// or any other text means MALE.
		gender = g != null && g.equals(getString(R.string.female)) ? Gender.FEMALE : Gender.MALE;	
		
		TextView text = (TextView) findViewById(R.id.account_info_gender_text);
		// With nothing stored, the male label is shown, matching the MALE default chosen above.
		if(g == null){
			g = getString(R.string.male);
		}
		text.setText(g);
	}
	
	private void initBirthDateView() {
		//Birthdate
		birthdate = preferences.getBirthDay();
		// Without a stored birthdate the current date is shown, e.g. a first run on 5 March 2024
		// displays "05.03.2024".
		birthdate = birthdate != null ? birthdate :  new GregorianCalendar();
		TextView birthDateField = (TextView)findViewById(R.id.account_info_birthdate_text);
		birthDateField.setText(dateFormat.format(birthdate.getTime()));
	}
	
	private void retrieveDataPINDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.enter_pin_req);
		dialog.setContentView(R.layout.confirm_input_dialog);
		
		// Only one input is needed here, so the second field of the shared layout is hidden.
		dialog.findViewById(R.id.input_field_2).setVisibility(View.GONE);
		
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = ((EditText)dialog.findViewById(R.id.input_field_1)).getText().toString();
				// An empty entry keeps the dialog open with a hint instead of sending a request.
				if(text.length() < 1){
					Toast.makeText(BaseAccountInformationActivity.this, R.string.enter_pin, Toast.LENGTH_SHORT).show();
				} else {
					// Saved before the request so netHandler can store the PIN once the server
					// accepts it.
					restoredPin = text;
					retrieveData(text);
					dialog.dismiss();
				}
			}
		});
		
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();
	}
	
	private void retrieveData(String pin) {
		showLoadingSpinner();
		Intent intent = new Intent(BaseAccountInformationActivity.this, NetService.class);
		// The PIN is hashed with Crypto.md5 before it goes into the request; the plain value stays
		// only in restoredPin.
		RetrieveAccountRequest req = new RetrieveAccountRequest(preferences.getServiceID(), preferences.getVersion()+"", 
				preferences.getPhone(), preferences.getAuthGuid(), Crypto.md5(pin));
		intent.putExtra("request_data", req);
		intent.putExtra("request_type", "RetrieveUserData");
		// The expected response type is passed as an instance; netHandler casts the returned
		// "response" to the type matching each request code.
		intent.putExtra("response_class", new RetrieveAccountResponse());
		intent.putExtra("resp_id", RETRIEVE_DATA);
		// The Messenger lets the service post its reply back to netHandler on this activity's main
		// thread.
		intent.putExtra("response_handler", netHandler);
		startService(intent);
	}
	
	/**
	 * Receives every NetService reply for this screen, removes the spinner, then either shows the
	 * server error or dispatches on msg.what.
	 */
	private Messenger netHandler = new Messenger(new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
	    	hideLoadingSpinner();
	    	
	    	ServerException error = (ServerException) msg.getData().getSerializable("error");
	    	// An error counts only when it carries a name; the details text is then logged and
	    	// shown, and no preference is changed.
	    	if(error != null && error.getName() != null){
	    		Log.e(LOG_TAG, error.getDetails());
	    		Toast.makeText(BaseAccountInformationActivity.this, error.getDetails(), Toast.LENGTH_LONG).show();
	    	} else {
	    		switch(msg.what){
	    		case BaseAccountInformationActivity.SAVE_DATATRANS_DATA:
	    			// Each successful branch writes only the pending fields set by the matching
	    			// send path.
	    			SaveDataTransDataResponse dtResp = msg.getData().getParcelable("response");
	    			if(dtResp.equals(SaveDataTransDataResponse.Error)){
					String errMsg = getString(R.string.send_datatrans_alias_error);
					Log.e(LOG_TAG, errMsg);
					Toast.makeText(BaseAccountInformationActivity.this, errMsg, Toast.LENGTH_LONG).show();
					} else {
						preferences.setPaymentInfoSet(true);
						preferences.setPinSet(true);
						preferences.setPin(newPin);
					}
	    			break;
	    		case BaseAccountInformationActivity.CHANGE_PIN:
	    			ChangePINResponse pinResp = msg.getData().getParcelable("response");
	    			if(pinResp.equals(ChangePINResponse.Error)){
					String errMsg = getString(R.string.change_pin_error);
					Log.e(LOG_TAG, errMsg);
					Toast.makeText(BaseAccountInformationActivity.this, errMsg, Toast.LENGTH_LONG).show();
					} else {
						preferences.setPinSet(true);
						preferences.setPin(newPin);
					}
	    			break;
	    		case BaseAccountInformationActivity.SAVE_USER_DATA:
	    			SaveUserDataResponse udResp = msg.getData().getParcelable("response");
	    			if(udResp.equals(SaveUserDataResponse.Error)){
					String errMsg = getString(R.string.save_user_data_error);
					Log.e(LOG_TAG, errMsg);
					Toast.makeText(BaseAccountInformationActivity.this, errMsg, Toast.LENGTH_LONG).show();
					} else {
						// Commits the birthdate and gender that were already shown on screen when
						// the request was sent.
						preferences.setBirthDay(birthdate);
						preferences.setGender(getString(gender.equals(Gender.FEMALE) ? R.string.female : R.string.male));
					}
	    			break;
	    			
	    		case BaseAccountInformationActivity.RETRIEVE_DATA:
	    			RetrieveAccountResponse retrResp = msg.getData().getParcelable("response");
	    			if(retrResp.getStatus().equals(RetrieveAccountResponseStatus.Error)){
					String errMsg = getString(R.string.retr_user_data_err);
					Log.e(LOG_TAG, errMsg);
					Toast.makeText(BaseAccountInformationActivity.this, errMsg, Toast.LENGTH_LONG).show();
					} else {
						// Guards the Calendar before setTime, since the reply may arrive after the
						// field was replaced.
						if(birthdate == null){
							birthdate = Calendar.getInstance();
						}
						// Each field is applied only when the reply contains it; a missing
						// birthdate or gender leaves the current value in place.
						if(retrResp.getBirthdate() != null){
							birthdate.setTime(retrResp.getBirthdate());
							preferences.setBirthDay(birthdate);
							TextView birthDateField = (TextView)findViewById(R.id.account_info_birthdate_text);
							birthDateField.setText(dateFormat.format(birthdate.getTime()));
						}
						
						if(retrResp.getGender() != null){
							gender = retrResp.getGender();
							preferences.setGender(getString(gender.equals(Gender.FEMALE) ? R.string.female : R.string.male));
							initGenderView();
						}
						
						// A successful retrieval proves the PIN typed in retrieveDataPINDialog, so
						// it becomes the stored PIN.
						preferences.setPin(restoredPin);		
						preferences.setPinSet(true);
						// 1 = Datatrans, 2 = EasyPay
						if(retrResp.getPaymentMethod() == 1){
							preferences.setPaymentMethod(PaymentMethod.Datatrans);
							preferences.setPaymentInfoSet(true);
						} else if (retrResp.getPaymentMethod() == 2){
							preferences.setPaymentMethod(PaymentMethod.EasyPay);
							preferences.setPaymentInfoSet(true);
						}
						// Refreshes the payment label after the payment preferences may have
						// changed.
						initPayment();
					}
	    			break;
	    		default:
	    			// Reached for codes this handler does not handle, such as SAVE_EASYPAY_DATA.
	    			Log.e(LOG_TAG, "invalid message id: " + msg.what);
	    			break;
	    		}
	    	}
		}
    });
	
	@Override
	protected void onResume() {
		// The module flag is true only while this screen is in the foreground; onPause clears it.
		MobileCouponModule.getInstance().mainStarted = true;
		super.onResume();
	}
		
	@Override
	public void onPause() {
		MobileCouponModule.getInstance().mainStarted = false;
		super.onPause();
	}
	
	public void genderDialog(View v){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	     final String[] array = getResources().getStringArray(R.array.gender);
	     builder.setItems(array, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				String g = array[which];
				// Any entry other than the localized male label is taken as FEMALE, e.g. picking
				// the second item of a two-item array holding the male and female labels.
				gender = g.equals(getString(R.string.male)) ? Gender.MALE : Gender.FEMALE;
				showLoadingSpinner();
				Intent intent = new Intent(BaseAccountInformationActivity.this, NetService.class);
				SaveUserDataRequest req = new SaveUserDataRequest(preferences.getServiceID(), preferences.getVersion(), 
						preferences.getPhone(), preferences.getAuthGuid(), gender, birthdate == null ? null : birthdate.getTime());
				intent.putExtra("request_data", req);
				intent.putExtra("request_type", "SaveUserData");
				intent.putExtra("response_class", (Parcelable) SaveUserDataResponse.Error);
				intent.putExtra("resp_id", SAVE_USER_DATA);
				intent.putExtra("response_handler", netHandler);
				BaseAccountInformationActivity.this.startService(intent);
				TextView text = (TextView) findViewById(R.id.account_info_gender_text);
				text.setText(g);
				FlurryAgent.logEvent("Account Settings: Gender entered");
			}
		});
	     builder.show();
	}
	
	public void birthdateDialog(View v){
		// The picker needs a starting date, so a missing birthdate starts it at today.
		if(birthdate == null){
			birthdate = Calendar.getInstance();
		}
		DatePickerDialog d = new DatePickerDialog(BaseAccountInformationActivity.this, new DatePickerDialog.OnDateSetListener() {
			
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				if(birthdate == null){
					birthdate = Calendar.getInstance();
				}
				birthdate.set(Calendar.YEAR, year);
				// DatePicker months are zero-based like Calendar.MONTH, so e.g. month 0 with day
				// 15 is 15 January and is stored unchanged.
				birthdate.set(Calendar.MONTH, month);
				birthdate.set(Calendar.DATE, dayOfMonth);
				TextView text = (TextView) findViewById(R.id.account_info_birthdate_text);
				// Shows the date at once, e.g. year 1990, month 2, day 3 becomes "03.03.1990";
				// preferences are updated only after the server confirms.
				text.setText(new SimpleDateFormat("dd.MM.yyyy").format(birthdate.getTime()));
				showLoadingSpinner();
				Intent intent = new Intent(BaseAccountInformationActivity.this, NetService.class);
				SaveUserDataRequest req = new SaveUserDataRequest(preferences.getServiceID(), preferences.getVersion()+"", 
						preferences.getPhone(), preferences.getAuthGuid(), gender, birthdate.getTime());
				intent.putExtra("request_data", req);
				intent.putExtra("request_type", "SaveUserData");
				intent.putExtra("response_class", (Parcelable) SaveUserDataResponse.Error);
				intent.putExtra("resp_id", SAVE_USER_DATA);
				intent.putExtra("response_handler", netHandler);
				BaseAccountInformationActivity.this.startService(intent);
				FlurryAgent.logEvent("Account Settings: Birthdate entered");
			}
		}, birthdate.get(Calendar.YEAR), birthdate.get(Calendar.MONTH), birthdate.get(Calendar.DATE));
		d.show();
	}
	
	public void openPaymentChooser(View v){
		Intent intent = new Intent(BaseAccountInformationActivity.this, AccountPaymentActivity.class);
		startActivity(intent);
		FlurryAgent.logEvent("Account Settings: Payment method opened");
	}
	
	public void changePin(View v) {
		PaymentMethod method = preferences.getPaymentMethod();
		// Changing the PIN requires a payment method; none stored or one with the None status
		// shows a notice instead.
		if(method == null || method.getStatus() == PaymentMethod.None.getStatus()){
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(getString(R.string.settings_no_payment_info)).setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
				}
			});
			b.create().show();
		} else {
			// With a PIN already stored the old one must be confirmed first; otherwise the new-PIN
			// dialog opens directly.
			if(preferences.isPinSet()){
				changePinOld();
			} else {
				changePinNew();
			}
		}
	}

	private void changePinOld(){
		FlurryAgent.logEvent("Settings: Change Password opened");
		showEnterOldPinDialog(true);
	}
	
	/**
	 * Shared check of the current PIN: with enterNewPin true a match leads to the new-PIN dialog,
	 * with false a match turns off asking for the PIN.
	 */
	private void showEnterOldPinDialog(boolean enterNewPin){
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		View dialogContent = this.getLayoutInflater().inflate(R.layout.change_pin_dialog, null);
		b.setView(dialogContent);
		b.setTitle(R.string.change_pin_title_old);
		
		dialogContent.findViewById(R.id.change_pin_input_2).setVisibility(View.GONE);
		
		// The button gets a null listener here and its real one after show(), so a wrong or empty
		// entry keeps the dialog open.
		if(enterNewPin){
			b.setPositiveButton(R.string.next, null);
		} else {
			b.setPositiveButton(R.string.ok, null);
		}
		b.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
			}
		});
		
		final AlertDialog dialog = b.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();
		
		if(enterNewPin){
			// getButton returns the button only once the dialog is shown, which is why this
			// follows dialog.show().
			dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = ((EditText)dialog.findViewById(R.id.change_pin_input_1)).getText().toString();
					if(text.length() < 1){
						Toast.makeText(BaseAccountInformationActivity.this, R.string.enter_pin, Toast.LENGTH_SHORT).show();
					} else {
						String currentPin = preferences.getPin();
						if(!text.equals(currentPin)){
							Toast.makeText(BaseAccountInformationActivity.this, R.string.invalid_pin, Toast.LENGTH_SHORT).show();
						} else {
							oldPin = text;
							dialog.dismiss();
							changePinNew();
						}
					}
				}
			});
		} else {
			final CheckBox askForPin = (CheckBox)findViewById(R.id.ask_for_pin);
			// Puts the box back to checked while the PIN is asked; this runs the change listener
			// with true, which stores askForPin true and resets checkboxChanged, so cancelling
			// leaves asking for the PIN switched on.
			askForPin.setChecked(true);
			dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String text = ((EditText)dialog.findViewById(R.id.change_pin_input_1)).getText().toString();
					if(text.length() < 1){
						Toast.makeText(BaseAccountInformationActivity.this, R.string.enter_pin, Toast.LENGTH_SHORT).show();
					} else {
						String currentPin = preferences.getPin();
						if(!text.equals(currentPin)){
							Toast.makeText(BaseAccountInformationActivity.this, R.string.invalid_pin, Toast.LENGTH_SHORT).show();
						} else {
							// Must be set before setChecked(false) so that the listener call it
							// triggers does not open this dialog again.
							checkboxChanged = true;
							preferences.setAskForPin(false);
							askForPin.setChecked(false);
							dialog.dismiss();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Asks for the new PIN twice and sends the change request with oldPin; when reached without
	 * the old-PIN step, oldPin keeps whatever value it held before.
	 */
	private void changePinNew(){
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		View dialogContent = this.getLayoutInflater().inflate(R.layout.change_pin_dialog, null);
		b.setView(dialogContent);
		b.setTitle(R.string.change_pin_title_new);
		b.setPositiveButton(R.string.change_pin_save, null);
		b.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				FlurryAgent.logEvent("Settings: Change Password canceled");
				dialogInterface.dismiss();
			}
		});
		final AlertDialog dialog = b.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();
		dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text1 = ((EditText)dialog.findViewById(R.id.change_pin_input_1)).getText().toString();
				String text2 = ((EditText)dialog.findViewById(R.id.change_pin_input_2)).getText().toString();
				// Both fields must be non-empty and equal, e.g. "1234" and "1243" are rejected
				// with the mismatch message and the dialog stays open.
				if(text1.length() < 1 || text2.length() < 1){
					Toast.makeText(BaseAccountInformationActivity.this, getString(R.string.change_pin_empty_field), Toast.LENGTH_SHORT).show();
				} else if(!text1.equals(text2)){
					Toast.makeText(BaseAccountInformationActivity.this, getString(R.string.change_pin_not_eq), Toast.LENGTH_SHORT).show();
				} else {
					newPin = text1;
					showLoadingSpinner();
					Intent intent = new Intent(BaseAccountInformationActivity.this, NetService.class);
					ChangePINRequest req = new ChangePINRequest(preferences.getServiceID(), preferences.getVersion()+"", preferences.getPhone(), preferences.getAuthGuid(), oldPin, newPin);
					intent.putExtra("request_type", "ChangePIN");
					intent.putExtra("response_class", (Parcelable) ChangePINResponse.Error);
					intent.putExtra("resp_id", CHANGE_PIN);
					intent.putExtra("request_data", req);
					intent.putExtra("response_handler", netHandler);
					startService(intent);
					FlurryAgent.logEvent("Settings: Change Password successful");
					dialog.dismiss();
					// This toast appears as soon as the request is sent; the stored PIN changes
					// only when netHandler gets a non-error CHANGE_PIN reply.
					Toast.makeText(BaseAccountInformationActivity.this, R.string.password_changed, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void showLoadingSpinner(){
		// Dismisses any spinner still showing so a second request never leaves an earlier spinner
		// open.
		hideLoadingSpinner();
		loadingDialog = new SpinnerPopUp(this);
		loadingDialog.show();
	}
	
	private void hideLoadingSpinner(){
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}
}
