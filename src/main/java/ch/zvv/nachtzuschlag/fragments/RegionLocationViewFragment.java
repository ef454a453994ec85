/*
 * Binds the list held in the locations field to an adapter when the view is built. Tapping a row
 * puts that location's id into a new LocationViewFragment's arguments, swaps it into the container
 * this fragment occupies, and registers it with MainActivity. setLocations therefore has to run
 * before onCreateView for the rows to appear.
 */
package ch.zvv.nachtzuschlag.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.adapters.RegionLocationListAdapter;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.foursquare.fragment.LocationViewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the locations of one region. The list comes through setLocations, not the arguments, so a
 * recreated fragment shows an empty list. A row opens the location's venue screen.
 */
public class RegionLocationViewFragment extends DefaultSherlockFragment {

	/**
	 * Starts empty so onCreateView can build the adapter even when setLocations was never called.
	 */
	private List<Location> locations = new ArrayList<Location>();

	/**
	 * Only replaces the field; an adapter already built in onCreateView keeps the list it was
	 * given.
	 */
	public void setLocations(List<Location> locations) {
		this.locations = locations;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.region_location_view, container, false);

		final RegionLocationListAdapter adapter = new RegionLocationListAdapter(getActivity(), R.layout.region_location_item,
				locations);
		ListView listView = (ListView) view.findViewById(R.id.region_locations_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Location location = adapter.getItem(position);
				LocationViewFragment fragment = new LocationViewFragment();
				Bundle bundle = new Bundle();
				bundle.putString("locationID", location.getLocationId());
				fragment.setArguments(bundle);
				MainActivity mainActivity = ((MainActivity) getActivity());
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
				// getId() is this fragment's container id, so the venue screen takes the same
				// place in the layout.
				transaction.replace(getId(), fragment, null).commit();
				mainActivity.addFragmentToStack(fragment);
				mainActivity.setCurrentFragmentId(fragment.getId());
			}
		});
		return view;
	}
}
