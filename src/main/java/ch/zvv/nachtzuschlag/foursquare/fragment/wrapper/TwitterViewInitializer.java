/*
 * Connects the twitter button to a share page opened in ShowWebviewActivity, with a prefilled
 * message naming the location plus a hashtag, after logging a Flurry event.
 */
package ch.zvv.nachtzuschlag.foursquare.fragment.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.ShowWebviewActivity;
import ch.zvv.nachtzuschlag.beans.Location;

import com.miravel.api.util.StringUtils;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class TwitterViewInitializer extends ViewInitializator implements
		View.OnClickListener {

	private Location location;

	/**
	 * Holds the same activity passed to the superclass, so this class reads its own field.
	 */
	private Activity activity;

	public TwitterViewInitializer(Activity activity, Location location) {
		super(activity);
		
		this.activity = activity;
		this.location = location;
	}

	@Override
	public void onClick(View v) {
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("location", this.location.getName());
		FlurryAgent.logEvent(String.format("Locations Tab: Location \u2013 Twitter message %s", ""), articleParams);
			
		this.location.getUrl();
		final String userLocation;
		// The external id is preferred, and the name is used only when the external id is empty.
		if(StringUtils.isEmpty(this.location.getExternalId())){
			userLocation = this.location.getName();
		}else{
			userLocation = this.location.getExternalId();
		}
		
		String message = this.activity.getString(R.string.twitter_post_i_am_here_msg);
		message = String.format(message + " '%s'", userLocation);
		String hashtag = this.activity.getString(R.string.twitter_hashtag);
		
	    String url = "http://twitter.com/share?text=" + message + "&hashtags=" + hashtag;
	    
	    // The assembled share address reaches the web view only through the "url" extra.
	    Intent intent = new Intent(this.activity, ShowWebviewActivity.class);
	    intent.putExtra("url", url);
	    
		this.activity.startActivity(intent);
	}

	@Override
	public void resetData() {

	}

	@Override
	public void init(View configView) {
		View button = configView.findViewById(R.id.twitter_button);
		button.setOnClickListener(this);
	}

}
