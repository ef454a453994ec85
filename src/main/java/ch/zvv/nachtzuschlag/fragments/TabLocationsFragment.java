/*
 * Shows the user's places in three switchable views: a map with one marker per location, a list of
 * regions, and a favorites list. The region list comes from metadata regions joined with the
 * module's locations after the category filter. A single country gets a flat region list, and
 * several countries get an expandable country and region list. Map markers are drawn only once the
 * location client connects: onConnected clears the map and calls setUpMap, which calls
 * drawLocations, where each location's category logo is downloaded and drawn into its marker icon.
 * Static caches keep built marker options and a marker-to-ID lookup shared across instances. Taps
 * on regions, favorites or info windows swap in a new fragment through MainActivity.
 */
package ch.zvv.nachtzuschlag.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import ch.zvv.nachtzuschlag.MobileCouponApplication;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.adapters.PlaceListAdapter;
import ch.zvv.nachtzuschlag.adapters.RegionLocationListAdapter;
import ch.zvv.nachtzuschlag.adapters.RegionsAdapter;
import ch.zvv.nachtzuschlag.beans.Country;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.beans.Coupons;
import ch.zvv.nachtzuschlag.beans.LicenceHolder;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.beans.Locations;
import ch.zvv.nachtzuschlag.beans.Metadata;
import ch.zvv.nachtzuschlag.beans.Region;
import ch.zvv.nachtzuschlag.foursquare.LoginDialog;
import ch.zvv.nachtzuschlag.foursquare.fragment.LocationViewFragment;
import ch.zvv.nachtzuschlag.services.DownloadImageAsyncTask;
import ch.zvv.nachtzuschlag.utils.ImageSetter;
import ch.zvv.nachtzuschlag.utils.LocationFilter;

import com.miravel.api.util.StringUtils;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the location-client callbacks, the marker and info-window listeners and the
 * switcher's listener itself, so the fragment is passed as the handler in each registration.
 */
public class TabLocationsFragment extends DefaultSherlockFragment implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener, EventListener, RadioGroup.OnCheckedChangeListener {

    private View view;
    /**
     * Maps each region to its category-filtered locations. It is rebuilt by getCountries on every
     * view creation and holds only regions with at least one location, so isEmpty means nothing
     * passes the filter.
     */
    private HashMap<Region, List<Location>> locations;
    // Map view
    private MapView mapView = null;
    protected GoogleMap map = null;
    private List<GroundOverlay> groundOverlays = new ArrayList<GroundOverlay>();
    protected List<Marker> markers = new ArrayList<Marker>();
    private static final LatLng START_POINT = new LatLng(47.698995, 8.632584);
    private static final float START_ZOOM = 7.5f;
    private Bitmap mapIcon;
    protected LocationClient locationClient;
    /**
     * Static, so it is shared by all instances. It maps each marker on the current map to its
     * location ID for info-window clicks, and it is cleared whenever the map is cleared.
     */
    protected static Map<Marker, String> markersLocationId = new HashMap<Marker, String>();
    private static Map<String, LatLng> loadedLocations = new HashMap<String, LatLng>();
    /**
     * This list and locationMarkers run in parallel: the options at index i belong to the ID at
     * index i. Both must be appended together, because drawLocations finds options through indexOf
     * on the ID.
     */
    private static List<String> loadedLocationIds = new ArrayList<String>();
    private static List<MarkerOptions> locationMarkers = new ArrayList<MarkerOptions>();
    private Preferences preferences;

