/*
 * Builds the "more" tab. It inflates its layout once and reuses it, sets the action bar title,
 * logs the visit to Flurry, and wires the recommend row to a bottom share dialog that offers email
 * or a Facebook feed post. Most open methods put a URL into a WebFragment, or create a map
 * fragment, and pass it to open. open swaps the fragment into this fragment's container and
 * records it in MainActivity's stack. openTimetable instead hands its URL to an external app
 * through an ACTION_VIEW intent.
 */
package ch.zvv.nachtzuschlag.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.beans.Coupons;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class TabMore extends DefaultSherlockFragment {

	/**
	 * Static reference to the tab that was created most recently; it is only assigned, in
	 * onCreateView.
	 */
	public static TabMore instance;

	// Data
	private View view;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		instance = this;
		// The view is kept across onCreateView calls so the tab keeps its state. On a later call
		// it is still attached to its old container, and adding a view that already has a parent
		// throws IllegalStateException, so it is detached first. The cast assumes that parent is a
		// FrameLayout.
		if (view == null) {
			view = inflater.inflate(R.layout.tab_more, container, false);
		} else {
			// Remove the cached view from its old parent.
			FrameLayout parent = (FrameLayout) view.getParent();
			parent.removeView(view);
		}

		// Set title
		((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.tab_more_label);

		// The event is logged and ended straight away, so it records the visit only, not a
		// duration.
		FlurryAgent.logEvent("Navigation: More Tab opened");
		FlurryAgent.endTimedEvent("Navigation: More Tab opened");

		// //////////////////////
		// Recommend App
		// //////////////////////
		RelativeLayout recommend = (RelativeLayout) view.findViewById(R.id.recommend_layout);
		// A tap on the recommend row logs an event and then opens the share dialog.
		recommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recommendApp();
			}
		});

		return view;
	}

	public void openContact() {
		FlurryAgent.logEvent("More: Contact opened");

		// The page address reaches WebFragment through its argument bundle under the key "URL".
		// The arguments are set before open commits the fragment.
		WebFragment fragment = new WebFragment();
		Bundle arguments = new Bundle();
		arguments.putString("URL", getString(R.string.contact_url));
		fragment.setArguments(arguments);
		open(fragment);
	}

	/**
	 * Unlike openContact and openTermsOfUse, this logs no Flurry event.
	 */
	public void openAbout() {
		WebFragment fragment = new WebFragment();
		Bundle arguments = new Bundle();
		arguments.putString("URL", getString(R.string.about_url));
		fragment.setArguments(arguments);
		open(fragment);
	}

	public void openTermsOfUse() {
		FlurryAgent.logEvent("More: Terms of Use opened");

		WebFragment fragment = new WebFragment();
		Bundle arguments = new Bundle();
		arguments.putString("URL", getString(R.string.terms_of_use_url));
		fragment.setArguments(arguments);
		open(fragment);
	}

	public void openPrivacyStatement() {
		WebFragment fragment = new WebFragment();
		Bundle arguments = new Bundle();
		arguments.putString("URL", getString(R.string.privacy_statement_url));
		fragment.setArguments(arguments);
		open(fragment);
	}

	public void openTimetable() {
		FlurryAgent.logEvent("More: Mobile Timetable opened");
		
		// The URL is not shown inside the app; it goes to whichever app handles ACTION_VIEW for
		// it.
		String url = getString(R.string.mobile_timetable_url);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Open Netplan Fragment, where you can view locations on a map
	 */
	public void openNetworkMap() {
		FlurryAgent.logEvent("More: Nightnetwork Plan opened");
		
		// Open MapFragment
		NightNetworkMapFragment frag = new NightNetworkMapFragment();
		open(frag);
	}
	
	
	/**
	 * Replaces this fragment with f. The replacement stack is tracked by MainActivity through
	 * addFragmentToStack, not by the FragmentManager back stack.
	 */
	public void open(Fragment f){
		// Load MainActivity so you can manipulate its layout
		MainActivity mainActivity = (MainActivity) getActivity();
		
		// Replace current fragment with selected
		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
		// Custom animations apply only to operations added after this call, so it must come before
		// replace.
		transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
		
		// getId() is the container ID of this fragment, so f takes this tab's place in the same
		// container.
		transaction.replace(getId(), f, null).commit();
		mainActivity.addFragmentToStack(f);
		mainActivity.setCurrentFragmentId(f.getId());
	}
	

	/**
	 * OPEN MENU: SHARE and RECOMMEND APP
	 * 
	 */
	public void showShareMenu() {

		// setContentView must run before the findViewById calls below; without a content view they
		// return null and setting the listeners fails.
		final Dialog myDialog = new Dialog(getActivity(), R.style.CustomTheme);

		myDialog.setContentView(R.layout.menu_share);

		// ***** Recommend app by email *****
		TextView recommendAppTextView = (TextView) myDialog.findViewById(R.id.menu_share_recommend_app_by_email);
		recommendAppTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed before the action starts, so it does not stay open
				// behind the chooser or the Facebook dialog.
				myDialog.dismiss();
				recommendAppByEmail();
			}
		});

		// ***** Recommend app by facebook *****
		TextView postAppOnFacebook = (TextView) myDialog.findViewById(R.id.menu_share_post_app_on_facebook);
		postAppOnFacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
				postFacebookWall();
			}
		});

		// Adds the cancel handler, puts the dialog full size at the bottom of the screen and shows
		// it. It relies on the content view set above.
		setDialogAndCancelButton(myDialog);

	}

	private void recommendAppByEmail() {

		FlurryAgent.logEvent("Settings: Recommend app – per E-Mail ");

		String subject = getResources().getString(R.string.email_subject_recommend_app);
		String body = getResources().getString(R.string.email_body_recommend_app);

		sendMail(subject, body);

	}

	private void postFacebookWall() {

		FlurryAgent.logEvent("Settings: Recommend app – per Facebook");

		// Define Facebook client
		Facebook fb = new Facebook(getResources().getString(R.string.facebook_app_id));

		MobileCouponModule base = MobileCouponModule.getInstance();

		Coupons coupons = base.getCoupons();

		// Only use first picture as the displayed picture
		List<Coupon> list = coupons.getCurrentList();
		Bundle params = new Bundle();
		params.putString("name", getResources().getString(R.string.facebook_name));
		if (list != null && list.size() > 0) {

			params.putString("picture", list.get(0).getImageUrl());
		}
		params.putString("caption", getResources().getString(R.string.facebook_caption));
		params.putString("description", getResources().getString(R.string.facebook_description));

		// All four callbacks are empty, so nothing follows the feed dialog, whatever its outcome.
		fb.dialog(getActivity(), "feed", params, new Facebook.DialogListener() {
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
		Intent i = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to apps that take email. The empty recipient
		// array leaves the address for the user to fill in.
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] {});
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, body);
		try {
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), R.string.no_mail_clients, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sets the dialog with the cancel button
	 * 
	 * @param myDialog
	 */
	private void setDialogAndCancelButton(final Dialog myDialog) {

		// ***** close/cancel label *****
		TextView cancelTextView = (TextView) myDialog.findViewById(R.id.menu_delete_cancelTextView);
		cancelTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
			}
		});

		// The window animation is set before show() so it plays on both opening and closing.
		myDialog.getWindow().getAttributes().windowAnimations = R.style.MenuDialogAnimation;
		myDialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		myDialog.getWindow().setGravity(Gravity.BOTTOM);

		myDialog.show();
	}

	private void recommendApp() {
		FlurryAgent.logEvent("Settings: Recommend app opened");

		showShareMenu();
	}
}
