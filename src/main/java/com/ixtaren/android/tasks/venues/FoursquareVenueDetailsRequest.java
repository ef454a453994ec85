/*
 * Fetches one venue's details with a GET on URL plus the venue ID. The JSON reply becomes a
 * REQUEST_SUCCESS event carrying the response node when meta.code is 200, or a REQUEST_FAILED
 * event carrying meta.errorDetail otherwise. Subclasses reuse venueID and this result handling.
 */
package com.ixtaren.android.tasks.venues;

import com.miravel.api.event.Event;
import com.miravel.api.event.EventType;
import com.miravel.api.event.common.ArgParameter;
import com.miravel.api.event.common.ArgParameterType;
import com.miravel.api.json.JsonHolder;
import com.ixtaren.android.BaseAsyncProvider;

public class FoursquareVenueDetailsRequest extends BaseAsyncProvider {

	public static final String URL = "https://api.ixtaren.com/v2/venues/";

	protected String venueID;

	public FoursquareVenueDetailsRequest(String venueID, String accessToken) {
		super(accessToken);
		this.venueID = venueID;
	}

	@Override
	protected JsonHolder doInBackground(Object... params) {
		return getConnection().getMethod(URL + venueID);
	}

	@Override
	protected void onPostExecute(JsonHolder result) {
		// A null result fires no event, but super.onPostExecute still runs.
		if (result != null) {
			if (result.child("meta.code").value().asInteger() == 200) {
				fireEvent(new Event(EventType.REQUEST_SUCCESS, new ArgParameter(ArgParameterType.RESPONSE, result.child("response"))));
			} else {
				fireEvent(new Event(EventType.REQUEST_FAILED, new ArgParameter(ArgParameterType.MESSAGE, result.child("meta.errorDetail").value().asString())));
			}
		}
		super.onPostExecute(result);
	}

}
