/*
 * Root of the coupons XML, whose inline Coupon list is filled by Simple XML or setAllCoupons and
 * read by every query here. Most queries return new lists sorted by CouponByDateComparator, so the
 * coupon with the latest valid-from date comes first. refreshCoupons removes coupons that the
 * preferences mark as deleted, resends those ids, and rebuilds the cached list of the user's
 * vendors' coupons. Vendor lookups and name search read each coupon's licence holder, which only
 * updateCouponsLicenceHolder assigns; that method also drops coupons whose holder is missing from
 * the metadata. Preferences are fetched lazily from MobileCouponModule.
 */
package ch.zvv.nachtzuschlag.beans;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.services.RegisterCouponActionsAsyncTask;
import ch.zvv.nachtzuschlag.services.RegisterCouponActionsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "coupons")
public class Coupons {
	
	/**
	 * Tab Coupons actions
	 */
	public static final int FILTER_TAB_COUPONS = 100;
	public static final int FILTER_BY_SEARCH = 104;
	public static final int FILTER_BY_NEARBY = 105;
	public static final int FILTER_BY_LOCATION = 106;
	
	public static final int FILTER_BY_CODE = 107;
	
	public static final String KEY_FILTER_ITEM_BY_ID = "filterItemById";
	public static final String KEY_FILTER_TYPE = "couponsFileterType";
	
	public final static String KEY_COUPON_POSITION = "keyCouponPositionInListToShow";
	public final static String KEY_COUPON_CODE = "keyCouponCodeInListToShow";

	/**
	 * inline = true means coupon elements sit directly under the root element, without a wrapping
	 * list element.
	 */
	@ElementList(inline = true)
	private List<Coupon> list;
	
	/**
	 * Cache rebuilt by updateMyVendorsCoupons from the vendor ids stored in the preferences.
	 */
	private List<Coupon> myVendorsCoupons;
	/**
	 * Only stored and returned here; whatever computes nearby coupons supplies it through the
	 * setter.
	 */
	private List<Coupon> nearbyCoupons;
	
	private Preferences preferences;
	
	/**
	 * Sorts the stored list in place, so positions later read by
	 * getCouponNumberInAllCouponsListById follow date order; null when nothing is loaded.
	 */
	public List<Coupon> getRawList() {
		if (list == null) {
			return null;
		}
		
		Collections.sort(list, new CouponByDateComparator());
		return list;
	}

	public boolean isListNotNull() {
		return this.list != null;
	}

	/**
	 * Replacing the list immediately applies deletions and rebuilds the vendor cache; licence
	 * holders still have to be assigned separately.
	 */
	public void setAllCoupons(List<Coupon> coupons) {
		list = coupons;
		refreshCoupons();
	}
	
	/**
	 * Deleted coupons are removed first so the vendor cache built next cannot contain them.
	 */
	public void refreshCoupons() {
		if (list == null) 
			return;
		
		deleteDeletedCoupons();
		updateMyVendorsCoupons();
	}

	private List<Coupon> getMyVendorsCoupons() {
		updateMyVendorsCoupons();
		Collections.sort(myVendorsCoupons, new CouponByDateComparator());
		return myVendorsCoupons;
	}
	
	
	/**
	 * Each coupon's whole licenceHolderIds string is passed as one id; on removal i is decremented
	 * because the next element shifts into slot i, e.g. removing index 2 moves index 3 to 2, which
	 * is then visited.
	 */
	public void updateCouponsLicenceHolder(Metadata metadata) {
		if (list == null || metadata == null)
			return;
		
		LicenceHolder licenceHolder;
		for (int i = 0; i < list.size(); i++) {
			licenceHolder = metadata.getLicenceHolderById(list.get(i).getLicenceHolderIds());
			if (licenceHolder != null) {
				list.get(i).setLicenceHolder(licenceHolder);
			} else {
				list.remove(i);
				i--;
			}
		}
	}
	
	public List<Coupon> getCurrentList () {
		
		return getRawList();
			
	}
	
