/*
 * Holds the catalogue that Simple XML reads from a metadata element: categories, licence holder
 * groups, licence holders and regions grouped under Country entries. Lookups walk the lists
 * linearly and return null when nothing matches; category ids must match exactly, while licence
 * holder ids ignore case. updateData copies the user's stored preferences onto these beans,
 * marking favourite vendors and selected regions, so it must run after the lists are loaded.
 */
package ch.zvv.nachtzuschlag.beans;

import ch.zvv.nachtzuschlag.MobileCouponModule;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "metadata")
public class Metadata {
    @ElementList
    private List<Category> categories;
    @ElementList
    private List<LicenceHolderGroup> licenceHolderGroups;
    @ElementList
    private List<LicenceHolder> licenceHolders;
    @ElementList
    private List<Country> regions;

    public List<Country> getRegions() {
        return regions;
    }

    public List<LicenceHolder> getLicenceHolders() {
        return licenceHolders;
    }

    public List<LicenceHolder> getLicenceHolders(String query) {
        List<LicenceHolder> result;
        // An empty query returns the stored list itself rather than a copy, so changes to the
        // result change this object.
        if ("".equals(query)) {
            result = licenceHolders;
        } else {
            result = new ArrayList<LicenceHolder>();
            for (LicenceHolder vendor : licenceHolders)
                if (vendor.getName().toLowerCase().contains(query))
                    result.add(vendor);
        }
        return result;
    }


    public List<LicenceHolderGroup> getLicenceHolderGroups() {
        return licenceHolderGroups;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public Category getCategoryById(String id) {
        for (Category category : categories) {
            if (category.getId().equals(id))
                return category;
        }
        return null;
    }

    public String getCategoryImageUrlById(String id) {
        for (Category category : categories) {
            if (category.getId().equals(id))
                return category.getImageUrl();
        }
        return null;
    }

    public LicenceHolder getLicenceHolderById(String id) {
        for (LicenceHolder licenceHolder : licenceHolders) {
            // For example, the id "ab12" finds a holder stored as "AB12".
            if (licenceHolder.getId().equalsIgnoreCase(id))
                return licenceHolder;
        }
        return null;
    }


    public void updateData() {
        List<String> myvendorIds = MobileCouponModule.getInstance().getPreferences().getMyVendorsIds();

        for (LicenceHolder vendor : licenceHolders) {
            // This check uses exact string equality, unlike the case-insensitive lookup in
            // getLicenceHolderById.
            vendor.setMyVendor(myvendorIds.contains(vendor.getId()));
        }

        List<Country> countries = getRegions();
        for (Country country : countries) {
            for (Region region : country.getList()) {
                // Preferences are fetched again for each region, and the country is passed along
                // with the region, so a region's selection depends on its country.
                region.setSelected(MobileCouponModule.getInstance().getPreferences().isAtRegion(country, region));
            }
        }
    }
}
