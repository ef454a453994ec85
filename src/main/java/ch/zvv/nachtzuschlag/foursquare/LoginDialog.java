/*
 * Asks the user to log in to Foursquare, but only while no access token is stored in the
 * application preferences. The positive button calls openDialog, which starts an AuthRequest with
 * this same object as its listener, so the result comes back to onAccessGrant or onError. A
 * granted token is logged as an event and saved, after which showQuestion shows nothing; the
 * cancel button only logs an event.
 */
package ch.zvv.nachtzuschlag.foursquare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import ch.zvv.nachtzuschlag.MobileCouponApplication;
import ch.zvv.nachtzuschlag.R;

import com.flurry.android.FlurryAgent;
import com.ixtaren.android.auth.AuthRequest;
import com.ixtaren.android.listeners.AccessTokenRequestListener;

public class LoginDialog implements DialogInterface.OnClickListener, AccessTokenRequestListener {

	private Activity activity;

	public LoginDialog(Activity activity) {
		this.activity = activity;
	}

	public void showQuestion(String title, String message,
							 String positiveMsg, String negativeMsg) {
		// Any stored token suppresses the dialog, and the check is made again on every call.
		if (MobileCouponApplication.getPreferences().getFoursquareAccessToken() == null) {

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity);

			// set title
			alertDialogBuilder.setTitle(title);

			// set dialog message
			alertDialogBuilder
					.setMessage(message)
					.setCancelable(false)
					.setPositiveButton(positiveMsg,
							this)
					.setNegativeButton(negativeMsg,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									FlurryAgent.logEvent("Locations Tab: Foursquare Login cancel");
								}
							});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		openDialog();
	}

	@Override
	public void onError(String s) {
		System.out.println();
	}

	@Override
	public void onAccessGrant(String accessToken) {
		FlurryAgent.logEvent("Locations Tab: Foursquare Login successful");
		MobileCouponApplication.getPreferences().setFoursquareAccessToken(accessToken);
	}

	public void openDialog() {
		// Only the constructor is called and the request is not kept; passing this as the listener
		// routes the outcome back to this object.
		new AuthRequest(activity, this, activity.getString(R.string.foursquare_getting_access_token));
	}
}
