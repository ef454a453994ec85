package ch.zvv.nachtzuschlag.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import ch.zvv.nachtzuschlag.DataLoader;
import ch.zvv.nachtzuschlag.MobileCouponApplication;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.utils.StaticResources;

import com.miravel.api.util.StringUtils;
import com.flurry.android.FlurryAgent;

/**
 * Activity that gets user Account information.
 */
public class AccountInformationActivity extends BaseAccountInformationActivity {
    /**
     * Initialization of this activity.
     * @param savedInstanceState Not used
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and title are set before super.onCreate, so the base class setup runs with
        // this layout already in place.
        setContentView(R.layout.account_info_activity);
        setTitle(R.string.account_info_title);

        super.onCreate(savedInstanceState);
        MobileCouponApplication.clearLogcat();

        // Fetch the app token in the background once an auth guid is stored.

        String guid = MobileCouponModule.getInstance().getPreferences().getAuthGuid();
        // The token fetch runs only when an auth guid is stored. A null or empty guid skips it,
        // and the rest of onCreate still runs.
        if(!StringUtils.isEmpty(guid)) {
            Log.e("ActivationActivity", "Call GetAppTokenAsyncTask");
            DataLoader.getTokenAsync(this);
        }
        if (MobileCouponModule.getInstance().getPreferences().isRegistrationCompleted()) {
            complete(null);
        }
        // This runs on every create, also after complete() above has finished the activity back to
        // the screen that opened it (from the settings), but not after it went to the main list. It
        // always passes allowSkip as true.
        if (!isFinishing() || getIntent().getBooleanExtra(MainActivity.CLOSE_WHEN_DONE, false)) {
            startPaymentActivity();
        }
    }

    private void startPaymentActivity() {
        Intent i = new Intent(this, AccountPaymentActivity.class);
        i.putExtra("allowSkip", true);
        startActivity(i);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Flags the activation as complete and backs to the main list, or, when opened with
     * MainActivity.CLOSE_WHEN_DONE (from the settings), back to the screen that opened it.
     *
     * @param v
     *            Not used
     */
    public void complete(View v) {
        FlurryAgent.logEvent("Account Settings: Save button clicked");

        MobileCouponModule.getInstance().getPreferences().setRegistrationCompleted();

        // Transit to the main list.
        if (!getIntent().getBooleanExtra(MainActivity.CLOSE_WHEN_DONE, false)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }
}
