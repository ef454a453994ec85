package ch.zvv.nachtzuschlag.utils;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.beans.LicenceHolder;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.beans.Locations;
import ch.zvv.nachtzuschlag.beans.Metadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Filters and orders the couponing locations by the user's choices in the preferences.
 */
public class LocationFilter {

	private static final String ALL = "ALL";

	/**
	 * Keeps the locations whose licence holder has a category among the filtered categories. The
	 * "ALL" marker, left when there is no metadata, keeps all. A null list gives an empty list.
	 */
	public static List<Location> filterByCategory(List<Location> locations) {
		List<Location> result = new ArrayList<Location>();
		if (locations == null) {
			return result;
		}
		List<String> categories = Arrays.asList(MobileCouponModule.getInstance().getPreferences().getFilteredCategories());
		Metadata metadata = MobileCouponModule.getInstance().getMetadata();
		if (categories.contains(ALL) || metadata == null) {
			result.addAll(locations);
			return result;
		}
		for (Location location : locations) {
			LicenceHolder holder = metadata.getLicenceHolderById(location.getLicenceHolderId());
			if (holder != null && holder.getCategoryIds() != null) {
				for (String categoryId : holder.getCategoryIds().split(",")) {
					if (categories.contains(categoryId.trim())) {
						result.add(location);
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * With favoritesOnly, keeps the locations the user marked as favourites; otherwise all. A null
	 * list gives an empty list.
	 */
	public static List<Location> filtered(List<Location> locations, boolean favoritesOnly) {
		List<Location> result = new ArrayList<Location>();
		if (locations == null) {
			return result;
		}
		Set<String> favorites = MobileCouponModule.getInstance().getPreferences().getFavoriteLocation();
		for (Location location : locations) {
			if (!favoritesOnly || favorites.contains(location.getLocationId())) {
				result.add(location);
			}
		}
		return result;
	}

	/**
	 * Sorts in place by name, ignoring case.
	 */
	public static void orderByName(List<Location> locations) {
		Collections.sort(locations, new Comparator<Location>() {
			public int compare(Location left, Location right) {
				return left.getName().compareToIgnoreCase(right.getName());
			}
		});
	}

	/**
	 * The first loaded location with exactly this name, or null.
	 */
	public static Location findByLocationName(String name) {
		Locations locations = MobileCouponModule.getInstance().getLocations();
		if (locations == null || locations.getList() == null) {
			return null;
		}
		for (Location location : locations.getList()) {
			if (location.getName().equals(name)) {
				return location;
			}
		}
		return null;
	}
}