    /**
     * Extracts all available locations information categorized by regions and countries.
     * 
     * @return List of countries with region name and ID information.
     */
    private List<Country> getCountries() {
        // Reset on each call so regions from an earlier call do not linger.
        locations = new HashMap<Region, List<Location>>();
        MobileCouponModule module = MobileCouponModule.getInstance();
        Metadata metadata = module.getMetadata();
        // Falls back to the application-level metadata when the module has none.
        if (metadata == null) {
            metadata = MobileCouponApplication.getMetadata();
        }
        List<Country> countries = metadata.getRegions();
        List<Country> cloneCountries = new ArrayList<Country>();
        List<Region> cloneRegions = new ArrayList<Region>();
        for (Country country : countries) {
            cloneRegions = new ArrayList<Region>();
            for (Region region : country.getList()) {
                // Regions whose filtered list is null or empty are left out of both the map and
                // the result.
                List<Location> items = LocationFilter.filterByCategory(module.getLocations().get(region));
                if (items != null && !items.isEmpty()) {
                    locations.put(region, items);
                    cloneRegions.add(region);
                }
            }
            // A kept country is a new Country with the same id and name but only the kept regions,
            // so the metadata's own lists stay untouched. A country with no kept regions is
            // dropped. For example, regions A (3 locations) and B (0 after filtering) yield a
            // country holding only A.
            if (!cloneRegions.isEmpty()) {
                Country cloneCountry = new Country();
                cloneCountry.setId(country.getId());
                cloneCountry.setName(country.getName());
                cloneCountry.setList(cloneRegions);
                cloneCountries.add(cloneCountry);
            }
        }
        return cloneCountries;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FlurryAgent.logEvent("Navigation: Location Tab opened");
        preferences = MobileCouponModule.getInstance().getPreferences();
        view = inflater.inflate(R.layout.tab_locations, container, false);
        // Map view
        mapView = (MapView) view.findViewById(R.id.map);
        // The MapView needs its own lifecycle calls, and onCreate must reach it before getMap. Map
        // can still be null, which is why later uses are guarded.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();
        try {
            // Initializes the maps factories used later by CameraUpdateFactory and
            // BitmapDescriptorFactory. A failure is only logged.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (map != null) {
            map.getUiSettings().setMyLocationButtonEnabled(true);
        }

        // The login question appears only once, because showAlertDialog sets the preference as
        // soon as it shows it.
        showAlertDialog(!preferences.isFoursquareLoginDialogShown());

        // Connecting the client is what later draws the markers, through onConnected.
        setUpLocationClientIfNeeded();

        // Regions list
        List<Country> countries = getCountries();

        // Favorites list
        MobileCouponModule module = MobileCouponModule.getInstance();
        // Favorites come from LocationFilter.filtered with true, then the same category filter as
        // the region lists, then are sorted by name.
        List<Location> favoritesList = LocationFilter.filterByCategory(LocationFilter.filtered(module.getLocations().getList(), true));
        LocationFilter.orderByName(favoritesList);

        View switcherContainer = view.findViewById(R.id.tickets_switcher_container);

        RadioGroup switcher = (RadioGroup) view.findViewById(R.id.tickets_switcher);
        switcher.setOnCheckedChangeListener(this);

        RadioButton button = (RadioButton) view.findViewById(R.id.map_radio_btn);
        RadioButton listRadioButton = (RadioButton) view.findViewById(R.id.list_radio_btn);
        // The list view is the default. Because the group's listener is already set, checking this
        // button runs onCheckedChanged and shows the list container.
        listRadioButton.setChecked(true);

        // Internal for regions list
        final ExpandableListView expandableList = (ExpandableListView) view.findViewById(R.id.expandableList);
        final ListView simpleList = (ListView) view.findViewById(R.id.simpleList);

        // A single country skips the country grouping and shows its regions flat. Zero or several
        // countries use the expandable list.
        expandableList.setVisibility(countries.size() == 1 ? View.GONE : View.VISIBLE);
        simpleList.setVisibility(countries.size() == 1 ? View.VISIBLE : View.GONE);

        if (countries.size() == 1) {
            // One region logic
            final RegionsAdapter adapter = new RegionsAdapter(getActivity(), countries.get(0).getList());
            simpleList.setAdapter(adapter);
            simpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the tapped region's locations in a new fragment, using an empty list
                    // if the region has no entry, sorted by name. The new fragment replaces the
                    // one MainActivity reports as current, is pushed on its stack and becomes the
                    // current ID.
                    final Region region = adapter.getItem(position);
                    final RegionLocationViewFragment fragment = new RegionLocationViewFragment();
                    List<Location> list;
                    if (locations.containsKey(region)) {
                        list = locations.get(region);
                    } else {
                        list = new ArrayList<Location>();
                    }
                    LocationFilter.orderByName(list);
                    fragment.setLocations(list);
                    MainActivity mainActivity = ((MainActivity) getActivity());
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
                    transaction.replace(mainActivity.getCurrentFragmentId(), fragment, null).commit();
                    mainActivity.addFragmentToStack(fragment);
                    mainActivity.setCurrentFragmentId(fragment.getId());
                }
            });
        } else {
            // Few region logic
            final PlaceListAdapter adapter = new PlaceListAdapter(getActivity(), countries);
            expandableList.setAdapter(adapter);

            // setting onChildClickListener for clicking region list
            expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

                    // Same flow as the single-country case, plus an analytics event carrying the
                    // region name.
                    Region region = (Region) adapter.getChild(groupPosition, childPosition);
                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put("region", region.getName());
                    FlurryAgent.logEvent(String.format("Locations Tab: Region %s opened", ""), articleParams);
                    final RegionLocationViewFragment fragment = new RegionLocationViewFragment();
                    List<Location> list;
                    if (locations.containsKey(region)) {
                        list = locations.get(region);
                    } else {
                        list = new ArrayList<Location>();
                    }
                    LocationFilter.orderByName(list);
                    fragment.setLocations(list);
                    MainActivity mainActivity = ((MainActivity) getActivity());
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
                    transaction.replace(mainActivity.getCurrentFragmentId(), fragment, null).commit();
                    mainActivity.addFragmentToStack(fragment);
                    mainActivity.setCurrentFragmentId(fragment.getId());
                    return true;
                }
            });
        }

        // With no locations to list, the map is shown instead and the switcher is hidden.
        // onCheckedChanged is called directly with a null group, since only the ID is read.
        if (locations.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.no_locations), Toast.LENGTH_LONG).show();
            onCheckedChanged(null, R.id.map_radio_btn);
            switcherContainer.setVisibility(View.GONE);
        } else {
            switcherContainer.setVisibility(View.VISIBLE);
        }

        // Favorites List
        final RegionLocationListAdapter favoritesAdapter = new RegionLocationListAdapter(getActivity(), R.layout.region_location_item,
                favoritesList);

        ListView listView = (ListView) view.findViewById(R.id.favorites_list);
        listView.setAdapter(favoritesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Favorites open the location detail directly, passing its ID under the
                // "locationID" key. Unlike the region lists, this replaces the container of this
                // fragment's own ID.
                Location location = favoritesAdapter.getItem(position);
                LocationViewFragment fragment = new LocationViewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("locationID", location.getLocationId());
                fragment.setArguments(bundle);
                MainActivity mainActivity = ((MainActivity) getActivity());
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
                transaction.replace(getId(), fragment, null).commit();
                mainActivity.addFragmentToStack(fragment);
                mainActivity.setCurrentFragmentId(fragment.getId());
            }
        });

        MainActivity main = (MainActivity) getActivity();
        if (main != null) {
            main.updateMenuIcons();
            main.filterClicked = false;
        }

        return view;
    }

    /**
     * When showDialog is true, asks the login question with localized title, message and yes and
     * no labels; otherwise does nothing.
     */
    private void showAlertDialog(boolean showDialog) {
        if (showDialog) {
            LoginDialog loginDialog = new LoginDialog(getActivity());
            final String title = getString(R.string.foursquare_auth_dialog_title);
            final String msg = getString(R.string.foursquare_auth_dialog_msg);
            final String ok = getString(R.string.notifications_positive_answer);
            final String no = getString(R.string.notifications_negative_anser);
            loginDialog.showQuestion(title, msg, ok, no);
            preferences.setFoursquareLoginDialogShown(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained, so fields such as locationClient and locations survive
        // configuration changes, while view, mapView and map are reassigned in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Forwards state to the MapView as its lifecycle requires; this is skipped once the view
        // is destroyed and mapView is nulled.
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // When no region has locations, for example because the category filter removes them all,
        // the map and the marker lookup are emptied on each resume.
        if (locations.isEmpty()) {
            if (map != null) {
                map.clear();
            }
            if (groundOverlays != null) {
                groundOverlays.clear();
            }
            if (markersLocationId != null) {
                markersLocationId.clear();
            }
        }
        ((MainActivity) getActivity()).updateMenuIcons();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        // mapView is destroyed with the view and nulled, so later lifecycle methods skip it;
        // onCreateView builds a new one for the retained fragment.
        super.onDestroyView();
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        preferences = null;
        // Final teardown: disconnects the client, clears the map and the shared marker lookup, and
        // recycles the marker base bitmap, nulling it so the recycled bitmap is not reused.
        if (locationClient != null) {
            locationClient.disconnect();
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        if (map != null) {
            map.clear();
            map = null;
        }
        if (groundOverlays != null) {
            groundOverlays.clear();
        }
        if (markersLocationId != null) {
            markersLocationId.clear();
        }
        if (locations != null) {
            locations.clear();
        }
        if (mapIcon != null) {
            mapIcon.recycle();
            mapIcon = null;
        }
        System.gc();
        Runtime.getRuntime().gc();

    }

    /**
     * Runs from onConnected only when map is non-null. It moves the camera to the fixed start
     * point and zoom, draws every module location, and installs the info-window adapter and click
     * handler. The bundle is only used by the adapter to inflate its view.
     */
    private void setUpMap(Bundle savedInstanceState) {
        map.getUiSettings().setZoomControlsEnabled(false);
        // Updates the location and zoom of the MapView
        final CameraUpdate update = CameraUpdateFactory.newLatLngZoom(START_POINT, START_ZOOM);
        map.moveCamera(update);
        Locations locations = MobileCouponModule.getInstance().getLocations();
        if (locations != null) {
            drawLocations(locations.getList());
        }

        map.setInfoWindowAdapter(new CustomInfoAdapter(savedInstanceState));
        map.setOnInfoWindowClickListener(this);
    }

    /**
     * Builds a marker's info text. One coupon shows its title, several show the count and the
     * coupons label, and none shows nothing, followed by the distance suffix. For example, 3
     * coupons 2.5 km away give "3 <coupons> - 2.5 <km>". With 0 coupons, the dash is stripped from
     * the suffix.
     */
    protected String getSnippet(int locationCouponsSize, LatLng locationLatLng, String couponTitle) {

        String places = getResources().getString(R.string.coupons);
        String couponName = locationCouponsSize == 1 ? couponTitle : (locationCouponsSize > 1 ? String.format("%s %s",
                locationCouponsSize, places) : "");

        String suffix = locationCouponsSize == 0 ? getDistanceText(locationLatLng).replace("-", "")
                : getDistanceText(locationLatLng);

        return couponName + suffix;
    }

    /**
     * Empty unless the client is connected and has a last fix, and also empty when the distance is
     * exactly 0. Otherwise the distance is formatted with at most two decimals, so 3.14159 becomes
     * " - 3.14 <km>".
     */
    private String getDistanceText(LatLng locationLatLng) {

        String result = "";
        if (locationClient != null && locationClient.isConnected() && locationClient.getLastLocation() != null) {
            float distance = getDistance(locationLatLng);
            if (distance == 0) {
                result = "";
            } else {
                String distanceStr = new DecimalFormat("#.##").format(distance);
                result = String.format(" - %s %s", distanceStr, getResources().getString(R.string.km));

            }
        }
        return result;
    }

    /**
     * For each category-filtered location, finds its licence holder, its coupons and the image URL
     * of the holder's first category ID, and stores the current distance on the location.
     * Locations whose logo URL is empty get no marker.
     */
    protected void drawLocations(List<Location> locations) {
        locations = LocationFilter.filterByCategory(locations);
        // Decoded on each draw; getIcon uses it as both the marker background and the size
        // reference.
        mapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_icon_nearby_place);
        map.setMyLocationEnabled(true);
        Metadata metadata = MobileCouponModule.getInstance().getMetadata();
        Coupons coupons = MobileCouponModule.getInstance().getCoupons();
        for (final Location location : locations) {
            LicenceHolder licenceHolder = metadata.getLicenceHolderById(location.getLicenceHolderId());
            final List<Coupon> locationCoupons = coupons.getCouponsByLocationId(location.getLocationId());
            // The category IDs are a comma-separated string, and only the first is used, so "4,7"
            // takes category 4's image.
            String licenceHolderLogo = metadata.getCategoryImageUrlById(licenceHolder.getCategoryIds().split(",")[0]);
            location.setDistance(getDistance(location.getLatLng()));
            if (!StringUtils.isEmpty(licenceHolderLogo)) {
                // The first time an ID is seen, its logo is downloaded and the marker is built in
                // the callback; otherwise the options cached from that first build are reused.
                if (!loadedLocationIds.contains(location.getLocationId())) {
                    DownloadImageAsyncTask downloadImageAsyncTask = new DownloadImageAsyncTask(licenceHolderLogo);
                    ImageSetter setter = new ImageSetter() {

                        public void fromBitmap(Bitmap licenceHolderBitmap) {
                            // The callback runs later, so it rechecks that the fragment is still
                            // attached and that the category filter still leaves some locations.
                            // If not, no marker is added and the ID stays unrecorded, so a later
                            // draw downloads it again.
                            final boolean listFiltered = LocationFilter.filterByCategory(MobileCouponModule.getInstance().getLocations().getList()).isEmpty();
                            if (!isAdded() || listFiltered) {
                                return;
                            }
                            String snippet = getSnippet(locationCoupons.size(), location.getLatLng(), locationCoupons.size() > 0 ? locationCoupons.get(0).getTitle()
                                    : "Not available");
                            MarkerOptions options = new MarkerOptions().position(location.getLatLng()).title(location.getName()).snippet(snippet)
                                    .icon(getIcon(licenceHolderBitmap));
                            // Options and ID are appended together to keep the two static lists
                            // aligned.
                            locationMarkers.add(options);
                            Marker marker = map.addMarker(options);
                            markersLocationId.put(marker, location.getLocationId());
                            loadedLocationIds.add(location.getLocationId());
                        }
                    };
                    downloadImageAsyncTask.execute(new ImageSetter[] { setter });
                } else {
                    // Reuse the marker options built when the logo was first loaded
                    Marker marker = map.addMarker(locationMarkers.get(loadedLocationIds.indexOf(location.getLocationId())));
                    // The new marker is registered again, because onConnected clears the lookup
                    // along with the map.
                    markersLocationId.put(marker, location.getLocationId());
                }
            }
        }
        // Registering this fragment makes a marker tap open its info window, as onMarkerClick
        // does.
        map.setOnMarkerClickListener(this);
    }

    /**
     * With no logo, the default marker is used. Otherwise, a mutable copy of mapIcon gets the logo
     * scaled into a box inset 20% from each side, 15% from the top and 50% from the bottom. For
     * example, a 100x120 icon gives the box left 20, top 18, right 80, bottom 60. An
     * OutOfMemoryError while copying falls back to the default marker.
     */
    private BitmapDescriptor getIcon(Bitmap vendorLogoBitmap) {
        BitmapDescriptor icon;
        if (vendorLogoBitmap == null) {
            icon = BitmapDescriptorFactory.defaultMarker();
        } else {
            Bitmap markerImage = null;
            try {
                markerImage = Bitmap.createBitmap(mapIcon).copy(Bitmap.Config.ARGB_8888, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return BitmapDescriptorFactory.defaultMarker();
            }

            Canvas canvas = new Canvas(markerImage);
            canvas.drawBitmap(mapIcon, new Matrix(), null);
            // put logo here
            // draw bitmap onto canvas
            int markerWidth = mapIcon.getWidth();
            int markerHeight = mapIcon.getHeight();
            float widthFactor = 0.2f;
            float heightFactor = 0.15f;
            float heightFactor2 = 0.5f;
            float left = markerWidth * widthFactor;
            float top = markerHeight * heightFactor;
            float right = markerWidth - markerWidth * widthFactor;
            float bottom = markerHeight - markerHeight * heightFactor2;
            RectF rectF = new RectF(left, top, right, bottom);
            try {
                if (vendorLogoBitmap != null) {
                    canvas.drawBitmap(vendorLogoBitmap, null, rectF, null);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            icon = BitmapDescriptorFactory.fromBitmap(markerImage);
        }
        return icon;
    }

    /**
     * Gives the straight-line distance in kilometres from the device's last known position:
     * Location.distanceBetween yields metres, divided by 1000, so 2500 m gives 2.5. Returns 0
     * without a connected client or a fix.
     */
    protected float getDistance(LatLng locationLatLng) {
        float distance = 0;
        if (locationClient != null && locationClient.isConnected() && locationClient.getLastLocation() != null) {
            double latitude = locationClient.getLastLocation().getLatitude();
            double longitude = locationClient.getLastLocation().getLongitude();
            float[] results = new float[1];
            android.location.Location.distanceBetween(latitude, longitude, locationLatLng.latitude, locationLatLng.longitude, results);
            distance = results[0] / 1000;
        }
        return distance;
    }

    /**
     * Returning true consumes the tap, so the map's default handling does not run, and the info
     * window is shown explicitly instead.
     */
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        return true;
    }

    /**
     * Builds the client at most once per retained instance, with this fragment as both the
     * connection and the failure listener.
     */
    protected void setUpLocationClientIfNeeded() {
        if (locationClient == null) {
            locationClient = new LocationClient(getActivity(), this, this);
        }
        // The client is created once per instance but connect is called on every view creation.
        // A client still connected from an earlier view fills the new map at once.
        if (locationClient.isConnected()) {
            onConnected(null);
        }
        locationClient.connect();
    }

    /**
     * Redraws from scratch by clearing the markers and the shared marker lookup, then setting up
     * the map. It runs from the client callback and also directly from setUpLocationClientIfNeeded
     * with a null bundle.
     */
    public void onConnected(Bundle connectionHint) {
        if (map != null) {
            map.clear();
        }
        if (markersLocationId != null) {
            markersLocationId.clear();
        }

        if (map != null) {
            setUpMap(connectionHint);
        }
    }

    public void onDisconnected() {
    }

    /**
     * Failures are ignored; without a connection onConnected does not run, so no markers are drawn
     * for it.
     */
    public void onConnectionFailed(ConnectionResult result) {
    }

    /**
     * Reuses one inflated view for every marker, filling in the title and snippet on each call.
     * Because getInfoWindow returns a view, the map uses it for the whole window and does not
     * consult getInfoContents.
     */
    class CustomInfoAdapter implements GoogleMap.InfoWindowAdapter {

        private final View infoView;

        CustomInfoAdapter(Bundle savedInstanceState) {
            infoView = getLayoutInflater(savedInstanceState).inflate(R.layout.map_info_window, null);
        }

        public View getInfoContents(Marker marker) {
            render(marker, infoView);
            return infoView;
        }

        public View getInfoWindow(Marker marker) {
            render(marker, infoView);
            return infoView;
        }

        private void render(Marker marker, View view) {
            ((TextView) view.findViewById(R.id.title)).setText(marker.getTitle());
            ((TextView) view.findViewById(R.id.snippet)).setText(marker.getSnippet());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.map_radio_btn:
            view.findViewById(R.id.map_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.list_container).setVisibility(View.GONE);
            view.findViewById(R.id.favorites_list_container).setVisibility(View.GONE);
            FlurryAgent.logEvent("Locations Tab: Map opened");
            break;
        case R.id.list_radio_btn:
            view.findViewById(R.id.map_container).setVisibility(View.GONE);
            view.findViewById(R.id.list_container).setVisibility(View.VISIBLE);
            view.findViewById(R.id.favorites_list_container).setVisibility(View.GONE);
            FlurryAgent.logEvent("Locations Tab: List opened");
            break;
        case R.id.favorites_radio_btn:
            view.findViewById(R.id.map_container).setVisibility(View.GONE);
            view.findViewById(R.id.list_container).setVisibility(View.GONE);
            view.findViewById(R.id.favorites_list_container).setVisibility(View.VISIBLE);
            FlurryAgent.logEvent("Locations Tab: Favorites opened");
            break;
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Looks up the ID recorded when the marker was added and opens that location's detail,
        // replacing this fragment's own container as the favorites list does.
        String locationId = markersLocationId.get(marker);
        MobileCouponModule module = MobileCouponModule.getInstance();
        module.getLocations().getLocationById(locationId);

        LocationViewFragment fragment = new LocationViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("locationID", locationId);
        fragment.setArguments(bundle);
        MainActivity mainActivity = ((MainActivity) getActivity());
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
        transaction.replace(getId(), fragment, null).commit();
        mainActivity.addFragmentToStack(fragment);
        mainActivity.setCurrentFragmentId(fragment.getId());
    }

}
