package ch.zvv.nachtzuschlag.utils;

/**
 * Build-time settings: test mode, the couponing service and the keys the app presents.
 */
public class StaticResources {

	/**
	 * Test build: codes are sent without SMS and filled in, and the test hosts are used.
	 */
	public static final boolean IS_TEST_MODE = true;

	/**
	 * User part of the Authorization header of the ticket service.
	 */
	public static final String AUTH_USER = "android";

	/**
	 * Base of the XML couponing service; the request names are appended, so it ends with "/".
	 */
	public static final String COUPONING_URL = "https://couponing.example/AppExtension/";

	/**
	 * appId of the registration with the couponing service.
	 */
	public static final String APP_ID = "nachtzuschlag-android";

	public static final String FLURRY_API_KEY = "NACHTZUSCHLAG-TEST-KEY";
}
