/*
 * The constructor opens a dialog at the OAuth authenticate URL with response_type=code. It passes
 * the listener and the error text on to the dialog, so creating the object starts the whole flow.
 */
package com.ixtaren.android.auth;

import android.app.Activity;

import com.ixtaren.android.FoursquareDialog;
import com.ixtaren.android.listeners.AccessTokenRequestListener;

public class AuthRequest{
	 
    public AuthRequest(Activity activity, AccessTokenRequestListener accessTokenRequestListener, String messageToDisplayOnError){
    	
    	String url = "https://ixtaren.com/oauth2/authenticate?client_id=YOUR_CLIENT_ID&response_type=code&redirect_uri=fzvv://zvv";
    	
    	FoursquareDialog dialog = new FoursquareDialog(activity,url,accessTokenRequestListener,messageToDisplayOnError);
    	
    	dialog.show();
    }
}
