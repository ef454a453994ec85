/*
 * Displays the night network map layout and sets the action bar title; the hosting activity must
 * be a MainActivity, otherwise the cast fails.
 */
package ch.zvv.nachtzuschlag.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;

public class NightNetworkMapFragment extends DefaultSherlockFragment
{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View parentView = inflater.inflate(R.layout.night_network_map, container, false);

		((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.night_network_map);

		return parentView;
	}
}
