// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment (the old SDK with
// getMap() is served nowhere). A support-library fragment, declarable in layouts, showing a stand-in
// MapView; getMap() answers its map once the view exists, else null.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(inflater.getContext());
		return mapView;
	}

	public GoogleMap getMap() {
		return mapView == null ? null : mapView.getMap();
	}
}
