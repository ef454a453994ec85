/*
 * Runs the startup screen. On its first onStart it initializes the shared MobileCouponModule,
 * starts parsing stored data, then either upgrades the login token or loads data, and sets up push
 * notifications. Each public start method clears the module's splash-started flag, opens the next
 * screen and finishes this one. startMainActivity keeps the splash visible for at least two
 * seconds by delaying with a Timer. If the licence is not yet accepted, the terms page replaces
 * the logo on this screen, and the action bar's accept item continues to activation.
 */
package ch.zvv.nachtzuschlag.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import ch.zvv.nachtzuschlag.MobileCouponApplication;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.services.GetAppTokenAsyncTask;
import ch.zvv.nachtzuschlag.services.SetAPIDAsyncTask;
import ch.zvv.nachtzuschlag.utils.StaticResources;

import com.miravel.api.util.StringUtils;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.urbanairship.push.PushManager;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends SherlockActivity {

	/**
	 * Minimum splash display time in milliseconds, used by startMainActivity.
	 */
	public static final Long TWO_SECOND = 2000L;

	/** true if the currents activity is this one and is active */
	private static boolean active = false;

	/**
	 * just created
	 */
	private boolean justCreated;
	
	/**
	 * Time the splash was last started; startMainActivity measures its two-second minimum from
	 * this value.
	 */
	private long startTime;
	
	private volatile boolean paymentChooserActive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);
		getSupportActionBar().hide();
		// Makes the next onStart run the one-time startup sequence.
		justCreated = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MobileCouponApplication.writeLogcat("SplashActivity");
	}

	/**
	 * Shows a dialog only when the module, its preferences and a non-empty reminder text all
	 * exist. An empty stored title falls back to the push notification title string. Pressing OK
	 * clears the stored reminder through the preferences.
	 */
	public void showReminderNotification() {
		MobileCouponModule mob = MobileCouponModule.getInstance();
		if (mob != null) {
			final Preferences prefs = mob.getPreferences();
			if (prefs != null) {
				String text = prefs.getReminderNotificationText();
				if (!StringUtils.isEmpty(text)) {
					String title = prefs.getReminderNotificationTitle();
					if (StringUtils.isEmpty(title)) {
						title = getString(R.string.push_notification_title);
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(title).setMessage(text)
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									prefs.clearReminderNotification();
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		}
	}

	/**
	 * The flag is static, so it reflects whichever instance last ran onStart or onStop.
	 */
	public static boolean isActive() {
		return active;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Guarded so that a restart after onStop does not re-run initialization, data loading or
		// push setup; the flag is cleared at the end of the block.
		if (justCreated) {
			MobileCouponModule.getInstance().setSplashActivityStarted(true);

			// init
			MobileCouponModule.getInstance().init(this);

			// parse metadata and coupons data
			MobileCouponModule.getInstance().parseDataAsyncTask();

			// login
			Preferences prefs = MobileCouponModule.getInstance().getPreferences();
			// The token upgrade runs only for a user with a stored phone and auth GUID whose
			// preferences are not yet marked updated. Every other case, including one with no
			// phone stored, loads data directly.
			if (!StringUtils.isEmpty(prefs.getPhone()) && !prefs.getUpdated() && !StringUtils.isEmpty(prefs.getAuthGuid())) {
				new GetAppTokenAsyncTask().updateToNewVersion(this);
			} else {
				MobileCouponModule.getInstance().loadData();
			}
			
			setUpPushNotifications();
			
			this.startTime = System.currentTimeMillis();
			justCreated = false;
		}
		
		FlurryAgent.onStartSession(this, StaticResources.FLURRY_API_KEY);
		FlurryAgent.logEvent("Start Session");

		active = true;

		// Reset on every start, not only the first, so the two-second minimum counts from the
		// latest return to this screen.
		startTime = System.currentTimeMillis();
	}

	@Override
	public void onStop() {
		super.onStop();
		active = false;
		
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Shows the server data error as a long toast and closes the splash.
	 */
	public void dataLoadFailed() {
		String errorMsg = getResources().getString(R.string.server_data_error);
		Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConf) {
		super.onConfigurationChanged(newConf);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobileCouponApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobileCouponApplication.activityPaused();
	}
	
	public void startMainActivity() {
		// show splash screen at least 2 seconds:
		long timeLeft = TWO_SECOND - (System.currentTimeMillis() - startTime);
		if (timeLeft > 0) {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// A one-shot task. Cancelling ends the timer's thread, and showMainActivity
					// runs on that thread, unless the splash was left (back) meanwhile.
					timer.cancel();
					if (!isFinishing()) {
						showMainActivity();
					}
				}
				
			}, timeLeft);
		} else {
			showMainActivity();
		}
	}

	/**
	 * Clears the module's splash-started flag before opening MainActivity, then finishes so that
	 * back does not return to the splash.
	 */
	private void showMainActivity() {
		MobileCouponModule.getInstance().setSplashActivityStarted(false);
		// everything is ok, open the mainActivity
		Intent mainActivity = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(mainActivity);
		finish();
	}
	
	private void setUpPushNotifications(){
		// Any exception during push setup is printed and swallowed, so it cannot stop startup.
		try{
			// enable push notifications
			if(MobileCouponModule.getInstance().getPreferences().isAutomaticNotifications())
			{
				PushManager.enablePush();
		
				String apid = PushManager.shared().getAPID();            
	
				// The APID is sent through SetAPIDAsyncTask only once PushManager reports one; a
				// null APID skips the send.
				if(apid!=null){
					Log.e("My Application onCreate - App APID: ", apid);
					new SetAPIDAsyncTask().execute();
				}
			}
			else{
				PushManager.disablePush();
			}			
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Home or back tears down the module before the default key handling runs, which for back
		// finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_HOME) || (keyCode == KeyEvent.KEYCODE_BACK)) {
			MobileCouponModule.getInstance().destroy();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void startActivationActivity() {
		Preferences preferences = MobileCouponModule.getInstance().getPreferences();
		// Without accepted licence terms, this screen shows the terms page instead of moving on;
		// acceptance then comes from the menu item handled in onOptionsItemSelected.
		boolean acceptLicence = preferences.isLicenceAccepted();
		if (!acceptLicence) {
			showAcceptLicenceWebPage(getString(R.string.terms_of_use_url));
		} else {
			MobileCouponModule.getInstance().setSplashActivityStarted(false);
			Intent activationActivityIntent = new Intent(this, ActivationActivity.class);
			startActivity(activationActivityIntent);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.splash, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Handle presses on the action bar items
		switch (menuItem.getItemId()) {
		// Accepting the terms stores the acceptance, clears the splash-started flag and opens
		// activation. finish() only marks the activity to close, so the steps after it still run.
		case R.id.menu_accept_terms:
			Preferences preferences = MobileCouponModule.getInstance().getPreferences();
			finish();
			preferences.setLicenceAccepted();
			MobileCouponModule.getInstance().setSplashActivityStarted(false);
			Intent activationActivityIntent = new Intent(this, ActivationActivity.class);
			startActivity(activationActivityIntent);
			break;
		default:
			// do nothing
		}
		return true;
	}

	public void startAccountInformationActivity() {
		MobileCouponModule.getInstance().setSplashActivityStarted(false);
		Intent intent = new Intent(getBaseContext(), AccountInformationActivity.class);
		// The extras tell AccountInformationActivity that the account is activated but no data was
		// found.
		intent.putExtra("activated", true);
		intent.putExtra("data_found", false);
		startActivity(intent);
		finish();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showAcceptLicenceWebPage(final String url) {
		// Posted to the UI thread so that callers on other threads can trigger it. The action bar
		// is shown so the accept item can be reached, and the terms WebView replaces the logo.
		runOnUiThread(new Runnable() {
			public void run() {
				getSupportActionBar().show();
				ImageView splash = (ImageView) findViewById(R.id.couponLogoImage);
				WebView terms = (WebView) findViewById(R.id.terms_of_use);
				splash.setVisibility(View.GONE);
				terms.setVisibility(View.VISIBLE);
				terms.getSettings().setJavaScriptEnabled(true);
				terms.loadUrl(url);
			}
		});
	}
}
