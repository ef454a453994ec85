/*
 * Connects the facebook button in the configured view to a Facebook feed dialog that shares the
 * location's name and Facebook page link, after logging a Flurry event with the location name. The
 * constructor captures the resources and location that each click reads. init must run first so
 * that clicks reach onClick.
 */
package ch.zvv.nachtzuschlag.foursquare.fragment.wrapper;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.beans.Location;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class PostFacebookViewInitializator extends ViewInitializator implements
		View.OnClickListener {

	private Resources resources;

	private Location location;

	public PostFacebookViewInitializator(Activity activity, Location location) {
		super(activity);

		this.resources = activity.getResources();
		this.location = location;
	}

	@Override
	public void resetData() {

	}

	@Override
	public void init(final View configView) {
		View facebookButton = configView.findViewById(R.id.facebook_button);
		facebookButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("location", this.location.getName());
		// Formatting with an empty argument leaves the event name ending in "message " with a
		// trailing space.
		FlurryAgent.logEvent(String.format("Locations Tab: Location \u2013 Facebook message %s", ""), articleParams);
		
		// A new Facebook client is built on every click from the app id string resource.
		Facebook facebook = new Facebook(this.resources.getString(R.string.facebook_app_id));

		Bundle params = new Bundle();
		params.putString("name", this.location.getName());
		// The link is the Facebook base address with the location's Facebook id appended directly.
		params.putString("link", "https://www.facebook.com/"
				+ this.location.getFacebookId());
		// All four listener callbacks are empty, so completion, cancellation and errors of the
		// dialog lead to no further action.
		facebook.dialog(this.activity, "feed", params,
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
}
