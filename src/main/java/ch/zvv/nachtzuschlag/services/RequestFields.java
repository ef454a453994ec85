/*
 * Constants for the coupon service: the base URL and app id, endpoint names appended to URL, and
 * query fragments that begin with "&" and so follow an earlier parameter. It also holds header and
 * field names. Fragments that end in "=" expect their value appended directly after them.
 */
package ch.zvv.nachtzuschlag.services;

import ch.zvv.nachtzuschlag.utils.StaticResources;

public class RequestFields {

	public final static String URL= StaticResources.COUPONING_URL;
	public static final String APP_ID=StaticResources.APP_ID;

	public final static String REGISTER_APPLICATION_APP_ID ="registerApplication?appId=";
	
	public static final String GET_COUPONS = "getCoupons";
	
	public static final String ITEMS_SEPARATOR = ",";
	
    public static final String GET_LOCATIONS = "getLocations";
	
	public static final String GET_META_DATA = "getMetaData";
	public static final String GET_USER_PREFERENCES = "getUserPreferences";
	public static final String SET_USER_PREFERENCES = "setUserPreferences";
	public static final String REGISTER_COUPON_ACTIONS = "registerCouponActions";

	/**
	 * Chosen from the test-mode flag when the class loads; it ends in "?" so query parameters can
	 * be appended.
	 */
	public static String EXTERNAL_CONTEST_URL= StaticResources.IS_TEST_MODE?"http://service-test.example/dispatcher/Contest.aspx?":"https://service.example/AppDispatcher/Contest.aspx?";
	public static final String CAMPAIGN_FINISHED= "http://localhost/external_zvv_campaign_finished";

	
	
	public final static String HEADER_X_COUPON_TOKEN = "X-Coupon-Token";
	public final static String APP_TOKEN="appToken";
	public final static String VENDOR_DEVICE_ID="&vendorDeviceId=";
	public final static String COUPON_NUMBER="&couponNumber=";
	public final static String LANGUAGE="&language=";
	public final static String CAMPAIGN_ID="campaignId";
	
}
