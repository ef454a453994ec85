// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (the old SDK this
// code is written against is served nowhere). Only the status the code reads.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
