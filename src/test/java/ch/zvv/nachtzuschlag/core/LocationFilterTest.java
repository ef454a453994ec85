/*
 * Loads a small metadata and location set into the module singleton, then checks LocationFilter
 * against it: category filtering by the stored choice, the favourites switch, name ordering, and
 * lookups by name and by id. The module is destroyed after each test, so the next one starts from
 * a fresh instance.
 */
package ch.zvv.nachtzuschlag.core;

import static org.junit.Assert.assertEquals;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.utils.DataParser;
import ch.zvv.nachtzuschlag.utils.LocationFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The category and favourite filters of the locations tab: a location passes by any category of
 * its licence holder; with no choice stored, every category passes.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationFilterTest {

	@After
	public void dropModule() {
		MobileCouponModule.getInstance().destroy();
	}

	@Test
	public void filtersByHolderCategoriesAndFavourites() {
		MobileCouponModule module = MobileCouponModule.getInstance();
		// Holder BAR has category 1 and BOTH has 1 and 2. The list "1, 2" contains a space and
		// must still yield both ids, because BOTH's location is expected to pass the category-2
		// filter below.
		module.setMetadata(DataParser.parseMetadata("<metadata><categories><category id=\"1\" name=\"Bars\"/>"
				+ "<category id=\"2\" name=\"Clubs\"/></categories>"
				+ "<licenceHolderGroups><licenceHolderGroup id=\"g\" name=\"g\"/></licenceHolderGroups><licenceHolders>"
				+ "<licenceHolder id=\"BAR\" name=\"Bar\" logo=\"\" categoryIds=\"1\"/>"
				+ "<licenceHolder id=\"BOTH\" name=\"Both\" logo=\"\" categoryIds=\"1, 2\"/></licenceHolders>"
				+ "<regions><country id=\"CH\" name=\"CH\"><region id=\"1\" name=\"Zürich\"/></country></regions></metadata>"));
		// L2 names its holder "both" in lower case, and L3 names a holder that is absent from the
		// metadata. The assertions below need the lowercase id to resolve to BOTH.
		module.setLocations(DataParser.parseLocation("<locations><location locationId=\"L1\" licenceHolderId=\"BAR\" name=\"Zeta\"/>"
				+ "<location locationId=\"L2\" licenceHolderId=\"both\" name=\"alpha\"/>"
				+ "<location locationId=\"L3\" licenceHolderId=\"NONE\" name=\"Mid\"/></locations>"));
		List<Location> all = module.getLocations().getList();
		Preferences prefs = module.getPreferences();

		// no choice stored: every category, so only the location of an unknown holder drops out
		assertEquals(2, LocationFilter.filterByCategory(all).size());
		prefs.setFilteredCategories(new String[] { "2" });
		List<Location> clubs = LocationFilter.filterByCategory(all);
		assertEquals(1, clubs.size());
		assertEquals("L2", clubs.get(0).getLocationId());

		prefs.addFavoriteLocation("L1");
		prefs.addFavoriteLocation("L3");
		// filtered ignores the stored category choice. With false, all three locations return;
		// with true, the two favourites return, and L3 is included even though its holder is
		// unknown.
		List<Location> favourites = LocationFilter.filtered(all, true);
		assertEquals(2, favourites.size());
		assertEquals(3, LocationFilter.filtered(all, false).size());

		List<Location> sorted = new ArrayList<Location>(all);
		// Names compare without regard to case. A plain String order would put "Mid" and "Zeta"
		// before "alpha".
		LocationFilter.orderByName(sorted);
		assertEquals("alpha", sorted.get(0).getName());
		assertEquals("Zeta", sorted.get(2).getName());
		assertEquals("L3", LocationFilter.findByLocationName("Mid").getLocationId());

		// a location without the optional name and id attributes is passed over
		module.setLocations(DataParser.parseLocation("<locations><location licenceHolderId=\"BAR\"/>"
				+ "<location locationId=\"L1\" name=\"Zeta\"/></locations>"));
		assertEquals("L1", LocationFilter.findByLocationName("Zeta").getLocationId());
		// Id lookup ignores case as well: "l1" finds L1.
		assertEquals("Zeta", module.getLocations().getLocationById("l1").getName());
	}
}
