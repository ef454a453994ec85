package ch.zvv.nachtzuschlag.flurry;

/**
 * Analytics event names for Flurry. Constants ending in _FORMAT, plus EVENT_LOCATIONS_FILTER_ON,
 * hold one %s to fill with String.format before logging. Each string is the logged name itself, so
 * any character change, including spaces, records the event under a different name.
 */
public class FlurryEvents {

    // -------- Preparation events ---------

    /**
     * Logged when a session starts.
     */
    public static final String EVENT_START_SESSION = "Start Session";

    // -------- Navigation events ---------

    /**
     * Events that are logged when tabs are opened. Name is self explaining.
     */
    public static final String EVENT_LOCATIONS_TAB = "Navigation: Location Tab opened";
    /**
     * Like the location tab event, these three are logged when their tab opens.
     */
    public static final String EVENT_TICKET_TAB_OPENED = "Navigation: Ticket Tab opened";
    public static final String EVENT_MORE = "Navigation: More Tab opened";
    public static final String EVENT_SETTINGS_TAB_OPENED = "Navigation: Settings Tab opened";

    // -------- Locations Tab ---------
    /**
     * Events that are logged when some location is opened. Name is self explaining.
     */
    public static final String EVENT_LOCATION_VISITED_FORMAT = "Locations Tab: Location %s opened";
    /**
     * Events that are logged when some region is opened. Name is self explaining.
     */
    public static final String EVENT_REGION_VISITED_FORMAT = "Locations Tab: Region %s opened";
    /**
     * This event is logged when the user opens the filter dialog
     */
    public static final String EVENT_LOCATIONS_FILTER_OPENED = "Locations Tab: Filter opened";
    /**
     * This event is logged when the user switches a filter setting; the filter name is formatted in.
     */
    public static final String EVENT_LOCATIONS_FILTER_ON = "Locations Tab: Filter %s switch";
    /**
     * This event is logged when the user opens the map
     */
    public static final String EVENT_LOCATIONS_MAP = "Locations Tab: Map opened";
    /**
     * This event is logged when the user opens filter to see his/her favorite list.
     */
    public static final String EVENT_FAVORITE_LOCATIONS = "Locations Tab: Favorites opened";
    /**
     * This event is logged when user goes from map mode back to list mode.
     */
    public static final String EVENT_LOCATIONS_LIST = "Locations Tab: List opened";

    /**
     * This event is logged when user wants to share information on facebook.
     */
    public static final String EVENT_SOCIAL_FACEBOOK_FORMAT = "Locations Tab: Location – Facebook message %s";
    /**
     * This event is logged when user wants to share information on twitter.
     */
    public static final String EVENT_SOCIAL_TWITTER_FORMAT = "Locations Tab: Location – Twitter message %s";
    /**
     * This event is logged when user wants to share information on foursquare.
     */
    public static final String EVENT_SOCIAL_FOURSQUARE_FORMAT = "Locations Tab: Location – Foursquare checkin %s";
    /**
     * This event is logged when user authenticates with foursquare.
     */
    public static final String EVENT_SOCIAL_FOURSQUARE_LOGIN_SUCCESS = "Locations Tab: Foursquare Login successful";
    /**
     * This event is logged when user cancels the foursquare authentication form.
     */
    public static final String EVENT_SOCIAL_FOURSQUARE_LOGIN_CANCEL = "Locations Tab: Foursquare Login cancel";
    /**
     * This event is logged when user opens persons at some location.
     */
    public static final String EVENT_SOCIAL_PERSONS_AT_LOCATION_FORMAT = "Locations Tab: Location – Persons at Location opened %s";
    /**
     * This event is logged when the tips of some location are shown.
     */
    public static final String EVENT_SOCIAL_TIPPS_FORMAT = "Locations Tab: Location – Tips shown %s";
    /**
     * This event is logged when user writes a tip.
     */
    public static final String EVENT_SOCIAL_TIPPS_WRITTEN_FORMAT = "Locations Tab: Location – Tips written %s";

    // -------- Ticket Tab events -------------

    /**
     * This event is logged when user opens contest
     */
    public static final String EVENT_TICKETS_CONTEST_OPENED = "Ticket Tab: Contest opened";
    /**
     * This event is logged when user finishes the contest registration
     */
    public static final String EVENT_TICKETS_CONTEST_FINISHED = "Ticket Tab: Contest finished registration";
    /**
     * This event is logged when user opens current tickets part of the tab.
     */
    public static final String EVENT_TICKETS_CURRENT = "Ticket Tab: Current Tickets Tab opened";
    /**
     * This event is logged when user opens archived tickets part of the tab.
     */
    public static final String EVENT_TICKETS_ARCHIVED = "Ticket Tab: Archived Tickets Tab opened";
    /**
     * This event is logged when user opens a ticket row.
     */
    public static final String EVENT_TICKETS_TICKET_OPENED = "Ticket Tab: Ticket opened";
    /**
     * This event is logged when user opens archived ticket.
     */
    public static final String EVENT_TICKETS_ARCHIVED_TICKET_OPENED = "Ticket Tab: Archived Ticket opened";
    /**
     * This event is logged when user clicks Buy my Night Supplement button
     */
    public static final String EVENT_TICKETS_BUY_SUPPLEMENT = "Ticket Tab: Buy Night Supplement button clicked";
    /**
     * This event is logged when user clicks Buy my Night Supplement button in Buy Ticket box.
     */
    public static final String EVENT_TICKETS_BUY_SUPPLEMENT_BUY_TICKET = "Ticket Tab: Buy Ticket: Buy Night Supplement clicked";

