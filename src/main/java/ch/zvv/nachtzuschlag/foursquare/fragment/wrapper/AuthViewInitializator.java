/*
 * Shows the powered-by-Foursquare view only while an access token is stored; otherwise the view is
 * INVISIBLE and still keeps its layout space.
 */
package ch.zvv.nachtzuschlag.foursquare.fragment.wrapper;

import android.app.Activity;
import android.view.View;

import ch.zvv.nachtzuschlag.R;

public class AuthViewInitializator extends ViewInitializator {
	private View innerView;
	public AuthViewInitializator(Activity activity) {
		super(activity);
	}

	@Override
	public void resetData() {
		// resetData can run before init has found the view, and then it does nothing.
		if (innerView!=null) {
			int visibility = (getFoursquareAccessToken() == null ? View.INVISIBLE : View.VISIBLE);
			innerView.setVisibility(visibility);
		}
	}

	@Override
	public void init(View view) {
		innerView =view.findViewById(R.id.powered_by_foursquare);
		int visibility = (getFoursquareAccessToken() == null ? View.INVISIBLE : View.VISIBLE);
		innerView.setVisibility(visibility);
	}

}
