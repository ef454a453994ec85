/*
 * Carries the Context that the background tasks read in doInBackground.
 */
package ch.zvv.nachtzuschlag.services;

import android.content.Context;

public class AsyncTaskParams {
	
	public Context context;
	
	public AsyncTaskParams(Context _context) {
		this.context = _context;
	}

}