    /**
     * This event is logged when user opens Coupon part of the ticket tab.
     */
    public static final String EVENT_TICKETS_COUPONS_VIEW = "Ticket Tab: Coupons view opened";
    /**
     * This event is logged when user enters coupon number.
     */
    public static final String EVENT_TICKETS_COUPON_ENTERED = "Ticket Tab: Coupons view – Coupon number entered";
    /**
     * This event is logged when user uses coupon.
     */
    public static final String EVENT_TICKETS_COUPON_USED = "Ticket Tab: Coupons view – Coupon used";

    /**
     * This event is logged when user cancels the password dialog while buying the ticket.
     */
    public static final String EVENT_TICKETS_PASSWORD_CANCELED = "Ticket Tab: Buy Ticket: Password canceled";
    /**
     * This event is logged when user enters the password while buying the ticket.
     */
    public static final String EVENT_TICKETS_PASSWORD_ENTERED = "Ticket Tab: Buy Ticket: Password entered";
    /**
     * This event is logged when user purchases complete using easyPay
     */
    public static final String EVENT_TICKETS_EASYPAY_SUCCESS = "Ticket Tab: Buy Ticket: easyPay successful";
    /**
     * This event is logged when user cancels the easyPay payment
     */
    public static final String EVENT_TICKETS_EASYPAY_CANCELED = "Ticket Tab: Buy Ticket: easyPay canceled";

    /**
     * This event is logged when user taps the Bring-Me-Home button. He will be redirected to App Store.
     */
    public static final String EVENT_TICKETS_HOME_STORE = "Ticket Tab: Bring-Me-Home button clicked – move to App Store";
    /**
     * This event is logged when user taps the Bring-Me-Home button. He will be redirected to ZVV Fahrplan App.
     */
    public static final String EVENT_TICKETS_HOME_APP = "Ticket Tab: Bring-Me-Home button clicked – move to ZVV Fahrplan App";
    /**
     * This event is logged when user taps the Bring-Me-Home button. He will be redirected to the Settings Tab.
     */
    public static final String EVENT_TICKETS_HOME_SETTINGS = "Ticket Tab: Bring-Me-Home button clicked – move to Settings";


    // -------- More events -------------
    /**
     * This event is logged when user clicks on the terms of use button
     */
    public static final String EVENT_MORE_TERMS_OPENED = "More: Terms of Use opened";
    /**
     * This event is logged when user clicks on Mobile timetable button
     */
    public static final String EVENT_MORE_TIMETABLE_OPENED = "More: Mobile Timetable opened";
    /**
     * This event is logged when user clicks show plan button
     */
    public static final String EVENT_MORE_PLAN_OPENED = "More: Nightnetwork Plan opened";
    /**
     * This event is logged when user clicks contact button
     */
    public static final String EVENT_MORE_CONTACT_OPENED = "More: Contact opened";

    // -------- Registration events -------------

    /**
     * This event is logged when user starts the registration.
     */
    public static final String EVENT_REGISTRATION_START = "Registration: Start Registration";
    /**
     * This event is logged when user clicks the send access code button
     */
    public static final String EVENT_REGISTRATION_SEND_ACCESS_CODE_CLICKED = "Registration: Send Access Code clicked";
    /**
     * This event is logged when user enters the phone number
     */
    public static final String EVENT_REGISTRATION_PHONE_ENTERED = "Registration: Phone number entered";
    /**
     * This event is logged when user enters wrong number format
     */
    public static final String EVENT_REGISTRATION_PHONE_WRONG = "Registration: Phone number format wrong";
    /**
     * This event is logged when the user clicks check access code button
     */
    public static final String EVENT_REGISTRATION_CHECK_ACCESS_CODE_CLICKED = "Registration: Check Access Code clicked ";
    /**
     * This event is logged when user enters the access code
     */
    public static final String EVENT_REGISTRATION_ACCESS_CODE_ENTERED = "Registration: Access Code entered";
    /**
     * This event is logged when user inputs the wrong access code
     */
    public static final String EVENT_REGISTRATION_WRONG_ACCESS_CODE = "Registration: Access Code wrong";
    /**
     * This event is logged when user access code is checked
     */
    public static final String EVENT_REGISTRATION_ACCESS_CODE_CHECKED = "Registration: Registration successful";

