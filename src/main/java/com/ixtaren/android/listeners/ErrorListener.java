package com.ixtaren.android.listeners;

/**
 * Failure callback that AccessTokenRequestListener extends with its success case.
 */
public interface ErrorListener{
	/**
	 * Called when a problem occurred.
	 * @param errorMessage the error message
	 */
	public void onError(String errorMessage);
}
