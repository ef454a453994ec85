/*
 * Settings screen holding reminder switches, a home location given either as a typed address or as
 * the device's last known position, a password section shown only when payment info exists, app
 * sharing by e-mail or Facebook, and a full reset. Each setting is written to the inherited
 * preferences object as soon as its control changes. A reset is confirmed in a dialog and sent to
 * NetService with netHandler as the reply Messenger. On success it clears preferences, stored
 * tickets and the module singleton, then finishes with RESULT_RESET. A spinner dialog covers the
 * time between request and reply.
 */
package ch.zvv.nachtzuschlag.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ch.zvv.nachtzuschlag.MobileCouponApplication;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.beans.Coupons;
import ch.zvv.nachtzuschlag.services.NetService;
import ch.zvv.nachtzuschlag.utils.DatabaseHelper;
import ch.zvv.nachtzuschlag.utils.StaticResources;
import ch.zvv.nachtzuschlag.webservice.beans.ResetUserRequest;
import ch.zvv.nachtzuschlag.webservice.beans.ServerException;
import ch.zvv.nachtzuschlag.webservice.enums.ResetUserStatus;
import ch.zvv.nachtzuschlag.widget.SpinnerPopUp;

import com.miravel.api.util.StringUtils;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;

import java.text.DecimalFormat;
import java.util.List;

