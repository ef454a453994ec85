package com.ixtaren.android.listeners;

/**
 * Success callback for the token flow. Failures arrive through the inherited onError.
 */
public interface AccessTokenRequestListener extends ErrorListener{
	/**
	 * Called when the user has granted access.
	 * @param access_token the access_token authorized by the user that can be used to make OAuth calls.
	 */
	public void onAccessGrant(String access_token);
}
