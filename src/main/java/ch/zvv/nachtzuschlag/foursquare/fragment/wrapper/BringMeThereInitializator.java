/*
 * Wires a button that opens a bottom menu with two route choices and hands the chosen route to an
 * external timetable app through its URL scheme. init attaches the click listener, and each click
 * builds a new dialog. Each menu entry dismisses the dialog before calling goToLocation, with
 * either this location or the stored home address as the destination. If the app cannot be
 * started, the user is sent to its store page instead.
 */
package ch.zvv.nachtzuschlag.foursquare.fragment.wrapper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.beans.Location;

import com.flurry.android.FlurryAgent;

public class BringMeThereInitializator extends ViewInitializator implements View.OnClickListener {
	private View button;
	private Location location;
	
	public BringMeThereInitializator(Activity activity, Location location) {
		super(activity);
		this.location = location;
	}

	@Override
	public void onClick(View v) {
		showGoToLocationMenu();
	}

	@Override
	public void resetData() {
	}

	@Override
	public void init(View view) {
		button = view.findViewById(R.id.bring_me_there_btn);
		button.setOnClickListener(this);
	}
	
	private void showGoToLocationMenu() {
		final Dialog myDialog = new Dialog(activity, R.style.CustomTheme);
		myDialog.setContentView(R.layout.menu_share);
		// The share menu layout is reused, and its entries are relabelled as the two route
		// choices.
		TextView goThere = (TextView) myDialog.findViewById(R.id.menu_share_recommend_app_by_email);
		goThere.setText(R.string.go_to_here);
		goThere.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				Preferences pref = MobileCouponModule.getInstance().getPreferences();
				Log.d("debug","address: "+pref.getHome());
				
				goToLocation(location, false);
			}
		});
		TextView goFromHere = (TextView) myDialog.findViewById(R.id.menu_share_post_app_on_facebook);
		goFromHere.setText(R.string.go_from_here);
		goFromHere.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				// true makes the stored home address the destination instead of this location.
				goToLocation(location, true);
			}
		});
		setDialogAndCancelButton(myDialog);
	}
	private void setDialogAndCancelButton(final Dialog myDialog) {
		TextView cancelTextView = (TextView) myDialog.findViewById(R.id.menu_delete_cancelTextView);
		cancelTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});
		// The window fills the screen, sits at the bottom and uses the menu animation. show()
		// comes last so these settings are in place before the dialog appears.
		myDialog.getWindow().getAttributes().windowAnimations = R.style.MenuDialogAnimation;
		myDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		myDialog.getWindow().setGravity(Gravity.BOTTOM);
		myDialog.show();
	}
	
	/**
	 * @param endLocation destination used when goHome is false
	 * @param goHome  true => use the stored home address as destination
	 */
	private void goToLocation(Location endLocation, boolean goHome) {
		Preferences preferences = MobileCouponModule.getInstance().getPreferences();
		try {
			FlurryAgent.logEvent("Ticket Tab: Bring-Me-Home button clicked \u2013 move to ZVV Fahrplan App");
			String addrFormat = "zvvfahrplan://query?Z=%s&ZADR=1";
			
			// The home string is split at ";" and passed as the format's varargs, so only its
			// first part fills the single %s. For example, a home of "A;B" gives Z=A.
			String url = String.format(addrFormat, goHome ? preferences.getHome().split(";") : new String[]{endLocation.getAddress1()});
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(i);
			
		} catch (Exception ex) {
			FlurryAgent.logEvent("Ticket Tab: Bring-Me-Home button clicked \u2013 move to App Store");
			ex.printStackTrace();
			Intent playstore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.hafas.android.zvv&hl=de"));
			activity.startActivity(playstore);
			
		}
	}

}
