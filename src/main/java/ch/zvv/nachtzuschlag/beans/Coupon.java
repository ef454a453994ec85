/*
 * Holds one coupon read from XML attributes by Simple XML, with every value kept as a string and
 * converted only when read. The date getters parse the "yyyy-MM-dd" text into a Calendar on every
 * call, and the overloads taking a Context format that date in the device's date format.
 * getCpnValue treats the value as cents for "absolute" coupons and as a percentage otherwise.
 * setViewedTrue flags the coupon locally and reports its campaign id through
 * RegisterCouponActionsAsyncTask. The licence holder and checked flag are not read from XML and
 * stay unset until callers assign them.
 */
package ch.zvv.nachtzuschlag.beans;

import android.content.Context;
import android.text.format.DateFormat;

import ch.zvv.nachtzuschlag.services.RegisterCouponActionsAsyncTask;
import ch.zvv.nachtzuschlag.services.RegisterCouponActionsParams;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "coupon")
public class Coupon {
	
	/**
	 * Also used by Locations to split its comma-separated id strings, so both classes parse ids
	 * the same way.
	 */
	public static final String SEPERATOR = ",";
	private static final String CPN_TYPE_ABSOLUTE = "absolute";
	
	@Attribute(required=false)
	private String campaignId;
	@Attribute(required=false)
	private String couponId;
	@Attribute(required = false)
	private String licenceHolderIds;
	@Attribute(required = false)
	private String title;
	@Attribute(required = false)
	private String description;
	@Attribute(required = false)
	private String imageUrl;
	@Attribute(required = false)
	private String linkUrl;
	@Attribute(required = false)
	private String cpnValidFrom;
	@Attribute(required = false)
	private String cpnValidTo;
	@Attribute(required = false)
	private String cpnType;
	@Attribute(required = false)
	private String cpnValue;
	@Attribute(required = false)
	private String cpnCurrency;
	@Attribute(required = false)
	private String cpnCode;
	@Attribute(required = false)
	private String locationsIds;
	@Attribute(required = false)
	private String categoryIds;
	@Attribute(required = false)
	private String subCategoryIds;
	@Attribute(required = false)
	private String viewed;
	@Attribute(required = false)
	private String campaignType;
	
	/**
	 * Not an XML attribute; Coupons.updateCouponsLicenceHolder resolves it from licenceHolderIds
	 * and stores it here.
	 */
	private LicenceHolder licenceHolder;
	/**
	 * Selection flag for callers, not serialized; false until setChecked is called.
	 */
	private boolean checked;
	
	public String getCampaignId() {
		return campaignId;
	}
	
	public String getLicenceHolderIds() {
		return licenceHolderIds;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getLinkUrl(){
		return linkUrl;
	}
	
	/**
	 * A new Calendar is parsed from the stored text on every call, so the result is never shared
	 * between callers.
	 */
	public Calendar getCpnValidFrom(){
		
		return Coupon.stringDateToCalendar(cpnValidFrom);
		
	}
	
	/**
	 * DateFormat.getDateFormat gives the short date pattern of the device's locale, so the same
	 * date prints differently per user setting.
	 */
	public String getCpnValidFrom(Context context){
		
		return DateFormat.getDateFormat(context).format(getCpnValidFrom().getTime());
	}
	
	public Calendar getCpnValidTo(){
		return Coupon.stringDateToCalendar(cpnValidTo);
		
	}
	
	public String getCpnValidTo(Context context){
		
		return DateFormat.getDateFormat(context).format(getCpnValidTo().getTime());
	}
	
	public String getCpnType() {
		return cpnType;
	}
	
	/**
	 * Compared ignoring case, so "Absolute" also counts; any other type is shown as a percentage
	 * by getCpnValue.
	 */
	public boolean isCpnTypeAbsolute() {
		return cpnType.equalsIgnoreCase(CPN_TYPE_ABSOLUTE);
	}
	
	/**
	 * A null value gives an empty string; an absolute value "1250" becomes 12.5 and prints
	 * "12.50", while "1200" prints "12.00" and then "12.-"; a non-absolute "15" prints "15%".
	 */
	public String getCpnValue(){
		String output;
		if (cpnValue == null) {
			output = new String("");
			return output;
		}
		
		if(isCpnTypeAbsolute()){
			
			if(cpnValue != null){
				Float number = Float.valueOf(0);
				// A value that Float cannot parse yields an empty string instead of throwing.
				try {
					// value is given in cents
					number = Float.valueOf(cpnValue)/Float.valueOf(100);
				} catch (Exception eParseFloat) {
					return "";
				}
				// Forces two decimals with at least one integer digit, so 50 cents prints "0.50";
				// the default locale decides the decimal separator, and the ".-" replacement below
				// matches only a period.
				DecimalFormat myFormatter = new DecimalFormat("##0.00");
				output = myFormatter.format(number);
				// Replaces the first literal ".00" of a whole amount with ".-".
				output = output.replaceFirst("\\.00", ".-");
			}
			else{
				output = "";
			}
			
		}else{
			// Percentage coupons use the raw text unchanged, without numeric parsing.
			output = new StringBuilder(cpnValue).append("%").toString();
		}
		
		return output;	
	}
	
	/**
	 * Null is turned into an empty string so callers can concatenate or display it directly.
	 */
	public String getCpnCurrency() {
		
		if(cpnCurrency == null){
			return "";
		}
		else{
			return cpnCurrency;
		}
	}
	
	/**
	 * Returns an empty string when absent, which Coupons.getCouponsByCode then compares ignoring
	 * case.
	 */
	public String getCpnCode(){
		
		if(cpnCode == null){
			return "";
		}else{
			return cpnCode;
		}
	}
	
	/**
	 * Only the text "true", in any case, gives true; null or any other value reads as not viewed.
	 */
	public boolean isViewed() {
		return Boolean.parseBoolean(viewed);
	}

	/**
	 * The local flag is set before the async report; the campaign id goes in the first slot of
	 * RegisterCouponActionsParams, whereas Coupons.deleteCoupon uses the second slot.
	 */
	public void setViewedTrue() {
		viewed = Boolean.TRUE.toString();
		List<String> couponsIds =new ArrayList<String>();
		couponsIds.add(getCampaignId());
		RegisterCouponActionsParams params = new RegisterCouponActionsParams(couponsIds, null);
		new RegisterCouponActionsAsyncTask().execute(params);
	}

	/**
	 * Splits on commas and trims each piece, so "12, 34" gives ["12", "34"]; a null field gives an
	 * empty list.
	 */
	public List<String> getLocationsIds() {
		List<String> locations = new ArrayList<String>();
		String [] splittedLocations;
		if(locationsIds == null){
			return locations;
		}else{
			splittedLocations = locationsIds.split(SEPERATOR);
		}
		for (int i = 0; i < splittedLocations.length; i++) {
			locations.add(splittedLocations[i].trim());
		}
		return locations;
	}
	
	public String getCategoryIds() {
		return categoryIds;
	}
	
	public String getSubCategoryIds() {
		return subCategoryIds;
	}
	
	/**
	 * A fresh SimpleDateFormat is built per call in the default locale and time zone, so the
	 * Calendar is set to local midnight of the parsed day.
	 */
	private static Calendar stringDateToCalendar(String dateStr){
		Date result = null;
		
		String format = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		
		try {
			result = sdf.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(result);
		
		return cal;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	
	public LicenceHolder getLicenceHolder() {
		return licenceHolder;
	}

	
	public void setLicenceHolder(LicenceHolder licenceHolder) {
		this.licenceHolder = licenceHolder;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getCampaignType() {
		return campaignType;
	}

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

}
