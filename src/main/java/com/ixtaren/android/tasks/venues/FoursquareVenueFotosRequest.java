/*
 * GETs the venue URL plus /photos, and the inherited onPostExecute turns the reply into a success
 * or failure event.
 */
package com.ixtaren.android.tasks.venues;

import com.miravel.api.json.JsonHolder;

public class FoursquareVenueFotosRequest extends FoursquareVenueDetailsRequest {

	public FoursquareVenueFotosRequest(String venueID, String accessToken) {
		super(venueID, accessToken);
	}

	@Override
	protected JsonHolder doInBackground(Object... params) {
		return getConnection().getMethod(URL + venueID + "/photos");
	}

}
