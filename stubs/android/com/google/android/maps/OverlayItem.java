// Stand-in for the Google Maps v1 add-on's com.google.android.maps.OverlayItem (the add-on is served by
// no registry): a point with a title and a snippet.
package com.google.android.maps;

public class OverlayItem {

	protected final GeoPoint mPoint;
	protected final String mTitle;
	protected final String mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}
}
