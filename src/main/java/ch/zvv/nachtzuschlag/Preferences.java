/*
 * Keeps the app's user settings and small cached state in one private SharedPreferences file, with
 * a typed getter and setter per key. Every write goes through one shared editor and is committed
 * at once, so each setter call lands on disk by itself. Collections such as favourite locations,
 * vendor ids, deleted coupon ids, filtered categories, special days and push regions are stored as
 * single strings joined by ";" and split again on every read. The vendor and deleted lists each
 * carry a "was changed" flag that is set on every change, and two reads fall back on
 * MobileCouponModule metadata when it is loaded.
 */
package ch.zvv.nachtzuschlag;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import ch.zvv.nachtzuschlag.beans.Category;
import ch.zvv.nachtzuschlag.beans.Country;
import ch.zvv.nachtzuschlag.beans.LicenceHolder;
import ch.zvv.nachtzuschlag.beans.Metadata;
import ch.zvv.nachtzuschlag.beans.Region;
import ch.zvv.nachtzuschlag.beans.UserPreferences;
import ch.zvv.nachtzuschlag.webservice.enums.PaymentMethod;

import com.miravel.api.util.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Preferences {

    /**
     * Key names below are also the stored keys, so renaming one makes values saved under the old
     * name unreadable.
     */
    public static final String SPECIAL_DAYS = "special_days";
    public static final String ASK_PIN = "ask_for_pin";
    public static final String PAYMENT_METHOD = "payment_method";
    public static final String PIN = "pin";
    /**
     * Backing store, opened once in the constructor from the file named by SHARED_PREFS in private
     * mode.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Kept for resource lookups (strings, integers) and the content resolver used by getAndroidId.
     */
    private Context context;
    public static final String NOTIFICATION_ALERT_TEXT = "notificationAlertText";
    public static final String NOTIFICATION_CAMPAIGN_ID = "notificationCampaignID";
    public static final String NOTIFICATION_REMINDER_TEXT = "notificationReminderText";
    public static final String NOTIFICATION_REMINDER_TITLE = "notificationReminderTitle";
    private static final String KEY_APPTOKEN = "app_token";
    private static final String KEY_TICKETS_APPTOKEN = "tickets_app_token";
    /**
     * Sentinel that getAppToken returns when no token has been saved, so callers can compare
     * against this constant instead of null.
     */
    public static final String KEY_IS_ABSENT = "Key is absent";
    /**
     * Delimiter for every joined list in this class; a stored item that itself contains ";" would
     * be split into two items on read.
     */
    private static final String SEPERATOR = ";";
    public static final String GENDER = "gender";
    public static final String FEMALE = "female";
    public static final String MALE = "male";
    public static final String PHONE = "phone";
    public static final String REGIONS = "regions";
    private static final String MY_VENDORS_SET = "myVendorsSet";
    private static final String MY_VENDORS_LIST_WAS_CHANGED = "myVendorsListWasChanged";
    public static final String AUTOMATIC_NOTIFICATIONS = "automaticNotifications";
    private static final String DELETED_COUPONS_IDS = "deletedCouponsIds";
    private static final String DELETED_LIST_WAS_CHANGED = "deletedListWasChanged";
    private static final String COUPON_SCROLL_POSITION = "couponScrollPosition";
    public static final String LONGITUDE = "longitude";
    public static final String LATITUDE = "latitude";
    public static final String MAP_OVERLAY = "mapOverlay";
    public static final String FILTERED_CATEGORIES = "filteredCategories";
    public static final String PAYMENT_SET = "payment_set";
    /**
     * Name of the preferences file; changing it starts from an empty store.
     */
    public static final String SHARED_PREFS = "com.mobile.coupon.preferences";
    public static final String ACTIVATED = "activated";
    public static final String XML_FILE_LOCATIONS = "locations.xml";
    public static final String XML_FILE_COUPONS = "coupons.xml";
    public static final String BIRTHDAY = "birthday";
    public static final String FAVORITE_LOCATIONS = "favoriteLocations";
    private static final String FIRST_PROGRAM_LAUNCH = "firstProgramLaunch";
    private static final String FOURSQUARE_ACCESS_TOKEN = "foursquare_token";
    public static final String FOURSQUARE_LOGIN_DIALOG = "foursquare_login_dialog";
    public static final String COUPON_PARTICIPATE = "coupon_participate";
    public static final String UPDATE_TO_NEW_VERSION = "update_to_new_version";
    public static final String AUTH_GUID = "auth_guid";
    public static final String ACTIVATION_CODE = "activation_code";
    public static final String PIN_SET = "pin_set";
    public static final String HOME_POSITION = "home_position";
    public static final String USE_CURRENT_LOCATION_AS_HOME = "use_current_location_as_home";
    public static final String REMIND_FRIDAY = "remind_friday";
    public static final String REMIND_SATURDAY = "remind_saturday";
    public static final String REMIND_SPECIAL = "remind_special";
    public static final String ACCEPT_LICENCE = "acceptLicence";
    public static final String XML_FILE_METADATA = "metadata.xml";
    public static final String REGISTRATION_COMPLETED = "registrationCompleted";
    public static final String ENGLISH = "en";
    public static final String APP_DIR = "coupons_dir";
    /**
     * Single editor reused by all setters; each setter commits right away, and the boolean that
     * commit returns is ignored.
     */
    private SharedPreferences.Editor editor;

    /**
     * Opening the store also sets the vendor-list changed flag to true, so each new Preferences
     * instance makes readers of isMyVendorListWasChanged see a change.
     */
    public Preferences(Context context) {
        sharedPreferences = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        this.context = context;
        myVendorsListWasChanged(true);
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public boolean isMapOverlay() {
        return sharedPreferences.getBoolean(MAP_OVERLAY, true);
    }

    public void setMapOverlay(boolean value) {
        editor.putBoolean(MAP_OVERLAY, value);
        editor.commit();
    }

    /**
     * Reads the set, adds the id, and writes the whole set back; because it is a HashSet, adding
     * an existing id changes nothing and the stored order is not kept.
     */
    public void addFavoriteLocation(String locationID) {
        Set<String> locations = getFavoriteLocation();
        locations.add(locationID);
        editor.putString(FAVORITE_LOCATIONS, StringUtils.join(locations, SEPERATOR));
        editor.commit();
    }

    public void removeFavoriteLocation(String locationID) {
        Set<String> locations = getFavoriteLocation();
        locations.remove(locationID);
        // An emptied set is written as an empty string, which getFavoriteLocation reads back as an
        // empty set.
        editor.putString(FAVORITE_LOCATIONS, locations.size() > 0 ? StringUtils.join(locations, SEPERATOR) : "");
        editor.commit();
    }

    /**
     * Returns a new mutable set each call, so changing it does not touch the store until a setter
     * writes it.
     */
    public Set<String> getFavoriteLocation() {
        String value = sharedPreferences.getString(FAVORITE_LOCATIONS, "");
        return !StringUtils.isEmpty(value) ? new HashSet<String>(Arrays.asList(StringUtils.split(value, SEPERATOR)))
                : new HashSet<String>();
    }

    /**
     * A stored value of "ALL" (also the default) means no filter; with metadata loaded it expands
     * to the id of every category in metadata order.
     */
    public String[] getFilteredCategories() {
        String value = sharedPreferences.getString(FILTERED_CATEGORIES, "ALL");
        if ("ALL".equals(value)) {
            Metadata metadata = MobileCouponModule.getInstance().getMetadata();
            if (metadata != null) {
                List<Category> categories = metadata.getCategories();
                return categoryIds(categories);
            }
        }
        // Reached for any explicit list, and also for "ALL" when metadata is not yet loaded, in
        // which case the literal sentinel string is what gets split.
        return StringUtils.split(value, SEPERATOR);
    }

    /**
     * Copies ids by index into an array of the same size; an empty category list gives an empty
     * array.
     */
    private static String[] categoryIds(List<Category> categories) {
        String[] result = new String[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
            result[i] = categories.get(i).getId();
        }
        return result;
    }

    /**
     * Passing null stores the "ALL" sentinel; passing an empty array stores whatever the join
     * gives for no items.
     */
    public void setFilteredCategories(String[] ids) {
        if (ids == null) {
            editor.putString(FILTERED_CATEGORIES, "ALL");
        } else {
            editor.putString(FILTERED_CATEGORIES, StringUtils.join(ids, SEPERATOR));
        }
        editor.commit();
    }

    public boolean isPaymentInfoSet() {
        return sharedPreferences.getBoolean(PAYMENT_SET, false);
    }

    public void setPaymentInfoSet(boolean val) {
        editor.putBoolean(PAYMENT_SET, val);
        editor.commit();
    }

    public boolean isActivated() {
        return sharedPreferences.getBoolean(ACTIVATED, false);
    }

    public void setActivated(boolean val) {
        editor.putBoolean(ACTIVATED, val);
        editor.commit();
    }

    /**
     * Latitude and longitude are saved as decimal strings from String.valueOf, which getLocation
     * parses back with Double.valueOf.
     */
    public void setLocation(Location location) {
        editor.putString(LATITUDE, String.valueOf(location.getLatitude()));
        editor.putString(LONGITUDE, String.valueOf(location.getLongitude()));
        editor.commit();
    }

    /**
     * Returns null unless both coordinates were saved; the rebuilt Location always carries the GPS
     * provider name and no other fields of the original.
     */
    public Location getLocation() {
        Location location = null;
        String latitude = sharedPreferences.getString(LATITUDE, null);
        String longitude = sharedPreferences.getString(LONGITUDE, null);
        if (latitude != null && longitude != null) {
            location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.valueOf(latitude));
            location.setLongitude(Double.valueOf(longitude));
        }
        return location;
    }

    /**
     * The notification text and id getters default to "", and the clear methods write "" rather
     * than removing the key, so cleared and never-set read the same.
     */
    public String getNotificationCampaignId() {
        return sharedPreferences.getString(NOTIFICATION_CAMPAIGN_ID, "");
    }

    public void clearNotificationCampaignId() {
        editor.putString(NOTIFICATION_CAMPAIGN_ID, "");
        editor.commit();
    }

    public String getNotificationAlertText() {
        return sharedPreferences.getString(NOTIFICATION_ALERT_TEXT, "");
    }

    public void clearNotificationAlertText() {
        editor.putString(NOTIFICATION_ALERT_TEXT, "");
        editor.commit();
    }

    public String getReminderNotificationText() {
        return sharedPreferences.getString(NOTIFICATION_REMINDER_TEXT, "");
    }

    public String getReminderNotificationTitle() {
        return sharedPreferences.getString(NOTIFICATION_REMINDER_TITLE, "");
    }

    public void setReminderNotificationText(String text) {
        editor.putString(NOTIFICATION_REMINDER_TEXT, text);
        editor.commit();
    }

    public void setReminderNotificationTitle(String title) {
        editor.putString(NOTIFICATION_REMINDER_TITLE, title);
        editor.commit();
    }

    /**
     * Clears title and text in one commit so a reader never sees only one of them cleared.
     */
    public void clearReminderNotification() {
        editor.putString(NOTIFICATION_REMINDER_TITLE, "");
        editor.putString(NOTIFICATION_REMINDER_TEXT, "");
        editor.commit();
    }

    /**
     * The key is the filter number as a decimal string, e.g. filter 3 stores under "3", so these
     * entries share the key space with the named keys.
     */
    public void saveCouponNumberToShow(int listFilterKey, int number) {
        String key = String.valueOf(listFilterKey);
        editor.putInt(key, number);
        editor.commit();
    }

    public int getCouponScrollPosition() {
        return sharedPreferences.getInt(COUPON_SCROLL_POSITION, 0);
    }

    public void saveCouponScrollPosition(int value) {
        editor.putInt(COUPON_SCROLL_POSITION, value);
        editor.commit();
    }

    /**
     * Returns 0 when nothing was saved for this filter key.
     */
    public int getCouponNumberToShow(int listFilterKey) {
        String key = String.valueOf(listFilterKey);
        return sharedPreferences.getInt(key, 0);
    }

    public void saveAppToken(String appToken) {
        editor.putString(KEY_APPTOKEN, appToken);
        editor.commit();
    }

    /**
     * Defaults to KEY_IS_ABSENT, unlike the tickets token, which defaults to null.
     */
    public String getAppToken() {
        return sharedPreferences.getString(KEY_APPTOKEN, KEY_IS_ABSENT);
    }

    public void setTicketsAppToken(String appToken) {
        editor.putString(KEY_TICKETS_APPTOKEN, appToken);
        editor.commit();
    }

    public String getTicketsAppToken() {
        return sharedPreferences.getString(KEY_TICKETS_APPTOKEN, null);
    }

    /**
     * Static form for callers without a Preferences instance; the instance form below uses the
     * stored context's resolver.
     */
    public static String getAndroidId(ContentResolver resolver) {
        return Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
    }

    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Language code of the device's default locale, e.g. "en" for an English locale, which matches
     * the ENGLISH constant.
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public void setGender(String gender) {
        editor.putString(GENDER, gender);
        editor.commit();
    }

    public String getGender() {
        return sharedPreferences.getString(GENDER, null);
    }

    /**
     * Maps the stored gender to MALE only when it equals the localized male label ignoring case;
     * any other non-empty value gives FEMALE, and null or "" gives "".
     */
    public String getSex() {
        String gender = getGender();
        if (gender != null && !"".equals(gender)) {
            return gender.equalsIgnoreCase(context.getResources().getString(R.string.male)) ? MALE : FEMALE;
        } else {
            return "";
        }
    }

    public void setPhone(String phone) {
        editor.putString(PHONE, phone);
        editor.commit();
    }

    public String getPhone() {
        return sharedPreferences.getString(PHONE, null);
    }

    /**
     * Delegates with the ids of the given country and region; either argument being null fails at
     * the getId call.
     */
    public void addRegion(Country country, Region region) {
        addRegion(country.getId(), region.getId());
    }

    // Regions are stored as "(country;region)" entries joined by the separator,
    // so splitting yields two parts per region that are glued back in pairs.
    private void addRegion(String countryId, String regionId) {
        // For country "1" and region "2" this builds "(1;2)". With "(1;2);(3;4)" stored, the split
        // gives "(1", "2)", "(3", "4)" and the loop rebuilds "(1;2)" and "(3;4)".
        String newRegion = "(" + countryId + SEPERATOR + regionId + ")";
        String items = sharedPreferences.getString(REGIONS, null);
        if (items == null) {
            items = "";
        }
        String[] splitItems = items.split(SEPERATOR);
        List<String> result = new ArrayList<String>();
        // An empty or missing store splits to a single empty piece, so no pairs are rebuilt; a
        // trailing odd piece is skipped because the loop stops before the last index.
        if (splitItems.length > 1) {
            for (int i = 0; i < splitItems.length - 1; i = i + 2) {
                result.add(new StringBuilder().append(splitItems[i]).append(SEPERATOR)
                        .append(splitItems[i + 1]).toString());
            }
        }
        // An already stored pair is not written again, so adding a duplicate leaves the store
        // untouched.
        if (!result.contains(newRegion)) {
            result.add(newRegion);
            String itemsString = "";
            for (String item : result) {
                itemsString = new StringBuilder().append(itemsString).append(item)
                        .append(SEPERATOR).toString();
            }
            // Drops the separator appended after the last entry, e.g. "(1;2);(3;4);" becomes
            // "(1;2);(3;4)".
            itemsString = itemsString.substring(0, itemsString.length() - 1);
            editor.putString(REGIONS, itemsString);
            editor.commit();
        }
    }

    /**
     * Splits on every separator without re-pairing, so "(1;2)" comes back as the two pieces "(1"
     * and "2)", and an empty store gives a list with one empty string.
     */
    public List<String> getPushRegions() {
        String[] splitItems = sharedPreferences.getString(REGIONS, "").split(SEPERATOR);
        return new ArrayList<String>(Arrays.asList(splitItems));
    }

    /**
     * Uses the same pair rebuilding as addRegion; the loop's double increment steps two pieces at
     * a time.
     */
    public void removeRegion(Country country, Region region) {
        String oldRegion = "(" + country.getId() + SEPERATOR + region.getId() + ")";
        String items = sharedPreferences.getString(REGIONS, "");
        String[] splitItems = items.split(SEPERATOR);
        List<String> result = new ArrayList<String>();
        if (splitItems.length > 1) {
            for (int i = 0; i < splitItems.length - 1; i++, i++) {
                result.add(new StringBuilder().append(splitItems[i]).append(SEPERATOR)
                        .append(splitItems[i + 1]).toString());
            }
        }
        // Only writes when the pair was present; List.remove drops the first matching entry.
        if (result.contains(oldRegion)) {
            result.remove(oldRegion);
            String itemsString = "";
            for (String item : result) {
                itemsString = new StringBuilder().append(itemsString).append(item)
                        .append(SEPERATOR).toString();
            }
            // Removing the last pair leaves nothing to trim, so an empty string is stored.
            if (!"".equals(itemsString)) {
                itemsString = itemsString.substring(0, itemsString.length() - 1);
            } else {
                itemsString = "";
            }
            editor.putString(REGIONS, itemsString);
            editor.commit();
        }
    }

    /**
     * Returns false when regions were never stored; otherwise rebuilds the pairs as addRegion does
     * and checks for the exact "(country;region)" text.
     */
    public boolean isAtRegion(Country country, Region region) {
        String regionToCheck = "(" + country.getId() + SEPERATOR + region.getId() + ")";
        String items = sharedPreferences.getString(REGIONS, null);
        if (items == null) {
            return false;
        }
        String[] splitItems = items.split(SEPERATOR);
        List<String> result = new ArrayList<String>();
        if (splitItems.length > 1) {
            for (int i = 0; i < splitItems.length - 1; i = i + 2) {
                result.add(new StringBuilder().append(splitItems[i]).append(SEPERATOR)
                        .append(splitItems[i + 1]).toString());
            }
        }
        return result.contains(regionToCheck);
    }

    /**
     * Marks the vendor list as changed even when the id was already present and nothing was added.
     */
    public void addToMyVendors(String vendorId) {
        if (!isMyVendor(vendorId)) {
            addToList(MY_VENDORS_SET, vendorId);
        }
        myVendorsListWasChanged(true);
    }

    public List<String> getMyVendorsIds() {
        return getList(MY_VENDORS_SET);
    }

    public void removeFromMyVendors(String vendorId) {
        removeFromList(MY_VENDORS_SET, vendorId);
        myVendorsListWasChanged(true);
    }

    /**
     * Adds only ids not yet in the list and writes once at the end; the changed flag is set only
     * if at least one id was new.
     */
    public void addToMyVendors(List<String> vendorIds) {
        List<String> itemsList = getList(MY_VENDORS_SET);
        boolean changed = false;
        for (int i = 0; i < vendorIds.size(); i++) {
            String vendorId = vendorIds.get(i);
            if (!itemsList.contains(vendorId)) {
                itemsList.add(vendorId);
                changed = true;
            }
        }
        if (changed) {
            setList(MY_VENDORS_SET, itemsList);
            myVendorsListWasChanged(true);
        }
    }

    /**
     * Does nothing while metadata is not loaded; otherwise adds every licence holder id through
     * the bulk add, keeping ids already selected.
     */
    public void selectAllMyVendors() {
        Metadata metadata = MobileCouponModule.getInstance().getMetadata();
        if (metadata != null) {
            List<LicenceHolder> vendors = metadata.getLicenceHolders();
            List<String> vendorIds = new ArrayList<String>();
            for (LicenceHolder vendor : vendors) {
                vendorIds.add(vendor.getId());
            }
            addToMyVendors(vendorIds);
        }
    }

    /**
     * Stores an empty string, which getList reads back as an empty list.
     */
    public void clearMyVendors() {
        setList(MY_VENDORS_SET, new ArrayList<String>());
        myVendorsListWasChanged(true);
    }

    public boolean isMyVendor(String vendorId) {
        return getList(MY_VENDORS_SET).contains(vendorId);
    }

    /**
     * Callers use this flag to know the vendor list needs handling; it stays true until some
     * caller passes false.
     */
    public void myVendorsListWasChanged(boolean isChanged) {
        editor.putBoolean(MY_VENDORS_LIST_WAS_CHANGED, isChanged);
        editor.commit();
    }

    public void setAutomaticNotifications(boolean value) {
        editor.putBoolean(AUTOMATIC_NOTIFICATIONS, value);
        editor.commit();
    }

    public boolean isAutomaticNotifications() {
        return sharedPreferences.getBoolean(AUTOMATIC_NOTIFICATIONS, false);
    }

    /**
     * Defaults to true, so a store that never recorded the flag reports a change.
     */
    public boolean isMyVendorListWasChanged() {
        return sharedPreferences.getBoolean(MY_VENDORS_LIST_WAS_CHANGED, true);
    }

    /**
     * Merges server-side push settings into local state only where local state is empty, so local
     * choices are never overwritten by the server.
     */
    public void setUserPreferences(UserPreferences userPreferences) {
        if (userPreferences != null) {
            String vendorsFromServer = userPreferences.getPushLicenceHolderIds();
            // Server vendor ids are adopted only when the local vendor list is empty; each id is
            // trimmed, empty pieces are skipped, and every add commits on its own.
            if (vendorsFromServer != null && !"".equals(vendorsFromServer)
                    && (getMyVendorsIds() == null || getMyVendorsIds().size() <= 0)) {
                String[] array = vendorsFromServer.split(SEPERATOR);
                for (int i = 0; i < array.length; i++) {
                    if (!"".equals(array[i])) {
                        addToMyVendors(array[i].trim());
                    }
                }
            }
            // Server regions are stored with all spaces removed, e.g. "(1; 2)" becomes "(1;2)",
            // and only when no regions are saved locally.
            String regionsFromServer = userPreferences.getPushRegions();
            if (regionsFromServer != null && !"".equals(regionsFromServer)) {
                String savedRegions = sharedPreferences.getString(REGIONS, null);
                if (savedRegions == null || "".equals(savedRegions)) {
                    regionsFromServer = regionsFromServer.replace(" ", "");
                    editor.putString(REGIONS, regionsFromServer);
                    editor.commit();
                }
            }
        }
    }

    /**
     * Returns the stored region string as is, or null when never set, without splitting or
     * pairing.
     */
    public String getRawRegions() {
        return sharedPreferences.getString(REGIONS, null);
    }

    public String getRawMyVendors() {
        return sharedPreferences.getString(MY_VENDORS_SET, null);
    }

    /**
     * Same pattern as the vendor list: add when absent, and mark the deleted list changed in every
     * case.
     */
    public void addToDeleted(String campaignId) {
        if (!isDeleted(campaignId)) {
            addToList(DELETED_COUPONS_IDS, campaignId);
        }
        deletedListWasChanged(true);
    }

    public List<String> getDeletedIds() {
        return getList(DELETED_COUPONS_IDS);
    }

    public void removeFromDeleted(String campaignId) {
        removeFromList(DELETED_COUPONS_IDS, campaignId);
        deletedListWasChanged(true);
    }

    public boolean isDeleted(String campaignId) {
        return getList(DELETED_COUPONS_IDS).contains(campaignId);
    }

    public void deletedListWasChanged(boolean isChanged) {
        editor.putBoolean(DELETED_LIST_WAS_CHANGED, isChanged);
        editor.commit();
    }

    /**
     * Defaults to true, like the vendor flag, so a missing flag reads as changed.
     */
    public boolean isDeletedListWasChanged() {
        return sharedPreferences.getBoolean(DELETED_LIST_WAS_CHANGED, true);
    }

    /**
     * Stores month-day-year with dashes, e.g. 5 March 1990 becomes "03-05-1990"; a null calendar
     * leaves the stored value unchanged.
     */
    public void setBirthDay(Calendar calendar) {
        if (calendar != null) {
            DateFormat format = new SimpleDateFormat("MM-dd-yyyy");
            String value = format.format(calendar.getTime());
            editor.putString(BIRTHDAY, value);
            editor.commit();
        }
    }

    /**
     * Parses with the same pattern as setBirthDay; when parsing fails the stack trace is printed
     * and null is returned, the same as when nothing was saved.
     */
    public Calendar getBirthDay() {
        String birthday = sharedPreferences.getString(BIRTHDAY, null);
        Calendar calendar = null;
        if (birthday != null) {
            try {
                DateFormat format = new SimpleDateFormat("MM-dd-yyyy");
                Date date = format.parse(birthday);
                calendar = Calendar.getInstance();
                calendar.setTime(date);
            } catch (ParseException exception) {
                exception.printStackTrace();
            }
        }
        return calendar;
    }

    /**
     * Reads true until setApplicationWasLaunched writes false, and again after clear removes the
     * key.
     */
    public boolean isFirstApplicationLaunch() {
        return sharedPreferences.getBoolean(FIRST_PROGRAM_LAUNCH, true);
    }

    public void setApplicationWasLaunched() {
        editor.putBoolean(FIRST_PROGRAM_LAUNCH, false);
        editor.commit();
    }

    public void setRegistrationCompleted() {
        editor.putBoolean(REGISTRATION_COMPLETED, true).commit();
    }

    public boolean isRegistrationCompleted() {
        return sharedPreferences.getBoolean(REGISTRATION_COMPLETED, false);
    }

    /**
     * Returns a new mutable list each call; pieces are trimmed and empty ones dropped, e.g. "a;
     * b;;" gives "a" and "b", and a missing key gives an empty list.
     */
    private List<String> getList(String prefTag) {
        String items = sharedPreferences.getString(prefTag, null);
        List<String> result = new ArrayList<String>();
        if (items != null) {
            String[] array = items.split(SEPERATOR);
            for (int i = 0; i < array.length; i++) {
                if (!"".equals(array[i])) {
                    result.add(array[i].trim());
                }
            }
        } else {
            return result;
        }
        return result;
    }

    /**
     * Appends the separator after every item, e.g. "a" and "b" become "a;b;", and the substring
     * call keeps the whole string, so the trailing ";" is stored and getList ignores it.
     */
    private void setList(String prefTag, List<String> itemsList) {
        String itemsString = "";
        for (String item : itemsList) {
            itemsString = new StringBuilder().append(itemsString).append(item)
                    .append(SEPERATOR).toString();
        }
        itemsString = itemsString.substring(0, itemsString.length());
        editor.putString(prefTag, itemsString);
        editor.commit();
    }

    /**
     * List.remove drops only the first match; removing an absent id still rewrites the same list.
     */
    private void removeFromList(String prefTag, String item) {
        List<String> itemsList = getList(prefTag);
        itemsList.remove(item);
        setList(prefTag, itemsList);
    }

    /**
     * Appends without a duplicate check, so callers check membership first, as addToMyVendors and
     * addToDeleted do.
     */
    private void addToList(String prefTag, String item) {
        List<String> itemsList = getList(prefTag);
        itemsList.add(item);
        setList(prefTag, itemsList);
    }

    public String getVersion() {
        return context.getString(R.string.version);
    }

    /**
     * Turns the integer resource into its decimal string form.
     */
    public String getServiceID() {
        return new StringBuilder().append(context.getResources()
                .getInteger(R.integer.service_id)).toString();
    }

    public void saveAuthGuid(String authGuid) {
        editor.putString(AUTH_GUID, authGuid);
        editor.commit();
    }

    public String getAuthGuid() {
        return sharedPreferences.getString(AUTH_GUID, null);
    }

    public void setActivationCode(String code) {
        editor.putString(ACTIVATION_CODE, code);
        editor.commit();
    }

    public String getActivationCode() {
        return sharedPreferences.getString(ACTIVATION_CODE, "");
    }

    public boolean isPinSet() {
        return sharedPreferences.getBoolean(PIN_SET, false);
    }

    public void setPinSet(boolean isSet) {
        editor.putBoolean(PIN_SET, isSet).commit();
    }

    /**
     * Removes every key in this file, including PIN, tokens and flags, so later reads return each
     * getter's default.
     */
    public void clear() {
        editor.clear().commit();
    }

    public void setAskForPin(boolean isSet) {
        editor.putBoolean(ASK_PIN, isSet).commit();
    }

    /**
     * Defaults to true, so PIN prompting is on until explicitly turned off.
     */
    public boolean askForPin() {
        return sharedPreferences.getBoolean(ASK_PIN, true);
    }

    public void setRemindFriday(boolean isSet) {
        editor.putBoolean(REMIND_FRIDAY, isSet).commit();
    }

    public boolean doRemindFriday() {
        return sharedPreferences.getBoolean(REMIND_FRIDAY, false);
    }

    public void setRemindSaturday(boolean isSet) {
        editor.putBoolean(REMIND_SATURDAY, isSet).commit();
    }

    public boolean doRemindSaturday() {
        return sharedPreferences.getBoolean(REMIND_SATURDAY, false);
    }

    public void setRemindSpecial(boolean isSet) {
        editor.putBoolean(REMIND_SPECIAL, isSet).commit();
    }

    public boolean doRemindSpecial() {
        return sharedPreferences.getBoolean(REMIND_SPECIAL, false);
    }

    public void setPin(String pin) {
        editor.putString(PIN, pin).commit();
    }

    public String getPin() {
        return sharedPreferences.getString(PIN, null);
    }

    /**
     * Stores the enum's status code; a null payment method fails at getStatus.
     */
    public void setPaymentMethod(PaymentMethod paymentMethod) {
        editor.putInt(PAYMENT_METHOD, paymentMethod.getStatus()).commit();
    }

    /**
     * Reads 0 when nothing was saved and leaves the mapping of any code to PaymentMethod.fromCode.
     */
    public PaymentMethod getPaymentMethod() {
        int paymentMethodInt = sharedPreferences.getInt(PAYMENT_METHOD, 0);
        return PaymentMethod.fromCode(paymentMethodInt);
    }

    /**
     * Each day is followed by the separator, e.g. "a" and "b" store "a;b;"; an empty array stores
     * "".
     */
    public void setSpecialDays(String[] days) {
        String data = "";
        for (String day : days) {
            data += day + SEPERATOR;
        }
        editor.putString(SPECIAL_DAYS, data).commit();
    }

    /**
     * Returns null when never set; String.split drops the trailing empty piece, so "a;b;" gives
     * two days, while a stored "" gives one empty string.
     */
    public String[] getSpecialDays() {
        String data = sharedPreferences.getString(SPECIAL_DAYS, null);
        return data != null ? data.split(SEPERATOR) : null;
    }

    public boolean isUseCurrentPositionAsHome() {
        return sharedPreferences.getBoolean(USE_CURRENT_LOCATION_AS_HOME, false);
    }

    public void setUseCurrentPositionAsHome(boolean value) {
        editor.putBoolean(USE_CURRENT_LOCATION_AS_HOME, value).commit();
    }

    /**
     * Returns the stored string as is, or null when unset; no format is enforced by setHome.
     */
    public String getHome() {
        return sharedPreferences.getString(HOME_POSITION, null);
    }

    public void setHome(String value) {
        editor.putString(HOME_POSITION, value).commit();
    }

    public boolean isFoursquareLoginDialogShown() {
        return sharedPreferences.getBoolean(FOURSQUARE_LOGIN_DIALOG, false);
    }

    public void setFoursquareLoginDialogShown(boolean value) {
        editor.putBoolean(FOURSQUARE_LOGIN_DIALOG, value).commit();
    }

    public void setParticipate(boolean value) {
        editor.putBoolean(COUPON_PARTICIPATE, value).commit();
    }

    public boolean getParticipate() {
        return sharedPreferences.getBoolean(COUPON_PARTICIPATE, false);
    }

    public void setUpdated(boolean value) {
        editor.putBoolean(UPDATE_TO_NEW_VERSION, value).commit();
    }

    public boolean getUpdated() {
        return sharedPreferences.getBoolean(UPDATE_TO_NEW_VERSION, false);
    }

    /**
     * Defaults to null, so callers can treat null as not logged in to the service.
     */
    public String getFoursquareAccessToken() {
        return sharedPreferences.getString(FOURSQUARE_ACCESS_TOKEN, null);
    }

    public void setFoursquareAccessToken(String token) {
        editor.putString(FOURSQUARE_ACCESS_TOKEN, token).commit();
    }

    /**
     * There is no way to reset this flag here other than clear.
     */
    public void setLicenceAccepted() {
        editor.putBoolean(ACCEPT_LICENCE, true).commit();
    }

    public boolean isLicenceAccepted() {
        return sharedPreferences.getBoolean(ACCEPT_LICENCE, false);
    }
}
