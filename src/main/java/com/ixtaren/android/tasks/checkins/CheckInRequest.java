/*
 * Adds a check-in in the background. execute takes a venue ID string plus latitude and longitude
 * Doubles, and doInBackground posts them through the provider's connection. onPostExecute then
 * turns the JSON reply into a REQUEST_SUCCESS or REQUEST_FAILED event for the handlers registered
 * on the task. An exception in the background step turns into a null holder instead of
 * propagating.
 */
package com.ixtaren.android.tasks.checkins;

import com.miravel.api.event.Event;
import com.miravel.api.event.EventType;
import com.miravel.api.event.common.ArgParameter;
import com.miravel.api.event.common.ArgParameterType;
import com.miravel.api.json.JsonHolder;
import com.miravel.api.json.impl.JsonHolderFactory;
import com.ixtaren.android.BaseAsyncProvider;
import com.ixtaren.android.HttpParam;

public class CheckInRequest extends BaseAsyncProvider {

	public final static String URL = "https://api.ixtaren.com/v2/checkins/add";
	
	public CheckInRequest(String accessToken) {
		super(accessToken);
	}

	@Override
	protected JsonHolder doInBackground(Object... params) {

		JsonHolder response;

		try{

			// Arguments are positional: params[0] is the venue ID, params[1] the latitude and
			// params[2] the longitude. A missing or wrongly typed argument throws here and is
			// caught below.
			response =  add((String)params[0], (Double)params[1], (Double)params[2]);

		}catch(Exception e){

			e.printStackTrace();

			response = JsonHolderFactory.createHolder(null);
		}

		return response;
	}

	/**
	 * Fires REQUEST_SUCCESS with the "response" child when meta.code is 200, and REQUEST_FAILED
	 * with meta.errorDetail otherwise, also for the null holder of a failed postMethod.
	 */
	protected void onPostExecute(JsonHolder result) {

		if(result != null){

			if(result.child("meta.code").value().asInteger() == 200){

				fireEvent(new Event(EventType.REQUEST_SUCCESS,new ArgParameter(ArgParameterType.RESPONSE, result.child("response"))));
			}else{

				fireEvent(new Event(EventType.REQUEST_FAILED,new ArgParameter(ArgParameterType.MESSAGE, result.child("meta.errorDetail").value().asString())));
			}
		}

		// AsyncTask's own onPostExecute runs only after the events have fired.
		super.onPostExecute(result);
	};

	private JsonHolder add(String venueID,double latitude,double longitude) throws Exception{

		HttpParam paramVenueId = new HttpParam("venueId",venueID);
		// The two values are joined as "lat,lng" using Double's string form; for example, 40.7 and
		// -74.0 give "40.7,-74.0".
		HttpParam paramLL = new HttpParam("ll",String.valueOf(latitude)+ "," + String.valueOf(longitude));

		// venueId and ll go into the POST form body, while v and the token stay in the URL query.
		return getConnection().postMethod(URL, paramVenueId, paramLL);
	}
}
