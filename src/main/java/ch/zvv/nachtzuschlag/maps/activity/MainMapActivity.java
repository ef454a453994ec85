/*
 * Base map screen shared by subclasses, which supply the fragment id, the marker snippet text and
 * what happens when the location client connects. A subclass calls initializeMapFragment, then
 * setUpLocationClientIfNeeded, then drawLocations once the map exists. drawLocations adds one
 * marker per location that has a known licence holder and at least one coupon. Each such marker
 * gets an icon with the vendor logo drawn onto it and is recorded against its location id.
 * Distances are taken from the location client's last fix and are 0 when it has none.
 */
package ch.zvv.nachtzuschlag.maps.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.beans.Coupons;
import ch.zvv.nachtzuschlag.beans.LicenceHolder;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.beans.Metadata;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MainMapActivity extends FragmentActivity implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, GoogleMap.OnMarkerClickListener {

    protected GoogleMap map;

    protected SupportMapFragment mMapFragment;

    protected LocationClient locationClient;

    /**
     * Filled by drawLocations: each added marker maps to the id of the location it shows.
     */
    protected Map<Marker, String> markersLocationId = new HashMap<Marker, String>();

    private Bitmap mapIcon;

    protected abstract int getMapFragmentId();

    protected abstract void onMyLocationClientConnected(Bundle connectionHint);

    protected abstract String getSnippet(int locationCouponsSize, LatLng locationLatLng,
            String locationName);

    /**
     * Requires map to be non-null. It also loads mapIcon, which getIcon draws on.
     */
    protected void drawLocations(List<Location> locations) {

        mapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_icon_nearby_place);

        map.setMyLocationEnabled(true);

        Metadata metadata = MobileCouponModule.getInstance().getMetadata();

        Coupons coupons = MobileCouponModule.getInstance().getCoupons();

        for (Location location : locations) {
            LicenceHolder licence = metadata.getLicenceHolderById(location.getLicenceHolderId());

            // Locations with an unknown licence holder, or without coupons, get no marker and no
            // distance update.
            if (licence != null) {
                List<Coupon> locationCoupons = coupons.getCouponsByLocationId(location
                        .getLocationId());

                if (!locationCoupons.isEmpty()) {
                    // Stores the distance in kilometres on the location, 0 when the client has no
                    // fix yet.
                    location.setDistance(getDistance(location.getLatLng()));
                    // The subclass gets the coupon count and the first coupon's title to build the
                    // marker snippet.
                    String snippet = getSnippet(locationCoupons.size(), location.getLatLng(),
                            locationCoupons.get(0).getTitle());
                    Marker marker = map.addMarker(new MarkerOptions().position(location.getLatLng())
                            .title(location.getName()).snippet(snippet)
                            .icon(getIcon(licence.getLogo())));

                    markersLocationId.put(marker, location.getLocationId());
                }
            }
        }

        map.setOnMarkerClickListener(this);
    }

    /**
     * Composes the marker icon: a mutable ARGB_8888 copy of mapIcon is made, because a Canvas can
     * only draw into a mutable bitmap. If memory runs out, the default marker is returned instead.
     */
    private BitmapDescriptor getIcon(String vendorLogoUrl) {

        Bitmap vendorLogoBitmap = MobileCouponModule.getInstance().getImageLoader()
                .getBitmap(vendorLogoUrl);
        Matrix matrix = new Matrix();

        Bitmap bitmapCanvas = null;

        try {
            bitmapCanvas = Bitmap.createBitmap(mapIcon);
            bitmapCanvas = bitmapCanvas.copy(Bitmap.Config.ARGB_8888, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return BitmapDescriptorFactory.defaultMarker();
        }

        Canvas comboImageCanvas = new Canvas(bitmapCanvas);
        comboImageCanvas.drawBitmap(mapIcon, matrix, null);

        int mapIconWidth = mapIcon.getWidth();
        int mapIconHeight = mapIcon.getHeight();

        // Area of the marker icon the vendor logo is drawn into
        float logoOffsetLeft = mapIconWidth * 0.35f;
        // The logo box spans 35% to 65% of the width and 15% to 50% of the height: a 100 x 120
        // icon gives the rectangle (35, 18, 65, 60).
        float logoOffsetTop = mapIconHeight * 0.15f;
        float logoOffsetRight = mapIconWidth - mapIconWidth * 0.35f;
        float logoOffsetBottom = mapIconHeight - mapIconHeight * 0.50f;

        RectF rectf = new RectF(logoOffsetLeft, logoOffsetTop, logoOffsetRight, logoOffsetBottom);

        try {
            // The logo is scaled into that box. When it is not available, the exception is caught
            // and the plain icon is used.
            comboImageCanvas.drawBitmap(vendorLogoBitmap, null, rectf, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return BitmapDescriptorFactory.fromBitmap(bitmapCanvas);
    }

    /**
     * Looks the map fragment up by the subclass's id. On a fresh start the fragment is kept across
     * configuration changes. On a restore, its existing map is reused, so setup code that checks
     * for a null map skips itself.
     */
    protected void initializeMapFragment(Bundle icicle) {
        mMapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(
                getMapFragmentId());

        if (icicle == null) {
            mMapFragment.setRetainInstance(true);
        } else {
            map = mMapFragment.getMap();
        }
    }

    /**
     * Distance in kilometres from the client's last fix, e.g. 2500 m gives 2.5. It is 0 when the
     * client is missing, disconnected or has no fix.
     */
    protected float getDistance(LatLng locationLatLng) {
        float myDistance = 0;
        if (locationClient != null && locationClient.isConnected()
                && locationClient.getLastLocation() != null) {
            double myLat = locationClient.getLastLocation().getLatitude();
            double myLon = locationClient.getLastLocation().getLongitude();

            float[] results = new float[1];

            android.location.Location.distanceBetween(myLat, myLon, locationLatLng.latitude,
                    locationLatLng.longitude, results);
            myDistance = results[0] / 1000f;
        }
        return myDistance;
    }

    /**
     * Returning true consumes the click, so the map does not run its default reaction; the info
     * window is opened explicitly instead.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        marker.showInfoWindow();

        return true;
    }

    /**
     * The client is created once with the application context, but connect is called every time.
     * The outcome arrives in onConnected, which passes it to the subclass hook.
     */
    protected void setUpLocationClientIfNeeded() {
        if (locationClient == null) {
            locationClient = new LocationClient(getApplicationContext(), this, // ConnectionCallbacks
                    this); // OnConnectionFailedListener
        }
        locationClient.connect();
    }

    @Override
    public void onConnected(Bundle hint) {
        onMyLocationClientConnected(hint);
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }
}