	/**
	 * Matches the entire categoryIds string ignoring case, not individual comma-separated ids, so
	 * "3,5" does not match "3".
	 */
	public List<Coupon> getByCategoryIdList(String catId){
		if (list == null) 
			return null;
		
		List<Coupon> resultList = new ArrayList<Coupon>();
		for (Coupon coupon : list) {
			if(coupon.getCategoryIds().equalsIgnoreCase(catId))
				resultList.add(coupon);
		}
		Collections.sort(resultList, new CouponByDateComparator());
		return resultList;
	}
	
	
	/**
	 * Same matching on a caller-supplied list; searchCouponsInList uses it to add every coupon of
	 * a matching category.
	 */
	private List<Coupon> getByCategoryIdList(List<Coupon> listToSearch, String catId){
		List<Coupon> resultList = new ArrayList<Coupon>();
		for (Coupon coupon : listToSearch) {
			if(coupon.getCategoryIds().equalsIgnoreCase(catId))
				resultList.add(coupon);
		}
		Collections.sort(resultList, new CouponByDateComparator());
		return resultList;
	}
	
	
	/**
	 * Returns the index of the first case-insensitive campaign id match, or -1; the index depends
	 * on the current order, which getRawList changes in place.
	 */
	public int getCouponNumberInAllCouponsListById(String id){
		int positionInList = -1;
		int listSize = this.list.size();
		
		for (int couponNumber = 0; couponNumber < listSize; couponNumber++) {
			if (list.get(couponNumber).getCampaignId().equalsIgnoreCase(id)){
				positionInList = couponNumber; 
				break;
			}
		}
		return positionInList;
		
	}
	
	/**
	 * Compares holder ids case-sensitively, while updateMyVendorsCoupons ignores case; coupons
	 * without a holder are skipped.
	 */
	public List<Coupon> getCouponsByVendorId(String vendorId){
		
		List<Coupon> resultList = new ArrayList<Coupon>();
		for (Coupon coupon : list) {
			if(coupon.getLicenceHolder() != null && coupon.getLicenceHolder().getId().equals(vendorId))
				resultList.add(coupon);
		}
		Collections.sort(resultList, new CouponByDateComparator());
		return resultList;
	}
	
	/**
	 * getCurrentList sorts the stored list before searching it, while getCouponsBySearch searches
	 * it in its current order; both results are re-sorted at the end.
	 */
	public List<Coupon> getTabCouponsQuery(String query){
		return searchCouponsInList(getCurrentList(), query);
	}
	
	public List<Coupon> getCouponsBySearch(String query){
		return searchCouponsInList(list, query);
	}
	
	/**
	 * A null list yields an empty result; the break stops a coupon from being added twice when it
	 * names the same location twice.
	 */
	public List<Coupon> getCouponsByLocationId(String locationId) {
		List<Coupon> resultList = new ArrayList<Coupon>();
		
		List<String> couponLocations;
		
		if (list != null) {
			for (Coupon coupon : list) {
				couponLocations = coupon.getLocationsIds();
				for (String couponLocId : couponLocations) {	
					if(couponLocId.equals(locationId)){
						resultList.add(coupon);
						break;
					}
				}
			}
		}
		return resultList;
	}
	
	/**
	 * Returns a one-element list for the first case-insensitive code match, and null rather than
	 * an empty list when none matches.
	 */
	public List<Coupon> getCouponsByCode(String couponCode){
		List<Coupon> resultList = new ArrayList<Coupon>();
		
		for (Coupon coupon : list) {
			String code = coupon.getCpnCode();
			if(code.equalsIgnoreCase(couponCode)){
				resultList.add(coupon);
				return resultList;
			}
		}
		
		return null;
	}
	
	/**
	 * Same contract as getCouponsByCode: first match only, null when no campaign id matches.
	 */
	public List<Coupon> getCouponsByCampaignId(String campaignId){
		List<Coupon> resultList = new ArrayList<Coupon>();
		
		for (Coupon coupon : list) {
			String id = coupon.getCampaignId();
			if(id.equalsIgnoreCase(campaignId)){
				resultList.add(coupon);
				return resultList;
			}
		}
		
		return null;
	}
	
	// newest coupons first
	class CouponByDateComparator implements Comparator<Coupon> {
		/**
		 * Negating the ascending comparison puts the later valid-from date first; equal dates
		 * return 0, keeping their relative order in the stable sort.
		 */
		@Override
		public int compare(Coupon lCoupon, Coupon rCoupon) {
			int result = lCoupon.getCpnValidFrom().compareTo(rCoupon.getCpnValidFrom());
			return 0-result;
		}
		
	}
	
	public void setPreferences(Preferences preferences) {
	}

