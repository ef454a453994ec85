/*
 * Shows the venue screen for one location, found by the id in the fragment arguments. It logs the
 * opening with the location name, inflates the layout, and fills the title, URL and
 * public-transport text. It hides the tips/friends section when there is no Foursquare id and the
 * offers section when the location has no coupons. Eleven view initializers are held in the
 * fragment, rebuilt only when the Foursquare id changes, and re-run against each freshly inflated
 * view. resetFriends reaches the friends initializer by its fixed slot, and the check-in
 * initializer is given the auth and friends initializers.
 */
package ch.zvv.nachtzuschlag.foursquare.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.beans.Coupons;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.foursquare.fragment.wrapper.AuthViewInitializator;
import ch.zvv.nachtzuschlag.foursquare.fragment.wrapper.BringMeThereInitializator;
import ch.zvv.nachtzuschlag.foursquare.fragment.wrapper.CheckinViewWrapper;
import ch.zvv.nachtzuschlag.foursquare.fragment.wrapper.CouponsViewInitializator;
import ch.zvv.nachtzuschlag.foursquare.fragment.wrapper.FavoriteViewInitializator;
import ch.zvv.nachtzuschlag.foursquare.fragment.wrapper.FriendsViewInitializator;
import ch.zvv.nachtzuschlag.foursquare.fragment.wrapper.MoreLocationInfoViewInitializer;
import ch.zvv.nachtzuschlag.foursquare.fragment.wrapper.PhotoViewInitializator;
import ch.zvv.nachtzuschlag.foursquare.fragment.wrapper.PostFacebookViewInitializator;
import ch.zvv.nachtzuschlag.foursquare.fragment.wrapper.TipsViewInitializator;
import ch.zvv.nachtzuschlag.foursquare.fragment.wrapper.TwitterViewInitializer;
import ch.zvv.nachtzuschlag.foursquare.fragment.wrapper.ViewInitializator;

import com.miravel.api.event.common.handler.IEventHandler;
import com.miravel.api.util.StringUtils;
import com.actionbarsherlock.app.SherlockFragment;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationViewFragment extends SherlockFragment implements IEventHandler{
	public static final String LOCATION_ID = "locationID";

	//views
	private View view;
	/**
	 * Foursquare id the current initializers were built for; null covers both "not built yet" and
	 * a location without a Foursquare id.
	 */
	private String venueID;

	//init
	private ViewInitializator[] initializators;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		//init id
		String placeId = getArguments().getString(LOCATION_ID);
		MobileCouponModule module = MobileCouponModule.getInstance();

		Location place = module.getLocations().getLocationById(placeId);

		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("location", place.getName());
		FlurryAgent.logEvent(String.format("Locations Tab: Location %s opened", ""), articleParams);

		String id = place.getFoursquareId();
		//init views
		view = inflater.inflate(R.layout.foursquare_venue_screen, container, false);
		// Initializers are rebuilt only when the Foursquare id differs: id x then x again reuses
		// them, and x then y rebuilds them. A location with a null id rebuilds on every call,
		// because venueID stays null.
		if (venueID == null || !venueID.equals(id)) {//first initialization
			venueID = id;
			createInitializator(place, view);
		}
		// Runs on every call, for new and reused initializers alike, because the view was just
		// inflated anew and each initializer must bind to it.
		resetInitializator(view);

		if (venueID == null) {
			//clear place section for UX resources
			view.findViewById(R.id.tipsFriendsContainer).setVisibility(View.GONE);
		}
		if (module.getCoupons().getCouponsByLocationId(placeId).isEmpty()) {
			view.findViewById(R.id.currentOffersContainer).setVisibility(View.GONE);
		}

		TextView titlelabel = (TextView) view.findViewById(R.id.title);
		titlelabel.setText(place.getName());

		TextView urlPlace = (TextView) view.findViewById(R.id.placeUrl);
		urlPlace.setText(place.getUrl());

		final TextView publicTransportationInformation = (TextView) view.findViewById(R.id.publicTransportationInformation);
		String info = place.getPublicTransportationInfo();
		publicTransportationInformation.setText(replaceWithNewLineSeparators(info));

		return view;
	}

	public void resetInitializator(View view) {
		if (initializators != null) {
			for (ViewInitializator initializator : initializators) {
				initializator.init(view);
			}
		}
	}

	public void resetFriends() {
		// Needs createInitializator to have run first, or initializators is null; slot 2 must stay
		// the FriendsViewInitializator.
		initializators[2].resetData();//fixed index of FriendsViewInitializator
	}

	private void createInitializator(Location location, View view) {
		MobileCouponModule module = MobileCouponModule.getInstance();
		Coupons coupons = module.getCoupons();
		List<Coupon> couponsList = coupons.getCouponsByLocationId(location.getLocationId());

		// Order matters: slot 6 is built from slots 0 and 2, so both must exist before it.
		initializators = new ViewInitializator[11];
		initializators[0]=new AuthViewInitializator(getActivity());
		initializators[1]=new PhotoViewInitializator(getActivity(), venueID, location.getImageUrl());
		initializators[2]=new FriendsViewInitializator(getActivity(), venueID, view.findViewById(R.id.freunde_button), location);
		initializators[3]=new TipsViewInitializator(getActivity(), venueID, location);
		initializators[4]=new CouponsViewInitializator(getActivity(), couponsList);
		initializators[5]=new PostFacebookViewInitializator(getActivity(), location);
		initializators[6]=new CheckinViewWrapper(getActivity(), location, this, initializators[0], initializators[2]);
		initializators[7]=new TwitterViewInitializer(getActivity(), location);
		initializators[8]=new FavoriteViewInitializator(getActivity(), location);
		initializators[9]=new BringMeThereInitializator(getActivity(), location);
		initializators[10]=new MoreLocationInfoViewInitializer(getActivity(), location, venueID);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// turns literal "\n" sequences into real line separators
	private String replaceWithNewLineSeparators(String s) {
		if (!StringUtils.isEmpty(s)) {
			char[] array = s.toCharArray();
			StringBuilder sb = new StringBuilder();
			int start = 0;
			for (int i = 0; i < array.length; i++) {
				// The i < length - 1 check keeps array[i + 1] in range. For the four chars A,
				// backslash, n, B, at i = 1 the text A plus a line separator is appended and start
				// jumps to 3.
				if (i < array.length - 1 && array[i] == '\\' && array[i + 1] == 'n') {
					sb.append(s.substring(start, i)).append(System.getProperty("line.separator"));
					start = i + 2;
				}
			}
			// Appends the tail after the last match, B in the example; input that ends in a
			// backslash followed by n leaves start equal to the length and adds nothing.
			if (start < array.length) {
				sb.append(s.substring(start));
			}
			s = sb.toString();
			return s;
		}
		return s;
	}

}
