/*
 * Shows coupon locations on a Google map next to a coupon list, with a radio group switching
 * between the two views inside a parent MainActivity. The map is set up once the map fragment
 * yields a map: markers come from the shared module's locations, their snippets carry coupon
 * counts and, once the location client has a fix, a distance. Tapping an info window opens the
 * coupon detail fragment for a single coupon, or fills the nearby list for several. Detail
 * fragments are swapped in through the parent's fragment manager, and settings results can restart
 * the app from the splash screen.
 */
package ch.zvv.nachtzuschlag.maps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.activities.SettingsActivity;
import ch.zvv.nachtzuschlag.activities.SplashActivity;
import ch.zvv.nachtzuschlag.adapters.CouponsArrayAdapter;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.beans.CouponDistance;
import ch.zvv.nachtzuschlag.beans.Coupons;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.beans.Locations;
import ch.zvv.nachtzuschlag.fragments.TabCouponDetailsFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class NearbyMapActivity extends MainMapActivity implements
		GoogleMap.OnInfoWindowClickListener {

	/**
	 * Points at the live activity from the end of onCreate until onDestroy clears it, so other
	 * code can reach it statically.
	 */
	public static NearbyMapActivity instance;
	/**
	 * The list of current coupons, shown when the list tab is selected.
	 */
	public ListView currentCouponsList;
	/**
	 * Title of the location whose coupons fill the nearby list; the bottom panel restores it as
	 * the action bar title.
	 */
	public String locationName;
	/**
	 * Container of the map and the nearby list, hidden while the current coupons list is shown.
	 */
	public View nearbyContainer;
	/**
	 * Starts empty and is filled by onInfoWindowClick when a location has more than one coupon.
	 */
	public ListView nearbyCouponsList;

	/**
	 * Fixed camera target and zoom used each time setUpMap runs, including the redraw after the
	 * location client connects.
	 */
	private static final LatLng START_POINT = new LatLng(47.100045, 7.896423);
	private static final float START_ZOOM = 7.5f;
	/**
	 * Ascending upper limits of the distance buckets used by putDistanceToList; each bucket runs
	 * from the previous limit, or 0 for the first, up to its own limit.
	 */
	private int[] nearbyDistance = { 1180, 1200, 1250 };

	/**
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.nearby_map_activity);
		nearbyContainer = findViewById(R.id.nearby_container);

		// The map fragment has to exist before setUpMapIfNeeded asks it for a map, and the lists
		// must be found before the panel listener can toggle them.
		initializeMapFragment(icicle);
		setUpLocationClientIfNeeded();
		setUpMapIfNeeded();

		setUpBottomPanel();
		setUpNearbyList();
		setUpCurrentList();

		instance = this;
	}

	/**
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();

		// Disconnecting here means distance text and nearby sorting fall back to their no-fix
		// branches until the client connects again.
		if (locationClient != null) {
			locationClient.disconnect();
		}
	}

	/**
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	/**
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false consumes no key, so key events are left for other handlers such as the
		// parent activity.
		return false;
	}

	/**
	 * Switches between the coupon list and the map.
	 */
	private void setUpBottomPanel() {
		RadioGroup menuRadioGroup = (RadioGroup) findViewById(R.id.menuRadioGroup);
		menuRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.listButton:
							nearbyContainer.setVisibility(View.GONE);
							currentCouponsList.setVisibility(View.VISIBLE);
							((MainActivity) getParent()).getSupportActionBar()
									.setTitle(R.string.coupons);

							break;
						case R.id.mapButton:
							nearbyContainer.setVisibility(View.VISIBLE);
							currentCouponsList.setVisibility(View.GONE);
							// The nearby list being visible means a location's coupons are
							// showing, so its name is restored as the title instead of the generic
							// nearby caption.
							if (nearbyCouponsList.getVisibility() == View.VISIBLE) {
								((MainActivity) getParent())
										.getSupportActionBar().setTitle(
												locationName);
							} else {
								((MainActivity) getParent())
										.getSupportActionBar().setTitle(
												R.string.nearby);
							}
							break;
						default:
							break;
						}
					}
				});

	}

	private void setUpNearbyList() {
		nearbyCouponsList = (ListView) findViewById(R.id.nearbyCouponsList);
		List<Coupon> coupons = new ArrayList<Coupon>();
		// The empty list is a placeholder; onInfoWindowClick replaces the adapter's data through
		// setData.
		nearbyCouponsList.setAdapter(new CouponsArrayAdapter(this,
				R.layout.row_coupon, R.id.row_coupon_titleTextView, coupons,
				false));
		nearbyCouponsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// The row id is passed on as the coupon position within the tab coupons
						// filter.
						showDetailsFragment((int) id);
					}
				});
	}

	private void setUpCurrentList() {
		currentCouponsList = (ListView) findViewById(R.id.currentCouponsList);
		List<Coupon> coupons = MobileCouponModule.getInstance().getCoupons()
				.getCurrentList();
		currentCouponsList.setAdapter(new CouponsArrayAdapter(this,
				R.layout.row_coupon, R.id.row_coupon_titleTextView, coupons,
				false));
		currentCouponsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						showDetailsFragment((int) id);
					}
				});
	}

	/**
	 * Init MapFragment if not initialized yet
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (map == null) {
			// Try to obtain the map from the map fragment.
			map = mMapFragment.getMap();
			// Check if we were successful in obtaining the map.
			if (map != null) {
				setUpMap();
			}
		}
	}

	/**
	 * This is where we can add markers or lines, add listeners or move the
	 * camera.
	 * <p>
	 * This should only be called when we are sure that {@link #map} is
	 * not null.
	 */
	private void setUpMap() {
		// Zoom buttons are off and the camera is reset to the fixed start view before markers are
		// drawn.
		map.getUiSettings().setZoomControlsEnabled(false);

		map.moveCamera(CameraUpdateFactory.newLatLngZoom(START_POINT,
				START_ZOOM));

		Locations locations = MobileCouponModule.getInstance().getLocations();
		// Without loaded locations no markers are drawn, but the info window adapter and click
		// listener are still installed.
		if (locations != null) {
			drawLocations(locations.getList());
		}

		map.setInfoWindowAdapter(new CustomInfoAdapter());
		map.setOnInfoWindowClickListener(this);
	}

	@Override
	protected String getSnippet(int locationCouponsSize,
			LatLng locationLatLng, String title) {
		String snippet;
		String couponsCaption = getResources().getString(R.string.coupons);
		snippet = "";
		// One coupon shows its title, several show a count such as "3 coupons" using the coupons
		// string, and zero leaves the snippet empty; the distance text is appended in every case.
		if (locationCouponsSize == 1) {
			snippet = title;
		} else if (locationCouponsSize > 1) {
			snippet = String.format("%s %s", locationCouponsSize, couponsCaption);
		}
		return snippet + getDistanceText(locationLatLng);
	}

	private SortedMap<Integer, List<CouponDistance>> getNearbyCouponsByDistance() {
		List<Coupon> coupons = MobileCouponModule.getInstance().getCoupons()
				.getRawList();
		Locations locations = MobileCouponModule.getInstance().getLocations();

		SortedMap<Integer, List<CouponDistance>> result = new TreeMap<Integer, List<CouponDistance>>();
		// Without a connected client and a last location no distance can be measured, so an empty
		// map is returned.
		if (locationClient != null && locationClient.isConnected()
				&& locationClient.getLastLocation() != null) {
			List<String> couponLocationIds;
			Location location;
			float distance;
			for (Coupon coupon : coupons) {
				couponLocationIds = coupon.getLocationsIds();
				// A coupon with several valid locations yields one CouponDistance per location, so
				// it can land in the result more than once.
				for (String id : couponLocationIds) {
					location = locations.getLocationById(id);
					if (location != null && location.isValid()) {
						distance = getDistance(location.getLatLng());
						// the item will be inserted into the map by its distance
						CouponDistance couponDistance = new CouponDistance(coupon,
								distance);
						putDistanceToList(result, couponDistance);
					}
				}
			}

			// sort by the distance
			List<CouponDistance> list;
			// Keys come out of the TreeMap in ascending order, and each bucket's list is sorted by
			// distance inside it.
			Iterator<Integer> it = result.keySet().iterator();
			while (it.hasNext()) {
				int nearbyDistance = it.next().intValue();
				list = result.get(nearbyDistance);
				Collections.sort(list, new CouponDistanceComparator());
			}
			return result;
		} else {
			return result;
		}
	}

	final class CouponDistanceComparator implements
			Comparator<CouponDistance> {

		@Override
		public int compare(CouponDistance object1, CouponDistance object2) {
			// Orders smaller distances first; equal distances compare as 0, so the sort keeps their
			// list order.
			return object1.getDistance() < object2.getDistance() ? -1
					: (object1.getDistance() > object2.getDistance()) ? 1 : 0;
		}
	}

	/**
	 * Flattens the buckets into one list in ascending bucket order, keeping each bucket's order,
	 * and stores it as the module's nearby coupons.
	 */
	private void setNearbyCoupons(SortedMap<Integer, List<CouponDistance>> data) {
		List<Coupon> nearbyCoupons = new ArrayList<Coupon>();
		Iterator<Integer> it = data.keySet().iterator();
		while (it.hasNext()) {
			int nearbyDistance = it.next().intValue();
			List<CouponDistance> couponDistanceList = data.get(nearbyDistance);
			for (int i = 0; i < couponDistanceList.size(); i++) {
				nearbyCoupons.add(couponDistanceList.get(i).getCoupon());
			}
		}
		MobileCouponModule.getInstance().getCoupons()
				.setNearbyCoupons(nearbyCoupons);
	}

	/**
	 * Puts the coupon into every distance range it falls into.
	 * 
	 * @param map
	 * @param couponDistance
	 */
	private void putDistanceToList(SortedMap<Integer, List<CouponDistance>> map,
			CouponDistance couponDistance) {
		// Ranges share their end points, so a distance of exactly 1180 goes into both the 1180 and
		// the 1200 bucket. A distance of 1190 goes only into 1200, and anything above 1250 or
		// below 0 goes into no bucket.
		double distance = couponDistance.getDistance();

		for (int i = 0; i < nearbyDistance.length; i++) {
			int restrict = nearbyDistance[i];
			// The first range starts at 0 because there is no previous limit to compare with.
			if (i == 0) {
				if (0 <= distance && distance <= restrict) {
					List<CouponDistance> sublist = map.get(restrict);
					if (sublist == null) {
						List<CouponDistance> list = new ArrayList<CouponDistance>();
						list.add(couponDistance);
						map.put(restrict, list);
					} else {
						sublist.add(couponDistance);
					}
				}
			} else {
				if (nearbyDistance[i - 1] <= distance && distance <= restrict) {
					List<CouponDistance> sublist = map.get(restrict);
					if (sublist == null) {
						sublist = new ArrayList<CouponDistance>();
						sublist.add(couponDistance);
						map.put(restrict, sublist);
					} else {
						sublist.add(couponDistance);
					}
				}
			}
		}
	}

	private String getDistanceText(LatLng locationLatLng) {
		String s;
		if (locationClient != null && locationClient.isConnected()
				&& locationClient.getLastLocation() != null) {
			float distanceFloat = getDistance(locationLatLng);
			// A distance of exactly zero gives no text rather than " - 0 " followed by the unit.
			if (distanceFloat == 0) {
				s = "";
			} else {
				// The pattern keeps at most two decimals without padding, e.g. 3.456 becomes
				// "3.46" and 2.5 stays "2.5", giving " - 3.46" followed by the km string.
				String distance = new DecimalFormat("#.##").format(distanceFloat);
				s = String.format(" - %s %s", distance,
						getResources().getString(R.string.km));
			}
		} else {
			s = "";
		}
		return s;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The marker-to-location lookup is filled when markers are drawn; the location id then
		// selects the coupons shown for this marker.
		String locationId = markersLocationId.get(marker);
		MainActivity mainActivity = (MainActivity) getParent();
		Coupons coupons = MobileCouponModule.getInstance().getCoupons();
		List<Coupon> couponsList = coupons.getCouponsByLocationId(locationId);

		// With zero coupons neither branch runs and the click does nothing.
		if (couponsList.size() == 1) {
			TabCouponDetailsFragment tabCouponDetailsFragment = new TabCouponDetailsFragment();

			Bundle args = new Bundle();

			// Position 0 within the location filter selects the only coupon of this location.
			args.putInt("keyCouponPositionInListToShow", 0);
			args.putInt("couponsFileterType", Coupons.FILTER_BY_LOCATION);
			args.putString("filterItemById", locationId);

			// pass info into the fragment
			tabCouponDetailsFragment.setArguments(args);

			FragmentTransaction transaction = mainActivity
					.getSupportFragmentManager().beginTransaction();
			transaction
					.setCustomAnimations(R.anim.enter, R.anim.exit);
			// Replace whatever is in the fragment_container view with this
			// fragment
			transaction.replace(mainActivity.getCurrentFragmentId(), tabCouponDetailsFragment);

			mainActivity
					.setCurrentFragmentId(tabCouponDetailsFragment.getId());

			transaction.commit();

			mainActivity
					.addFragmentToStack(tabCouponDetailsFragment);
		} else if (couponsList.size() > 1) {
			// Several coupons are listed in place of the map, and hideNearbyList reverses this
			// view switch.
			CouponsArrayAdapter adapter = ((CouponsArrayAdapter) nearbyCouponsList
					.getAdapter());
			adapter.setData(couponsList);
			nearbyCouponsList.setVisibility(View.VISIBLE);
			findViewById(R.id.map).setVisibility(View.GONE);
			// The name is kept in locationName so the bottom panel can restore it as the title
			// after switching tabs.
			locationName = MobileCouponModule.getInstance().getLocations()
					.getLocationById(locationId).getName();
			((MainActivity) getParent()).getSupportActionBar().setTitle(
					locationName);
		}
	}

	/**
	 * Undoes the view switch made in onInfoWindowClick, bringing the map back.
	 */
	public void hideNearbyList() {
		nearbyCouponsList.setVisibility(View.GONE);
		findViewById(R.id.map).setVisibility(View.VISIBLE);
	}

	@Override
	protected int getMapFragmentId() {
		return R.id.map;
	}

	@Override
	protected void onMyLocationClientConnected(Bundle connectionHint) {
		// The marker-to-location lookup is cleared together with the map so that stale markers do
		// not resolve. Redrawing here lets the snippets pick up distances, which are only added
		// once a fix exists. Without a map there is nothing to redraw.
		if (map == null) {
			return;
		}
		map.clear();
		markersLocationId.clear();
		setUpMap();
	}

	/**
	 * Info window adapter for the map markers
	 */
	private class CustomInfoAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * A single view is inflated once and refilled for every marker, so only one info window's
		 * text is current at a time.
		 */
		private final View infoView;

		CustomInfoAdapter() {
			infoView = getLayoutInflater().inflate(R.layout.map_info_window, null);
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, infoView);
			return infoView;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			// Returning a non-null view here makes the maps library use it as the whole window, so
			// getInfoContents is not consulted.
			render(marker, infoView);
			return infoView;
		}

		private void render(Marker marker, View view) {

			((TextView) view.findViewById(R.id.title)).setText(marker.getTitle());
			((TextView) view.findViewById(R.id.snippet)).setText(marker
					.getSnippet());
		}
	}

	/**
	 * Shows the coupon at the given position of the tab coupons filter and saves that position in
	 * the preferences under the same filter. Unlike onInfoWindowClick, it goes through the static
	 * MainActivity instance rather than getParent.
	 */
	public void showDetailsFragment(int position) {
		Bundle args = new Bundle();
		args.putInt("keyCouponPositionInListToShow", position);
		args.putInt("couponsFileterType", Coupons.FILTER_TAB_COUPONS);
		TabCouponDetailsFragment fragment = new TabCouponDetailsFragment();
		fragment.setArguments(args);

		MobileCouponModule.getInstance().getPreferences()
				.saveCouponNumberToShow(Coupons.FILTER_TAB_COUPONS, position);

		FragmentTransaction transaction = MainActivity.instance.getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.enter, R.anim.exit);

		transaction = transaction.replace(MainActivity.instance.getCurrentFragmentId(), fragment, null);

		MainActivity.instance.setCurrentFragmentId(fragment.getId());

		transaction.commit();
		// The fragment is also pushed on the parent's own stack so that the parent's navigation
		// can return from it.
		MainActivity.instance.addFragmentToStack(fragment);
		MainActivity.instance.setCurrentFragmentId(fragment.getId());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case R.id.menuSettings:
			Intent intent = new Intent(this, SettingsActivity.class);
			// Started from the parent with request code 0; onActivityResult checks that code.
			getParent().startActivityForResult(intent, 0);
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Restarts the app when the settings were applied
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 together with result code 1 closes the parent and this activity and
		// starts again from the splash screen; any other result goes to the superclass.
		if (requestCode == 0 && resultCode == 1) {

			// kill everything
			getParent().finish();
			finish();

			startActivity(new Intent(this, SplashActivity.class));
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