	/**
	 * Loaded once from the MobileCouponModule singleton and reused on later calls.
	 */
	private Preferences getPreferences() {
		if (this.preferences == null) {
			this.preferences = MobileCouponModule.getInstance().getPreferences();
		}
		return this.preferences;
	}
	
	
	public List<Coupon> getNearbyCoupons() {
		return nearbyCoupons;
	}
	
	public void setNearbyCoupons(List<Coupon> coupons) {
		this.nearbyCoupons = coupons;
	}
	
	/**
	 * Both paths clear the preferences' changed flag after rebuilding; without stored vendor ids
	 * the cache becomes an empty list, and a vendor id is matched against the holder id ignoring
	 * case.
	 */
	private void updateMyVendorsCoupons() {
		List<Coupon> resultList = new ArrayList<Coupon>();
		List<String> myVendorsIds = getPreferences().getMyVendorsIds();
		if (myVendorsIds.isEmpty()) {
			myVendorsCoupons = resultList;
			getPreferences().myVendorsListWasChanged(false);
			return;
		}
		
		if (list != null) {
			for (Coupon coupon : list) {
				if(coupon.getLicenceHolder() != null){
					for (String vendorId : myVendorsIds) {
						if(coupon.getLicenceHolder().getId().equalsIgnoreCase(vendorId)){
							resultList.add(coupon);
							break;
						}
					}
				}
			}
		}
		
		getPreferences().myVendorsListWasChanged(false);
		myVendorsCoupons = resultList;
	}
	
	
	/**
	 * Removes this exact Coupon object, since Coupon does not override equals; the id is stored as
	 * deleted so later refreshes keep it out, and it is reported in the second slot of the params.
	 */
	public void deleteCoupon(Coupon coupon) {
		list.remove(coupon);
		List<String> couponsIds =new ArrayList<String>();
		couponsIds.add(coupon.getCampaignId());
		getPreferences().addToDeleted(coupon.getCampaignId());
		RegisterCouponActionsParams params = new RegisterCouponActionsParams(null, couponsIds);
		new RegisterCouponActionsAsyncTask().execute(params);
	}
	
	/**
	 * Every stored deleted id is resent on each refresh, then matching coupons are removed, using
	 * the same i-- step as updateCouponsLicenceHolder to avoid skipping shifted elements.
	 */
	private void deleteDeletedCoupons(){
		if (getPreferences().getDeletedIds().size() > 0) {
			RegisterCouponActionsParams params = new RegisterCouponActionsParams(null, getPreferences().getDeletedIds());
			new RegisterCouponActionsAsyncTask().execute(params);
		}
		
		for (int i = 0; i < list.size(); i++) {
			if(getPreferences().isDeleted(list.get(i).getCampaignId())){
				
				list.remove(i);
				i--;
			}
		}
	}
	
	/**
	 * Category names, titles and holder names are lower-cased, but the query is not, so callers
	 * must pass it in lower case; only the first category whose name contains the query is used,
	 * and contains checks stop a coupon from being added twice.
	 */
	private List<Coupon> searchCouponsInList(List<Coupon> listForSearch, String query){
		
		List<Coupon> couponsListForResults = new ArrayList<Coupon>();
		List<Category> categories = MobileCouponModule.getInstance().getMetadata().getCategories();
		for (Category category : categories) {
			if(category.getName().toLowerCase().contains(query)){
				couponsListForResults.addAll(Coupons.this.getByCategoryIdList(listForSearch, category.getId()));
				break;
			}
		}
		
		for (Coupon coupon : listForSearch) {
			
			if (coupon.getTitle() != null && coupon.getTitle().toLowerCase().contains(query)) {
				if(couponsListForResults.contains(coupon))
					continue;
				couponsListForResults.add(coupon);
				continue;
			}
			if(MobileCouponModule.getInstance().getMetadata() != null ){
				LicenceHolder holderOfTheCoupon = coupon.getLicenceHolder(); 
				if(holderOfTheCoupon != null &&  holderOfTheCoupon.getName().toLowerCase().contains(query)){
					if(couponsListForResults.contains(coupon) || !listForSearch.contains(coupon))
						continue;
					couponsListForResults.add(coupon);
				}
			}
		}
		
		if(couponsListForResults.size() == 0)
			return couponsListForResults;
		
		Collections.sort(couponsListForResults, new CouponByDateComparator());
		return couponsListForResults;
	}
}
