/*
 * Vendor record read from XML attributes; its id is what Coupon.licenceHolderIds and
 * Location.licenceHolderId are matched against through the metadata. myVendor is not read from XML
 * and is only changed through its setter.
 */
package ch.zvv.nachtzuschlag.beans;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "licenceHolder")
public class LicenceHolder {
	
	@Attribute(required = false)
	private String id;
	@Attribute(required = false)
	private String name;
	@Attribute(required = false)
	private String logo;
	@Attribute(required = false)
	private String url;
	@Attribute(required = false)
	private String categoryIds;
	@Attribute(required = false)
	private String licenceHolderGroupId;
	
	private boolean myVendor;
	
	public String getId () {
		return id;
	}
	
	public String getName(){
		// Null becomes an empty string, so Coupons.searchCouponsInList can lower-case the name
		// without a null check.
		return (name == null) ? "" : name;
	}
	
	public String getLogo() {
		return logo;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getCategoryIds() {
		return categoryIds;
	}

	public String getLicenceHolderGroupId() {
		return licenceHolderGroupId;
	}
	
	public boolean isMyVendor() {
		return myVendor;
	}

	public void setMyVendor(boolean myVendor) {
		this.myVendor = myVendor;
	}
}
