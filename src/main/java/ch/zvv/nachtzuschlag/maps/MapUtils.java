/*
 * Static helpers that find the user's position and measure distances from it to given coordinates.
 * A position comes from the last known GPS fix, else from the last known network fix. Each fix
 * found this way is written to the module preferences, so getUserLocation can fall back to it when
 * neither provider has one. getDistance(Context, ...) builds on getUserLocation, and both list
 * helpers return null when that finds no position.
 */
package ch.zvv.nachtzuschlag.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.beans.LocationDistance;

import java.util.ArrayList;
import java.util.List;

public class MapUtils {

    /**
     * Returns a live fix when a provider has one, otherwise the fix stored last time, or null when
     * none was ever stored.
     */
    public static Location getUserLocation(Context con) {
        Location location = null;

        LocationManager locationManager = (LocationManager) con
                .getSystemService(Context.LOCATION_SERVICE);

        // GPS is asked first, so a network fix is used only while GPS has no last known location.
        if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            MobileCouponModule.getInstance().getPreferences().setLocation(location);
        } else if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            MobileCouponModule.getInstance().getPreferences().setLocation(location);
        } else if (MobileCouponModule.getInstance().getPreferences().getLocation() != null) {
            location = MobileCouponModule.getInstance().getPreferences().getLocation();
        }

        return location;
    }

    /**
     * Same provider order as getUserLocation but without the stored fallback: returns null when
     * neither GPS nor network has a last known fix. A fix that is found still replaces the stored
     * one.
     */
    public static Location getActualUserLocation(Context con) {
        Location location = null;

        LocationManager locationManager = (LocationManager) con
                .getSystemService(Context.LOCATION_SERVICE);

        if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            MobileCouponModule.getInstance().getPreferences().setLocation(location);
        } else if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            MobileCouponModule.getInstance().getPreferences().setLocation(location);
        }

        return location;
    }

    /**
     * Distance in kilometres from the user's best known position, or 0 when no position is known
     * at all.
     */
    public static double getDistance(Context con, double latitude, double longitude) {
        Location userLocation = getUserLocation(con);
        return getDistance(userLocation, latitude, longitude);
    }

    public static double getDistance(Location pLocationFrom, double latitude, double longitude) {

        // Returned when there is no start position or the calculation throws, so callers cannot
        // tell "unknown" from "same place".
        int distance = 0;
        try {
            if (pLocationFrom != null) {
                float[] results = {
                    0
                };
                // distanceBetween writes the distance in metres into results[0], which is why the
                // array needs at least one slot.
                Location.distanceBetween(pLocationFrom.getLatitude(), pLocationFrom.getLongitude(),
                        latitude, longitude, results);
                float resultInMeter = results[0];
                // Metres become kilometres, then the value is cut, not rounded, to two decimals:
                // 1234.5 m gives 1.2345 km, 123 after scaling by 100, then 1.23.
                double dist = resultInMeter / 1000f;
                // now truncate to 2 digits after comma
                int temp = (int)(100 * dist);
                return temp / 100.;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return distance;
    }

    public static LocationDistance getNearestLocation(Context c, List<String> pLocationsIds) {
        Location from = MapUtils.getUserLocation(c);

        LocationDistance ld = null;

        float distance = 0;
        ch.zvv.nachtzuschlag.beans.Location nearestLocation = null;
        if (from != null) {
            for (int i = 0; i < pLocationsIds.size(); i++) {

                ch.zvv.nachtzuschlag.beans.Location couponLocation = MobileCouponModule.getInstance()
                        .getLocations().getLocationById(pLocationsIds.get(i));

                if (couponLocation.isValid()) {
                }
            }
            ld = new LocationDistance(nearestLocation, distance);
        }
        return ld;
    }

    public static List<LocationDistance> getLocationDistances(Context c,
            List<ch.zvv.nachtzuschlag.beans.Location> pLocations) {
        List<LocationDistance> ll = new ArrayList<LocationDistance>();

        Location from = MapUtils.getUserLocation(c);

        // Without any user position the caller gets null rather than an empty list.
        if (from == null) {
            return null;
        }
        for (int i = 0; i < pLocations.size(); i++) {

            ch.zvv.nachtzuschlag.beans.Location location = pLocations.get(i);

            if (location.isValid()) {
            }
        }
        return ll;
    }

}
