/*
 * Map screen that shows the branches whose ids arrive in the launching intent, centred on the
 * nearest one. Setup runs in onCreate: the layout is inflated, the map fragment is found, the
 * location client starts connecting and the map is filled once. When locations exist, a sliding
 * panel lists the other branches. Choosing a row swaps it with the branch shown in the header,
 * moves the camera there and closes the panel. A route button hands the current position and the
 * branch chosen at setup to the Maps app. When the location client connects, distances of all
 * loaded locations are refreshed.
 */
package ch.zvv.nachtzuschlag.maps.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.adapters.LocationListAdapter;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.beans.Locations;
import ch.zvv.nachtzuschlag.controls.SlideAnimation;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class CouponMapActivity extends MainMapActivity {

    /**
     * Intent extra key for the action bar title.
     */
    public static final String TITLE = "title";
    /**
     * Intent extra key for the location ids handed to getLocationsByIds.
     */
    public static final String DATA = "data";
    /**
     * Camera zoom used for the first view on the nearest branch.
     */
    public static final int ZOOM = 14;

    /**
     * Whether the branch panel is expanded; flipped on every click of the toggle.
     */
    private boolean isOpen = false;

    private LinearLayout locationContainer;

    /**
     * Panel height in pixels; stays 200 unless more than one location is shown, when it is
     * measured from the rows.
     */
    private int defaultLocationsHeight = 200;
    /**
     * Slide animation length in milliseconds.
     */
    private long duration = 500;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The content view must be set first, because initializeMapFragment looks the map fragment
        // up in this layout.
        setContentView(R.layout.coupon_map_activity);
        initializeMapFragment(icicle);
        setUpLocationClientIfNeeded();
        setUpMapIfNeeded();
    }

    /**
     * When the map was already restored from saved state, setUpMap is skipped; it also does
     * nothing while the fragment has no map yet.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (map == null) {
            map = mMapFragment.getMap();
            if (map != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {

        // disable zoom control
        map.getUiSettings().setZoomControlsEnabled(false);

        map.getUiSettings().setMyLocationButtonEnabled(false);

        String locationIds = getIntent().getStringExtra(DATA);

        String title = getIntent().getStringExtra(TITLE);

        ((MainActivity)getParent()).getSupportActionBar().setTitle(title);

        List<Location> locationPoints = getLocationPoints(locationIds);

        drawLocations(locationPoints);
        int locationsCount = locationPoints.size();

        RelativeLayout mapHeaderLayout = (RelativeLayout)findViewById(R.id.mapHeaderLayout);
        // With no locations both the list panel and the header are removed and the camera is left
        // where it is.
        if (locationsCount > 0) {
            // Only reached with at least one point, so taking the first sorted entry cannot fail
            // on an empty list.
            Location nearestLocation = getNearestLocation(locationPoints);

            map.moveCamera(CameraUpdateFactory.newLatLngZoom(nearestLocation.getLatLng(), ZOOM));
            ListView locationsList = (ListView)findViewById(R.id.locationList);

            // The nearest branch becomes the adapter's current item, shown in the header layout
            // rather than as a list row.
            final LocationListAdapter adapter = new LocationListAdapter(this, R.layout.location_row,
                    locationPoints);
            adapter.setLocationInfoLayout(mapHeaderLayout);
            adapter.setCurrentLocation(nearestLocation);
            locationsList.setAdapter(adapter);

            locationContainer = (LinearLayout)findViewById(R.id.locationListContainer);

            final RelativeLayout toggleBranches = (RelativeLayout)findViewById(R.id.otherBranches);

            toggleBranches.setOnClickListener(new ButtonClickListener());

            locationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The tapped row becomes the header branch, and the previous header branch is
                    // put back into the list.
                    Location displayLocation = adapter.getItem(position);
                    adapter.addItem(adapter.getCurrentLocation());
                    adapter.setCurrentLocation(displayLocation);

                    LatLng point = displayLocation.getLatLng();

                    map.animateCamera(CameraUpdateFactory.newLatLng(point));

                    adapter.notifyDataSetChanged();

                    // close panel
                    toggleBranches.performClick();
                }
            });

            // The first row is measured with unbounded specs to get its natural height, e.g. rows
            // of 60 px and 5 branches give 60 * 3 + 15 = 195, and 2 branches give 60 * 2 + 15 =
            // 135.
            if (locationsCount > 1) {
                // calculate the height of the first position
                View listPosition = adapter.getView(0, null, locationsList);

                listPosition.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                int defaultRowHeight = listPosition.getMeasuredHeight();

                // show at most three rows
                if (locationsCount > 3) {
                    defaultLocationsHeight = defaultRowHeight * 3 + 15;
                } else {
                    defaultLocationsHeight = defaultRowHeight * locationsCount + 15;
                }
            }

            // A single branch has nothing else to list, so the whole list panel is taken out of
            // the layout.
            if (locationsCount == 1) {
                LinearLayout locationList = (LinearLayout)findViewById(R.id.locationListLayout);
                ((RelativeLayout)locationList.getParent()).removeView(locationList);
            }

            // The route destination is captured here, from the header branch as it is at setup
            // time.
            LatLng destLocation = adapter.getCurrentLocation().getLatLng();

            setPlanRouteListener(destLocation);

        } else {
            LinearLayout locationListLayout = (LinearLayout)findViewById(R.id.locationListLayout);
            RelativeLayout mapLayout = (RelativeLayout)locationListLayout.getParent();
            mapLayout.removeView(locationListLayout);
            mapLayout.removeView(mapHeaderLayout);

        }

        // Every marker's info window is drawn by CustomInfoAdapter.
        map.setInfoWindowAdapter(new CustomInfoAdapter());
    }

    /**
     * Route planning needs a connected client with a last known fix; otherwise only a toast tells
     * the user the position is unavailable.
     */
    private void setPlanRouteListener(final LatLng destLocation) {
        Button planRouteButton = (Button)findViewById(R.id.planRoute);
        final Activity activity = this;
        planRouteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = null;

                if (locationClient == null || !locationClient.isConnected()
                        || locationClient.getLastLocation() == null) {
                    Toast.makeText(activity, R.string.unavailable_user_location,
                            Toast.LENGTH_LONG).show();
                } else {
                    // Start and end are written as "latitude,longitude" pairs into the saddr and
                    // daddr query parameters.
                    String start = String.format("%s,%s", locationClient.getLastLocation().getLatitude(),
                            locationClient.getLastLocation().getLongitude());
                    String end = String
                            .format("%s,%s", destLocation.latitude, destLocation.longitude);
                    intent = new Intent(
                            android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?" + "saddr=" + start + "&daddr="
                                    + end));
                    // The intent names the Maps app's activity explicitly, so it does not go
                    // through the usual app chooser.
                    intent.setClassName("com.google.android.apps.maps",
                            "com.google.android.maps.MapsActivity");
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Precondition: the list is non-empty. The result is the first entry of getSortedByDistance.
     */
    private Location getNearestLocation(List<Location> locationPoints) {
        return MobileCouponModule.getInstance().getLocations().getSortedByDistance(locationPoints)
                .get(0);
    }

    /**
     * Returns an empty list when no locations are loaded, so setUpMap takes its no-locations
     * branch.
     */
    private List<Location> getLocationPoints(String locationIds) {
        Locations locations = MobileCouponModule.getInstance().getLocations();

        // Empty when no Locations are loaded.
        return locations == null ? new ArrayList<Location>() : locations.getLocationsByIds(locationIds);
    }

    @Override
    protected int getMapFragmentId() {
        return R.id.couponMap;
    }

    @Override
    protected String getSnippet(int locationCouponsSize, LatLng locationLatLng, String title) {
        return "";
    }

    @Override
    protected void onMyLocationClientConnected(Bundle connectionHint) {

        if (locationClient != null && locationClient.isConnected()
                && locationClient.getLastLocation() != null
                && MobileCouponModule.getInstance().getLocations() != null) {
            double myLat = locationClient.getLastLocation().getLatitude();
            double myLon = locationClient.getLastLocation().getLongitude();

            MobileCouponModule.getInstance().getLocations().setDistances(myLat, myLon);
        }
    }

    /**
     * One view is inflated once and reused for every marker; getInfoWindow returns it, so it
     * replaces the whole default info window.
     */
    private class CustomInfoAdapter implements GoogleMap.InfoWindowAdapter {

        private final View infoView;

        CustomInfoAdapter() {
            infoView = getLayoutInflater().inflate(R.layout.map_coupon_info_window, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            render(marker, infoView);
            return infoView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            render(marker, infoView);
            return infoView;
        }

        /**
         * Only the marker title is filled in.
         */
        private void render(Marker marker, View view) {
            TextView title = (TextView)view.findViewById(R.id.title);
            title.setText(marker.getTitle());

        }
    }

    /** Toggles the panel of the other branches when the button is clicked */
    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            ImageView image = (ImageView)v.findViewById(R.id.otherBranchesArrow);

            // Before closing, the container is pinned to the computed height so the animation
            // starts from it. Opening just switches the arrow.
            if (isOpen) {
                // arrange the height of the panel
                locationContainer.getLayoutParams().height = defaultLocationsHeight;
                image.setImageDrawable(getResources().getDrawable(R.drawable.icon_latch_arrow_close));

            } else {
                image.setImageDrawable(getResources().getDrawable(R.drawable.icon_latch_arrow_open));
            }

            // The first argument is the direction of this click, the opposite of the state before
            // it.
            SlideAnimation animation = new SlideAnimation(!isOpen, locationContainer,
                    defaultLocationsHeight);
            animation.setDuration(duration);
            locationContainer.startAnimation(animation);

            // The flag flips only after the animation has started, so isOpen reflects the state
            // the panel is moving to.
            isOpen = isOpen ? false : true;
        }
    }

}
