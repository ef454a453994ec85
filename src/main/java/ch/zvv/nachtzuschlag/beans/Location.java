/*
 * One venue read from XML attributes, including coordinates and optional contact data. distance is
 * not serialized; Locations.setDistances fills it in kilometres before Locations sorts by it.
 * isValid decides whether a location has a usable website address or position, and getName turns
 * HTML markup in the name into plain text.
 */
package ch.zvv.nachtzuschlag.beans;

import android.text.Html;

import com.google.android.gms.maps.model.LatLng;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "location")
public class Location {
	
	@Attribute(required = false)
	private String locationId;
	@Attribute(required = false)
	private String externalId; 
	@Attribute(required = false)
	private String licenceHolderId; 
	@Attribute(required = false)
	private String name; 
	@Attribute(required = false)
	private String address1; 
	@Attribute(required = false)
	private String zip; 
	@Attribute(required = false)
	private String city; 
	/**
	 * A missing attribute leaves 0, which isValid treats as no position.
	 */
	@Attribute(required = false)
	private double lat; 
	@Attribute(required = false)
	private double lon; 
	@Attribute(required = false)
	private String foursquareId; 
	@Attribute(required = false)
	private String facebookId; 
	@Attribute(required = false)
	private String state; 
	@Attribute(required = false)
	private String url; 
	@Attribute(required = false)
	private String phone; 
	@Attribute(required = false)
	private String openingHours;
	@Attribute(required = false)
	private String imageUrl;
	@Attribute(required = false)
	private String publicTransportationInfo;
	
	/**
	 * Kilometres as set by Locations.setDistances; 0 until that runs.
	 */
	private float distance;
	
	public String getLocationId () {
		return locationId;
	}
	
	public String getLicenceHolderId(){
		return licenceHolderId;
	}
	
	public String getName(){
		// Html.fromHtml drops tags and resolves entities, so "A &amp; B" becomes "A & B"; a null
		// name gives an empty string.
		return name == null ? "" : Html.fromHtml(name).toString();
	}
	
	public String getAddress1(){
		return address1;
	}
	
	public String getFoursquareId(){
		return foursquareId;
	}
	
	public String getFacebookId(){
		return facebookId;
	}
	
	public String getZip(){
		return zip;
	}
	
	public String getCity(){
		return city;
	}
	
	public String getPhone(){
		return phone;
	}
	
	public String getUrl(){
		return url;
	}
	
	public String getOpeningHours(){
		return openingHours;
	}
	
	public LatLng getLatLng(){
		// A new LatLng is built on every call from the stored doubles.
		return new LatLng(lat, lon);
	}
	
	
	public String getState() {
		return state;
	}

	
	public void setState(String state) {
		this.state = state;
	}
	
	/**
	 * A non-empty url is enough; without one, both coordinates must be non-zero, so a null url
	 * with lat 47.3 and lon 0 is invalid.
	 */
	public boolean isValid() {
		if (url == null || "".equals(url)) {
			if (lat == 0 || lon == 0) {
				return false;
			}else{
				return true;
			}
		}else{
			return true;
		}
		
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getPublicTransportationInfo() {
		return publicTransportationInfo;
	}
	
	public String getExternalId() {
		return externalId;
	}
	
	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}
}