    /**
     * This event is logged when user sets up the birthdate
     */
    public static final String EVENT_REGISTRATION_BIRTHDATE_SETUP = "Account Settings: Birthdate entered";
    /**
     * This event is logged when user sets up the gender
     */
    public static final String EVENT_REGISTRATION_GENDER_SETUP = "Account Settings: Gender entered";
    /**
     * This event is logged when user opens the payment method
     */
    public static final String EVENT_REGISTRATION_PAYMENT_START = "Account Settings: Payment method opened";
    /**
     * This event is logged when user clicks the save button
     */
    public static final String EVENT_SETTINGS_SAVE_CLICKED = "Account Settings: Save button clicked";

    // -------- Settings events -------------

    /**
     * This event is logged when user activates password.
     */
    public static final String EVENT_SETTINGS_PASSWORD_ACTIVATED = "Account Settings: Password activated switch - on";
    /**
     * This event is logged when user de-activates password.
     */
    public static final String EVENT_SETTINGS_PASSWORD_DEACTIVATED = "Account Settings: Password activated switch - off";
    /**
     * This event is logged if user decides to cancel the password entering.
     */
    public static final String EVENT_SETTINGS_PASS_ENTER_CANCEL = "Account Settings: Password entering canceled";
    /**
     * This event is logged if user selects the easypay method.
     */
    public static final String EVENT_SETTINGS_EASYPAY_SELECTED = "Account Settings: Payment method – EasyPay selected";
    /**
     * This event is logged when the datatrans process is canceled.
     */
    public static final String EVENT_SETTINGS_DATATRANS_CANCELED = "Account Settings: Payment method – Datatrans Process canceled";
    /**
     * This event is logged when user starts datatrans payment.
     */
    public static final String EVENT_SETTINGS_DATATRANS_STARTED = "Account Settings: Payment method – Datatrans Process started";
    /**
     * This event is logged when user successfully payed with datatrans
     */
    public static final String EVENT_SETTINGS_DATATRANS_SUCCESS = "Account Settings: Payment method – Datatrans Process successful";

    /**
     * This event is logged when user activates the Friday reminder.
     */
    public static final String EVENT_SETTINGS_REMINDER_FRIDAY_ON = "Settings: Reminder – Friday switch - on";
    /**
     * This event is logged when user de-activates the Friday reminder.
     */
    public static final String EVENT_SETTINGS_REMINDER_FRIDAY_OFF = "Settings: Reminder – Friday switch - off";
    /**
     * This event is logged when user activates the Saturday reminder.
     */
    public static final String EVENT_SETTINGS_REMINDER_SATURDAY_ON = "Settings: Reminder – Saturday switch - on";
    /**
     * This event is logged when user de-activates the Saturday reminder.
     */
    public static final String EVENT_SETTINGS_REMINDER_SATURDAY_OFF = "Settings: Reminder – Saturday switch - off";
    /**
     * This event is logged when user activates the Special Day reminder.
     */
    public static final String EVENT_SETTINGS_REMINDER_SPECIAL_DAYS_ON = "Settings: Reminder – Special Days switch - on";
    /**
     * This event is logged when user de-activates the Special Day reminder.
     */
    public static final String EVENT_SETTINGS_REMINDER_SPECIAL_DAYS_OFF = "Settings: Reminder – Special Days switch - off";

    /**
     * This event is logged when user opens change password activity.
     */
    public static final String EVENT_SETTINGS_CHANGE_PASSWORD_OPENED = "Settings: Change Password opened";
    /**
     * This event is logged when user successfully changes password.
     */
    public static final String EVENT_SETTINGS_CHANGE_PASSWORD_SUCCESS = "Settings: Change Password successful";
    /**
     * This event is logged when user cancels the change password dialog.
     */
    public static final String EVENT_SETTINGS_CHANGE_PASSWORD_CANCELED = "Settings: Change Password canceled";

    /**
     * This event is logged when user opens recommend settings dialog.
     */
    public static final String EVENT_RECOMMEND_APP = "Settings: Recommend app opened";
    /**
     * This event is logged when user recommends the app on email.
     */
    public static final String EVENT_RECOMMEND_APP_EMAIL = "Settings: Recommend app – per E-Mail ";
    /**
     * This event is logged when user recommends the app on facebook.
     */
    public static final String EVENT_RECOMMEND_APP_FACEBOOK = "Settings: Recommend app – per Facebook";

    /**
     * This event is logged after user enters the address
     */
    public static final String EVENT_SETTINGS_BRING_ME_HOME_ADDRESS_ENTERED = "Settings: Bring-Me-Home Address entered";
    /**
     * This event is logged after user sets up current location
     */
    public static final String EVENT_SETTINGS_BRING_ME_HOME_ADDRESS_CURRENT = "Settings: Bring-Me-Home Current Position set";
}
