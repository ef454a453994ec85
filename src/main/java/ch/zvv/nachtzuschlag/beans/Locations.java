/*
 * Root of the locations XML, whose inline Location list serves every lookup here. Locations can be
 * selected by region state, by single id, or from a comma-separated id string. setDistances
 * computes each location's distance from a given point, and LocationByDistanceComparator orders by
 * those values nearest first. Before setDistances runs, every distance is 0 and the sort leaves
 * the order unchanged. getLocationsByIdsList also drops invalid locations and those whose licence
 * holder is unknown to the metadata.
 */
package ch.zvv.nachtzuschlag.beans;

import ch.zvv.nachtzuschlag.MobileCouponModule;

import com.miravel.api.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "locations")
public class Locations {

	@ElementList(inline = true)
	private List<Location> list;
	/**
	 * Set by setDistances and never cleared here, so it stays true once any point has been
	 * applied.
	 */
	private boolean distancesWasSet = false;

	public static final String EXTERNAL_LOCATION = "External";
	public static final String ZVV_APP_LOCATION = "ZVVApp";
	
	public List<Location> getList() {
		return list;
	}
	
	/**
	 * A null region or empty name gives an empty list; otherwise the region name is matched
	 * against each location's state, ignoring case.
	 */
	public List<Location> get(Region region) {
		List<Location> resultList = new ArrayList<Location>();
		String regionName = (region != null) ? region.getName() : null;
		if (!StringUtils.isEmpty(regionName)) {
			for (Location location : list) {
				if(regionName.equalsIgnoreCase(location.getState())){
					resultList.add(location);
				}
			}
		}
		return resultList;
	}
	
	/**
	 * First location whose id matches ignoring case; null when none matches.
	 */
	public Location getLocationById(String locationId) {
		Location resultLocation = null;
		
		for (Location location : list) {
			if (location.getLocationId() != null && location.getLocationId().equalsIgnoreCase(locationId)) {
				resultLocation = location;
				break;
			}
		}
		
		return resultLocation;
	}

	/**
	 * removeAll relies on equals, which Location does not override, so only the same objects are
	 * removed.
	 */
	public boolean removeLocations(List<Location> locations) {
		return list.removeAll(locations);
	}	

	/**
	 * Sorts the given list in place and returns that same list.
	 */
	public List<Location> getSortedByDistance(List<Location> locations) {	
		Collections.sort(locations, new LocationByDistanceComparator());
			
		return locations;
	}
	
	public List<Location> getLocationsByIds(String locationsIds) {
		List<String> locationIds = getLocationsIdsList(locationsIds);
		return getLocationsByIdsList(locationIds);
	}
	
	public void setDistances(double lat, double lon) {
		
		float [] results;
		
		for (Location location : list) {
			results = new float[1];
			// distanceBetween writes metres into results[0]; a fresh one-element array is used for
			// each location.
			android.location.Location.distanceBetween(lat, lon, location.getLatLng().latitude, location.getLatLng().longitude, results);
			// metres to kilometres
			location.setDistance(results[0]/1000);
		}
		
		distancesWasSet = true;
	}
	
	public boolean isDistancesWasSet() {
		return this.distancesWasSet;
	}
	
	/**
	 * Same parsing as Coupon.getLocationsIds: split on commas and trim; null gives an empty list.
	 */
	private List<String> getLocationsIdsList(String locationsIds){
		List<String> locations = new ArrayList<String>();
		String [] splittedLocations;
		if(locationsIds == null){
			return locations;
		}else{
			splittedLocations = locationsIds.split(Coupon.SEPERATOR);
		}
		for (int i = 0; i < splittedLocations.length; i++) {
			locations.add(splittedLocations[i].trim());
		}
		
		return locations;
	}
	
	/**
	 * Unknown ids, invalid locations and locations without a known licence holder are skipped; an
	 * id repeated in the input yields the same location twice.
	 */
	public List<Location> getLocationsByIdsList(List<String> locationIdList){
		Metadata metadata = MobileCouponModule.getInstance().getMetadata();
		
		List<Location> resultList = new ArrayList<Location>();
		
		for (String locationId : locationIdList) {
			Location location = getLocationById(locationId);
			
			if (location != null && location.isValid() && metadata.getLicenceHolderById(location.getLicenceHolderId()) != null) {
				resultList.add(location);
			}
		}
		
		Collections.sort(resultList, new LocationByDistanceComparator());
		
		return resultList;
	}
	
	private class LocationByDistanceComparator implements Comparator<Location> {
		@Override
		public int compare(Location lLocation, Location rLocation) {
			// Ascending by distance; equal values return 0, so nearer locations come first.
			if (lLocation.getDistance() == rLocation.getDistance()) {
				return 0;
			}else{
				return (lLocation.getDistance() < rLocation.getDistance()) ? -1 : 1;
			}
		}
		
	}
}