public class SettingsActivity extends BaseAccountInformationActivity {
	/**
	 * Result code set only when a reset succeeds, so the starting activity can react to the wiped
	 * state.
	 */
	public static final int RESULT_RESET = 1;
	/**
	 * Message id: sendResetReq sends it as resp_id, and netHandler handles messages whose what
	 * equals it as reset replies.
	 */
	public static final int RESET = 0;
	private static final String LOG_TAG = "SettingsActivity";
	/**
	 * Intent extra key. When it is true and the address field is in use, the screen scrolls to
	 * that field and opens the keyboard.
	 */
	public static String REQUEST_KEYBOARD = "requestKeyboard";
	/**
	 * Spinner shown while a request is pending; each showLoadingSpinner call replaces it.
	 */
	private Dialog loadingDialog;
	/**
	 * Handler behind the Messenger that is handed to NetService. A reply may carry a serialized
	 * ServerException under "error" and the parcelable result under "response".
	 */
	private Messenger netHandler = new Messenger(new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			final ServerException error = (ServerException) msg.getData()
					.getSerializable("error");
			// Any reply ends the pending request, so the spinner is hidden before the error check.
			hideLoadingSpinner();

			// An error counts only when it has a name. Otherwise the message is treated as a
			// normal reply and dispatched on what.
			if (error != null && error.getName() != null) {
				Log.e(LOG_TAG, error.getDetails());
				Toast.makeText(SettingsActivity.this, error.getDetails(),
						Toast.LENGTH_LONG).show();
			} else
				switch (msg.what) {

				case RESET:
					final ResetUserStatus resp = msg.getData().getParcelable(
							"response");
					// The Error status means the reset failed; any other status is taken as
					// success.
					if (resp.equals(ResetUserStatus.Error)) {
						Log.e(LOG_TAG, resp.toString());
						Toast.makeText(SettingsActivity.this, resp.toString(),
								Toast.LENGTH_LONG).show();
					} else {
						// Success wipes local state in this order: preferences, then every ticket
						// in the database, then the module singleton. Only after that is
						// RESULT_RESET returned to the caller.
						preferences.clear();
						final DatabaseHelper dbHelper = new DatabaseHelper(
								SettingsActivity.this);

						dbHelper.deleteAllTickets();

						// destroy ticket singleton
						MobileCouponModule.getInstance().destroy();

						setResult(RESULT_RESET);
						finish();
					}
					break;

				default:
					Log.e(LOG_TAG, "invalid message id: " + msg.what);
					break;
				}
		}
	});

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.screen_settings);
		setTitle(R.string.menu_settings);
		
		super.onCreate(savedInstanceState);
		MobileCouponApplication.clearLogcat();

		// All three reminder switches follow one pattern. The stored value is set before the
		// listener is attached, so loading it neither logs a Flurry event nor writes back. Each
		// later toggle logs an on/off event and saves the new value.
		final CheckBox remindFriday = (CheckBox) findViewById(R.id.remind_fridays);
		remindFriday.setChecked(preferences.doRemindFriday());
		remindFriday
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							final CompoundButton compoundButton,
							final boolean isChecked) {
						if (isChecked) {
							FlurryAgent.logEvent("Settings: Reminder – Friday switch - on");
						} else {
							FlurryAgent.logEvent("Settings: Reminder – Friday switch - off");
						}
						preferences.setRemindFriday(isChecked);
					}
				});

		final CheckBox remindSaturday = (CheckBox) findViewById(R.id.remind_saturdays);
		remindSaturday.setChecked(preferences.doRemindSaturday());
		remindSaturday
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							final CompoundButton compoundButton,
							final boolean isChecked) {
						if (isChecked) {
							FlurryAgent.logEvent("Settings: Reminder – Saturday switch - on");
						} else {
							FlurryAgent.logEvent("Settings: Reminder – Saturday switch - off");
						}
						preferences.setRemindSaturday(isChecked);
					}
				});

		final CheckBox remindSpecial = (CheckBox) findViewById(R.id.remind_special);
		remindSpecial.setChecked(preferences.doRemindSpecial());
		remindSpecial
				.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(
							final CompoundButton compoundButton,
							final boolean isChecked) {
						if (isChecked) {
							FlurryAgent.logEvent("Settings: Reminder – Special Days switch - on");
						} else {
							FlurryAgent.logEvent("Settings: Reminder – Special Days switch - off");
						}
						preferences.setRemindSpecial(isChecked);
					}
				});

		// Both last known fixes are read once here. The checkbox listener uses these snapshots and
		// never asks for a new fix.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		final Location gpsLoc = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		final Location netLoc = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		final CheckBox useCurrentPosition = (CheckBox) findViewById(R.id.useCurrentPosition);
		final TextView currentLatLon = (TextView) findViewById(R.id.currentLatLon);
			
		final EditText useAddress = (EditText) findViewById(R.id.useAddress);
		
		// The two home modes exclude each other. With current position on, the address field is
		// disabled and only the coordinate label is shown.
		boolean useCurrentPositionChecked = preferences.isUseCurrentPositionAsHome();
		
		useCurrentPosition.setChecked(useCurrentPositionChecked);
		useAddress.setEnabled(!useCurrentPositionChecked);
		
		if(!useCurrentPositionChecked){
			useAddress.setText(preferences.getHome());
			// The delayed posts run after onCreate returns. The view scrolls to the bottom after
			// 100 ms; then, if the address field takes focus, the soft keyboard opens 50 ms later.
			if (getIntent().getBooleanExtra(REQUEST_KEYBOARD, false)) {
				final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
				scrollView.postDelayed(new Runnable() {
					public void run() {
						scrollView
								.fullScroll(ScrollView.FOCUS_DOWN);
						if (useAddress.requestFocus()) {
							useAddress.postDelayed(new Runnable() {
								public void run() {
									InputMethodManager keyboard = (InputMethodManager) SettingsActivity.this
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									keyboard.showSoftInput(
											useAddress, 0);
								}
							}, 50);
						}
					}
				}, 100);
			}
		} else {
			currentLatLon.setText(getString(R.string.settings_use_coords_as_home_pos_label)); 
		}
		
		final Activity activity = this;
		useAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId,
					final KeyEvent event) {
				boolean handled = false;
				// Accepts the IME Done action or a hardware Enter key-down. The event can be null
				// for IME actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event
								.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					String address = v.getText().toString().trim();

					// After trimming, a blank or whitespace-only address clears the home setting
					// and shows no toast.
					if (StringUtils.isEmpty(address)) {
						preferences.setHome(null);
					} else {
						FlurryAgent.logEvent("Settings: Bring-Me-Home Address entered");
						
						preferences.setHome(address);
						Toast.makeText(activity,
										String.format(getString(R.string.settings_save_home_pos_success), address),
										Toast.LENGTH_SHORT).show();
					}

					// Returning true only in these cases leaves every other editor action to
					// default handling.
					handled = true;
				}
				return handled;
			}
		});
		
		useCurrentPosition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView,
					boolean isChecked) {
				Location location;
				// The GPS fix is preferred; the network fix is the fallback.
				if(gpsLoc != null){
					location = gpsLoc;
				} else {
					location = netLoc;
				}
				
				// With no fix at all, the toggle is undone and nothing is saved, not even the
				// use-current-position flag.
				if (location == null) {
					final String msg = getString(R.string.turn_on_location_services);
					Toast.makeText(SettingsActivity.this, msg,
							Toast.LENGTH_LONG).show();
					useCurrentPosition.setChecked(!isChecked);
				} else {
					if (isChecked) {
						FlurryAgent.logEvent("Settings: Bring-Me-Home Current Position set");
					} 
					// Coordinates become whole microdegrees without grouping. For example,
					// latitude 47.376887 gives "47376887" and longitude 8.541694 gives "8541694",
					// stored as "47376887;8541694".
					DecimalFormat form = new DecimalFormat("0");
					String lat = form.format(location.getLatitude()*1E6);
					String lon = form.format(location.getLongitude()*1E6);
			    	String latlon = String.format("%s;%s", lat, lon);
					
			    	if(isChecked) {
			    		// Switching to the position clears any typed address, because the home
			    		// value is replaced by the coordinate pair.
			    		useAddress.setText("");

			    		String format = getString(R.string.settings_location_latitude)
			    				+ ": %s \n"
			    				+ getString(R.string.settings_location_longitude)
			    				+ ": %s";
			    		
			    		currentLatLon.setText(String.format(format, lat, lon));
			    		
			    		preferences.setHome(latlon);
			    		Toast.makeText(activity,
										String.format(getString(R.string.settings_save_home_pos_success), latlon),
										Toast.LENGTH_SHORT).show();
			    		
			    	} else {
			    		currentLatLon.setText(getString(R.string.settings_use_coords_as_home_pos_label));

			    		// Turning it off clears the home value, so the user must type an address
			    		// to set a new one.
			    		preferences.setHome(null);
			    	}
			    	
			    	useAddress.setEnabled(!isChecked);
			    	
			    	preferences.setUseCurrentPositionAsHome(isChecked);
				}
			}
		});
		
		checkIfPaymentInfoSet();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, StaticResources.FLURRY_API_KEY);
		FlurryAgent.logEvent("Navigation: Settings Tab opened");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MobileCouponApplication.writeLogcat("SettingsActivity");
	}
	
	/**
	 * Shows the password container only when payment info is set. onResume calls this too, so the
	 * section is refreshed after returning from account editing.
	 */
	private void checkIfPaymentInfoSet() {
		View view = findViewById(R.id.passwordContainer);
		final int visibility;
		if (preferences.isPaymentInfoSet()) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}
		view.setVisibility(visibility);
	}
	
	@Override
	protected void onResume() {
		// The shared module's flag is set while this screen is resumed and cleared again in
		// onPause.
		MobileCouponModule.getInstance().mainStarted = true;
		super.onResume();
		checkIfPaymentInfoSet();
	}

	@Override
	public void onPause() {
		MobileCouponModule.getInstance().mainStarted = false;
		super.onPause();
	}

	/**
	 * Opens account editing with the "return" extra set to true. The View parameter matches the
	 * android:onClick handler signature.
	 */
	public void changeAccInfo(final View v) {
		// Run Activity
		final Intent intent = new Intent(this, AccountInformationActivity.class);
		intent.putExtra("return", true);
		startActivity(intent);
	}
	  
	public void recommendApp(final View v) {
		FlurryAgent.logEvent("Settings: Recommend app opened");
		
		showShareMenu();
	}

	/**
	 * Builds the bottom share dialog, where each option dismisses it before acting.
	 * setDialogAndCancelButton wires Cancel and also shows the dialog, so it has to be called
	 * last.
	 */
	public void showShareMenu() {
		final Dialog myDialog = new Dialog(this, R.style.CustomTheme);
		myDialog.setContentView(R.layout.menu_share);
		final TextView recommendAppTextView = (TextView) myDialog
				.findViewById(R.id.menu_share_recommend_app_by_email);
		recommendAppTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				myDialog.dismiss();
				recommendAppByEmail();
			}
		});

		final TextView postAppOnFacebook = (TextView) myDialog
				.findViewById(R.id.menu_share_post_app_on_facebook);
		postAppOnFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				myDialog.dismiss();
				postFacebookWall();
			}
		});

		setDialogAndCancelButton(myDialog);
	}
	
	private void recommendAppByEmail() {
		FlurryAgent.logEvent("Settings: Recommend app – per E-Mail ");
		
		String subject = getResources().getString(
				R.string.email_subject_recommend_app);
		String body = getResources().getString(
				R.string.email_body_recommend_app);
		sendMail(subject, body);
	}

	private void postFacebookWall() {		
		FlurryAgent.logEvent("Settings: Recommend app – per Facebook");
		
		// The feed dialog takes its name, caption and description from resources. A picture is
		// added only when the current coupon list has at least one entry, using the first coupon's
		// image URL.
		final Facebook facebookClient = new Facebook(getResources().getString(R.string.facebook_app_id));
		Coupons coupons = MobileCouponModule.getInstance().getCoupons();

		List<Coupon> list = coupons.getCurrentList();
		Bundle bundle = new Bundle();
		bundle.putString("name", getResources().getString(R.string.facebook_name));
		if (list != null && list.size() > 0) {
			bundle.putString("picture", list.get(0).getImageUrl());
		}
		bundle.putString("caption", getResources().getString(R.string.facebook_caption));
		bundle.putString("description", getResources().getString(R.string.facebook_description));

		facebookClient.dialog(SettingsActivity.this, "feed", bundle,
				new Facebook.DialogListener() {
					@Override
					public void onFacebookError(FacebookError e) {
					}

					@Override
					public void onError(DialogError e) {
					}

					@Override
					public void onComplete(Bundle values) {
					}

					@Override
					public void onCancel() {
					}
				});
	}

	private void sendMail(String subject, String body) {
		final Intent i = new Intent(android.content.Intent.ACTION_SEND);
		// The message/rfc822 type narrows the chooser to mail apps. The recipient array is empty,
		// so the user fills in the address.
		i.setType("message/rfc822");
		i.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] {});
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, body);
		try {
			// If no app can handle the chooser, the exception is caught and a toast is shown
			// instead.
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (android.content.ActivityNotFoundException ex) {
			showToastMessage(getString(R.string.no_mail_clients));
		}
	}

	private void showToastMessage(String message) {
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(SettingsActivity.this,
				message, duration);
		toast.show();
	}

	private void setDialogAndCancelButton(final Dialog myDialog) {
		TextView cancelTextView = (TextView) myDialog
				.findViewById(R.id.menu_delete_cancelTextView);
		cancelTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();

			}
		});
		// The dialog fills the window, sits at the bottom and uses the menu animation. show()
		// comes after these settings so they apply when it opens.
		myDialog.getWindow().getAttributes().windowAnimations = R.style.MenuDialogAnimation;
		myDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		myDialog.getWindow().setGravity(Gravity.BOTTOM);
		myDialog.show();
	}

	public void resetApp(final View v) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.settings_reset_label);
		// The dialog is not cancelable, so it closes only through Yes or No. Yes sends the reset
		// with keepData false.
		alertDialogBuilder
				.setMessage(R.string.question_reset_app)
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								sendResetReq(false);
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int id) {
								// if this button is clicked, just close
								// the dialog box and do nothing
							}
						});

		// create alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void sendResetReq(final boolean keepData) {
		final Intent intent = new Intent(this, NetService.class);
		// The spinner appears before the service starts, and netHandler hides it when any reply
		// arrives.
		showLoadingSpinner();
		// keepData is passed in the request as the string "true" or "false".
		final ResetUserRequest req = new ResetUserRequest(
				preferences.getServiceID(),
				String.valueOf(preferences.getVersion()),
				preferences.getPhone(), preferences.getAuthGuid(),
				String.valueOf(keepData));
		intent.putExtra("request_data", req);
		intent.putExtra("request_type", "ResetUser");
		// The response class is given as a ResetUserStatus instance passed as a Parcelable, not as
		// a Class object.
		intent.putExtra("response_class", (Parcelable) ResetUserStatus.Error);
		intent.putExtra("resp_id", RESET);
		intent.putExtra("response_handler", netHandler);
		startService(intent);
	}

	private void showLoadingSpinner() {
		// Dismisses any earlier spinner first, so the field never loses track of one that is still
		// showing.
		hideLoadingSpinner();
		loadingDialog = new SpinnerPopUp(this);
		loadingDialog.show();
	}

	private void hideLoadingSpinner() {
		// Does nothing when no spinner has been created yet or it has already been dismissed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
}
