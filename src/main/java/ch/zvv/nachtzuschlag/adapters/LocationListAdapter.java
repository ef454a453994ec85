/*
 * Adapts a list of locations to rows showing name, address with city, and distance, and also fills
 * a separate header layout with the current location. setLocationInfoLayout must run before
 * setCurrentLocation, because the header is written into the text views it finds. Choosing a
 * current location removes it from the list, so it appears in the header and not as a row. The
 * list is held by reference, so addItem and setCurrentLocation change the caller's list, and only
 * setData notifies the view.
 */
package ch.zvv.nachtzuschlag.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.beans.Location;

import java.text.DecimalFormat;
import java.util.List;

public class LocationListAdapter extends ArrayAdapter<Location> {

    private List<Location> locations;
    private Location currentItem;

    /**
     * Header views set by setLocationInfoLayout; they are null until that method is called.
     */
    private TextView title;
    private TextView openHours;
    private TextView distance;

    public LocationListAdapter(Context context, int textViewResourceId, List<Location> locations) {
        // The list is kept in a field and not given to the superclass; the count and item lookups
        // are overridden to read it.
        super(context, textViewResourceId);
        this.locations = locations;
    }

    public void setLocationInfoLayout(RelativeLayout layout) {
        title = (TextView) layout.findViewById(R.id.locationTitle);
        openHours = (TextView) layout.findViewById(R.id.locationOpenHours);
        distance = (TextView) layout.findViewById(R.id.locationDistance);
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Location getItem(int position) {
        return locations.get(position);
    }

    @Override
    public int getPosition(Location item) {
        return locations.indexOf(item);
    }

    public void setData(List<Location> locations) {
        this.locations = locations;
        notifyDataSetChanged();
    }

    /**
     * Adds without notifyDataSetChanged, so the change shows only after the adapter is notified.
     */
    public void addItem(Location location) {
        locations.add(location);
    }

    public void setCurrentLocation(Location location) {
        // remove relies on Location.equals. A location that is not in the list leaves the list
        // unchanged but still becomes current.
        locations.remove(location);
        currentItem = location;
        fillLocationHeader(location);
    }

    public Location getCurrentLocation() {
        return currentItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Location location = locations.get(position);
        View row = convertView;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.location_row, null);
        }

        TextView locationName = (TextView) row.findViewById(R.id.locationName);
        TextView locationAddress = (TextView) row.findViewById(R.id.locationAddress);
        TextView distance = (TextView) row.findViewById(R.id.distanceTextView);

        locationName.setText(location.getName());
        // Example: address "Main 1" and city "Town" give "Main 1, Town".
        String address = String.format("%s, %s", location.getAddress1(), location.getCity());
        locationAddress.setText(address);
        // A distance of 0 counts as unknown and shows no text.
        distance.setText("");
        if (location.getDistance() != 0) {
            // The pattern #.## keeps at most two decimals and drops trailing zeros: 3.14159 gives
            // "3.14", and 2.0 gives "2".
            DecimalFormat df = new DecimalFormat("#.##");
            distance.setText(df.format(location.getDistance()));
        }

        return row;
    }

    private void fillLocationHeader(Location location) {

        String openHours = null;
        // Without opening hours, the header's hours text keeps its previous value, which may be
        // another location's hours.
        if (location.getOpeningHours() != null) {
            String openHoursStr = getContext().getResources().getString(R.string.open_hours);
            openHours = String.format("%s\n%s", openHoursStr, location.getOpeningHours());
            this.openHours.setText(openHours);
        }

        // Example: name "A", address "B", zip "1000" and city "C" give "A\nB\n1000 C". If zip or
        // city is null, the title has only two lines.
        String title = String.format("%s\n%s", location.getName(), location.getAddress1());
        if (location.getZip() != null && location.getCity() != null) {
            title += "\n" + String.format("%s %s", location.getZip(), location.getCity());
        }
        this.title.setText(title);

        // A zero distance leaves the header distance untouched. Otherwise the rounded value gets
        // the km string appended, so 1.5 becomes "1.5" followed by that suffix.
        if (location.getDistance() != 0) {
            DecimalFormat df = new DecimalFormat("#.##");
            this.distance.setText(df.format(location.getDistance()) + getContext().getResources().getString(R.string.km));
        }

    }

}
