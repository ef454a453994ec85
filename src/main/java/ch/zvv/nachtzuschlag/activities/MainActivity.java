/*
 * Hosts the app's three action-bar tabs (tickets, nearby locations, more) and keeps a separate
 * back stack of fragments for each tab, so that back navigation pops within the current tab before
 * the activity closes. onCreate may show an offline warning, starts a one-time data load, asks the
 * push question on first launch, builds the tabs and schedules a daily 19:00 reminder alarm.
 * onStart and onStop keep the static instance and active flag that other classes read, and they
 * show any stored notification or reminder. Menu items and layout click handlers pass their work
 * to the tab fragments through those fragments' static instances. The back key first closes
 * overlays inside those fragments and only then reaches the stack pop in onBackPressed.
 */
package ch.zvv.nachtzuschlag.activities;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import ch.zvv.nachtzuschlag.DataLoader;
import ch.zvv.nachtzuschlag.MobileCouponApplication;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.beans.Country;
import ch.zvv.nachtzuschlag.beans.LicenceHolder;
import ch.zvv.nachtzuschlag.beans.Metadata;
import ch.zvv.nachtzuschlag.beans.Region;
import ch.zvv.nachtzuschlag.fragments.StyleFilterFragment;
import ch.zvv.nachtzuschlag.fragments.TabCouponDetailsFragment;
import ch.zvv.nachtzuschlag.fragments.TabLocationsFragment;
import ch.zvv.nachtzuschlag.fragments.TabMore;
import ch.zvv.nachtzuschlag.fragments.TabTickets;
import ch.zvv.nachtzuschlag.fragments.TabTicketsFragment;
import ch.zvv.nachtzuschlag.fragments.TicketDetailFragment;
import ch.zvv.nachtzuschlag.listeners.TabListener;
import ch.zvv.nachtzuschlag.maps.activity.NearbyMapActivity;
import ch.zvv.nachtzuschlag.receivers.AlarmBroadcastReveiver;
import ch.zvv.nachtzuschlag.services.SetGeneralUserPreferencesAsyncTask;
import ch.zvv.nachtzuschlag.utils.StaticResources;
import ch.zvv.nachtzuschlag.utils.Utils;

import com.miravel.api.util.StringUtils;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main screen activity; other classes reach it through the static instance field, which is
 * non-null only between onStart and onStop (and from onCreate onward).
 */
public class MainActivity extends SherlockFragmentActivity {
	// Variables for tab tags
	public static final String TICKETS_TAG = "tickets_tag";
	public static final String COUPONS_TAG = "coupons_tag";
	public static final String MORE_TAG = "info_tag";
	
	public static final String PUSHLINK_API_KEY = "YOUR_PUSHLINK_API_KEY";
	public static final String TAB_COUPONS_DETAILS_FRAGMENT_TAG = "tabCouponsDetails";
	
	public static final String CATEGORY_COUPONS_LIST_TAG = "byCategoryCouponsList";
	public static final String CATEGORY_COUPON_DETAILS_TAG = "byCategoryCouponDetails";
	public static final String SEARCH_COUPON_LIST_TAG = "byCategoryCouponSearchList";
	public static final String VENDOR_DETAILS_TAG = "vendorDetailsTag";
	
	private static final String LOG_TAG = "MainActivity";
	public static MainActivity instance;
	
	public static final String VENDORS_LIST_TAG = "byCategoryVendorsList";

	public static final String COUPON_MAP_TAG = "couponMapTag";

	public static final String COUPON_MOBILE_ABOUT_TAG = "couponMobileAboutTag";
	public static final String PICTURE_ZOOM_FRAGMENT_TAG = "pictureZoomFragmentTag";
	public static final String PERSONAL_DETAILS_TAG = "personalDetailsTag";
	
	/**
	 * 1000 * 60 * 60 = 3,600,000 milliseconds, which fits comfortably in an int.
	 */
	public static final int HOUR_MILLIS = 1000 * 60 * 60;
	public static final int REQUEST_SETTINGS = 0;
	public static final String BUY_TICKET = "buy_ticket";
	public static final String CLOSE_WHEN_DONE = "return";
	
	/**
	 * True only between onStart and onStop; read through isActive().
	 */
	static boolean active = false;
	
	// current select tab handler
	private String currentSelectedTabTag = "";
	
	/**
	 * Maps a tab tag to its fragments in push order; the last entry is the fragment currently
	 * shown in that tab, and onBackPressed pops from the end.
	 */
	private Map<String, List<Fragment>> fragmentsStack = new HashMap<String, List<Fragment>>(); 
	// fragment container id
	private int currentFragmentId;
	
	/**
	 * Captured in onCreateOptionsMenu and null before that, so updateMenuIcons and
	 * showHideMenuItems check it first.
	 */
	public Menu mainMenu;
	/**
	 * Tracks whether the style filter fragment is shown; the filter menu item toggles it, and
	 * onBackPressed resets it when it trims a stack.
	 */
	public boolean filterClicked = false; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobileCouponApplication.clearLogcat();
		getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		// Set here and cleared in the finish override, so the module can tell whether this
		// activity is running.
		MobileCouponModule.getInstance().mainStarted = true;
		
		if (!Utils.isNetworkAvailable(MainActivity.this)) {
			// display offline mode message
			showOfflineModeMessage();
		}	
		
		// The data load runs once, and the flag is then stored so that later launches skip it
		// until something resets the preference.
		if(!MobileCouponModule.getInstance().getPreferences().getUpdated()) {
			DataLoader.loadDataAsync(this);	
			MobileCouponModule.getInstance().getPreferences().setUpdated(true);
		}
				
		// display question for push notification availability
		setAvailabilityPushNotification();
		
		setUpTabs(savedInstanceState);
		SetGeneralUserPreferencesAsyncTask preferencesSetter = new SetGeneralUserPreferencesAsyncTask();
		preferencesSetter.execute();
		// Set only after the tabs exist, so code reading MainActivity.instance finds the action
		// bar already populated.
		instance = this;
		setupReminder();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MobileCouponApplication.writeLogcat(LOG_TAG);
	}
	
	//sets up reminder
	private void setupReminder(){
		// The same component and request code 0 give the same PendingIntent each time, so the
		// cancel below clears any schedule made by an earlier onCreate.
		Intent intent = new Intent(this, AlarmBroadcastReveiver.class);
		AlarmManager am=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi=PendingIntent.getBroadcast(this, 0, intent, 0);
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		//if it is 19:00 or later, schedule alarm for the next day, 19:00
		if(hour >= 19){
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		calendar.set(Calendar.HOUR_OF_DAY, 19);
		calendar.set(Calendar.MINUTE, 00);
		calendar.set(Calendar.SECOND, 00);
		
		am.cancel(pi);
		// RTC_WAKEUP fires on wall-clock time even if the device sleeps, and INTERVAL_DAY repeats
		// it every day after the first trigger.
		am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
		
	}
	
	/**
	 * Shows a stored reminder once; nothing appears when the message is empty, and the title falls
	 * back to the push notification title string.
	 */
	public void showReminderNotification() {
		MobileCouponModule module = MobileCouponModule.getInstance();
		if(module != null) {
			final Preferences prefs = module.getPreferences();
			if(prefs != null) {
				String message = prefs.getReminderNotificationText();
				if(!StringUtils.isEmpty(message)) {
					String title = prefs.getReminderNotificationTitle();
					if(StringUtils.isEmpty(title)) {
						title = getString(R.string.push_notification_title);
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(title)
							.setMessage(message)
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				
								public void onClick(DialogInterface dialogInterface, int buttonId) {
									// The text is cleared only when OK is pressed, so a dialog
									// dismissed any other way appears again on the next onStart.
									prefs.clearReminderNotification();
								}
				
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		}
	}
	
	public static boolean isActive() {
		return active;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, StaticResources.FLURRY_API_KEY);
		active = true;
		instance = this;
		showNotificationIfExists();
		showReminderNotification();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		active = false;
		// Cleared so that other classes stop calling into this activity while it is not visible.
		instance = null;
		FlurryAgent.onEndSession(this);
	}

	public String getCurrentSelectedTabTag()
	{
		return currentSelectedTabTag;
	}

	public void setCurrentSelectedTabTag(String currentSelectedTabTag)
	{
		this.currentSelectedTabTag = currentSelectedTabTag;
	}
	
	public void setCurrentFragmentId(int fragmentId)
	{
		this.currentFragmentId = fragmentId;
	}
	
	public int getCurrentFragmentId()
	{
		return this.currentFragmentId;
	}
	
	public Fragment getLastFragment()
	{
		// Returns null when the current tab has no stack yet or its stack is empty.
		List<Fragment> stack = fragmentsStack.get(currentSelectedTabTag);
		if(stack != null && stack.size() > 0)
		{
			return stack.get(stack.size() - 1);	
		}
		
		return null;
	}
	
	private void setUpTabs(Bundle savedInstanceState)
	{
	
		ActionBar actionBar = getSupportActionBar();
		ActionBar.Tab tab;
		TabListener<?> tabListener;
		
		// Setup the first tab
		String tabLabel = getResources().getString(R.string.tickets_tab_label);
		// Tags are the string constants above, which showHideMenuItems and onKeyDown compare
		// against to decide per-tab behaviour; tabs are added in the order tickets, coupons, more,
		// so index 0 is tickets.
		tab = actionBar.newTab();
		tab.setTag(TICKETS_TAG);
		tab.setCustomView(R.layout.tab_label_ticket);
		// Each TabListener gets this activity and the fragment class to create for its tab.
		tabListener = new TabListener<TabTicketsFragment>(this, tabLabel, TabTicketsFragment.class);
		tab.setTabListener(tabListener);
		actionBar.addTab(tab);
		
		// Setup the second tab
		tabLabel = getResources().getString(R.string.nearby_tab_label);
		tab = actionBar.newTab();
		tab.setTag(COUPONS_TAG);
		tab.setCustomView(R.layout.tab_label_coupon);
		tabListener = new TabListener<TabLocationsFragment>(this, tabLabel, TabLocationsFragment.class);
		tab.setTabListener(tabListener);
		actionBar.addTab(tab);
		
		// setup the last tab
		tabLabel = getResources().getString(R.string.tab_more_label);
		tab = actionBar.newTab();
		tab.setTag(MORE_TAG);
		tab.setCustomView(R.layout.tab_label_info);
		tabListener = new TabListener<TabMore>(this, tabLabel, TabMore.class);
		tab.setTabListener(tabListener);
		actionBar.addTab(tab);
		
		
		// change navigation mode for the ActionBar
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			
	}
	
	static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

	/**
	 * Returns true only on SUCCESS. A recoverable status shows the Play Services dialog with
	 * request code 1001, and any other failure shows a toast; both of those return false.
	 */
	public boolean checkPlayServices() {
	    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    if (status != ConnectionResult.SUCCESS) {
	        if(GooglePlayServicesUtil.isUserRecoverableError(status)) {
	            showErrorDialog(status);
	        } else {
	            Toast
	            .makeText( this,
	                        this
	                            .getString(R.string.play_services_not_supported),
	                    Toast.LENGTH_LONG).show();
	           return false;
	        }
	        return false;
	    }
	    return true;
	}
	
	private void showErrorDialog(int statusCode) {
	    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, this, 
	                                                          REQUEST_CODE_RECOVER_PLAY_SERVICES);
	    dialog.show();
	}
	
	/**
	 * The current tab's stack must already exist through createStackForTab, or get returns null
	 * and size() throws a NullPointerException.
	 */
	public void addFragmentToStack(Fragment fragmentToAdd)
	{
		List<Fragment> currentStack = fragmentsStack.get(currentSelectedTabTag);
		
		// avoid replacing of the last fragment with itself
		int fragmentCount = currentStack.size();
		// Compares by identity, so pushing the fragment already on top leaves the stack unchanged,
		// while an equal but different instance is still added.
		if(fragmentCount <= 0 || currentStack.get(fragmentCount - 1) != fragmentToAdd) {
			fragmentsStack.get(currentSelectedTabTag).add(fragmentToAdd);
		}
	}

	public void clearFragmentStack() {
		List<Fragment> currentStack = fragmentsStack.get(currentSelectedTabTag);
		currentStack.clear();
	}

	public boolean isStackEmpty()
	{
		// Tests the map of tab stacks, so it is true only while no tab stack has been created; it
		// does not look at whether the current tab's list is empty.
		return fragmentsStack.isEmpty();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    mainMenu = menu;
	    updateMenuIcons();
	    
	    // Shows the home and filter items to match the tab already selected when the menu is first
	    // built.
	    showHideMenuItems(this.getSupportActionBar().getSelectedTab());
	    return true;
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ret = true;

	    switch (item.getItemId()) {
	        case R.id.menuBringMeHome:
	        	onBringMeHomeClick();
	        	break;
	        case R.id.menuFilter:
	        	FlurryAgent.logEvent("Locations Tab: Filter opened");
	        	
	            // The first press pushes a new StyleFilterFragment onto the current tab's stack,
	            // and the next press pops it through onBackPressed.
	            filterClicked = !filterClicked;
	            if(filterClicked){
	            	StyleFilterFragment frag = new StyleFilterFragment();
	            	showFragment(frag);
	            }
	            else{
	            	onBackPressed();
	            }
	            break;
	            
	        case R.id.menuSettings:
	            Intent intent = new Intent(this, SettingsActivity.class);
		        // The result comes back through onActivityResult under REQUEST_SETTINGS.
		        startActivityForResult(intent, REQUEST_SETTINGS);
	            break;
	            
	        default:
	            ret = super.onOptionsItemSelected(item);
	    }
	    
	    return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_RESET from the settings screen asks for a restart
		if(requestCode == REQUEST_SETTINGS && resultCode == SettingsActivity.RESULT_RESET)
		{
			// restart the application from the splash screen
			finish();
			Intent intent = new Intent(MainActivity.this, SplashActivity.class);
	        startActivity(intent);			
		}
		else {
			// The ZXing helper returns null when the request code is not its scan request, so only
			// scan results are logged.
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if(scanResult != null) {
				Log.e(LOG_TAG, String.valueOf(scanResult.getContents()));
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	// Event handler for call BACK button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_HOME) {
			finish();
		}
		
		// Each early return below skips super.onKeyDown, so the default back handling, and with it
		// the stack pop in onBackPressed, does not run for that press.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// determine which tab is currently opened using tag
			String tabTag = (String) this.getSupportActionBar().getSelectedTab().getTag();
			
			// handle back action for coupons tab
			if("coupons_tag".equals(tabTag)) {
			    if(NearbyMapActivity.instance != null) {
			    	if(NearbyMapActivity.instance.nearbyCouponsList.getVisibility() == View.VISIBLE) {
			    		// The nearby list is hidden only when the tab is at its root fragment;
			    		// with deeper fragments the back press falls through to a normal stack
			    		// pop.
			    		if(fragmentsStack.get(currentSelectedTabTag).size() <= 1) {
			    			NearbyMapActivity.instance.hideNearbyList();
			    			// change title
							ActionBar actionBar = this.getSupportActionBar();
							actionBar.setTitle(R.string.nearby);
			    			return false;
			    		}
			    	}
			    }
			    
			    if (TabCouponDetailsFragment.instance != null) {
				    if(TabCouponDetailsFragment.instance.qrShowing) {
					    TabCouponDetailsFragment.instance.hideQr();
					    return false;//no further action
				    }
			    };
			} else if("tickets_tag".equals(tabTag)) {
			    // Checked in this order, so one press hides only the first overlay found showing:
			    // ticket, then scanner, then coupons, then checkout.
			    if (TabTickets.instance != null) {
			    	if (TabTickets.instance.ticketShowing) {
					    TabTickets.instance.hideTicket();
					    return false;
			    	}
	
			    	if (TabTickets.instance.scannerShowing) {
					    TabTickets.instance.hideScanner();
					    return false;
			    	}
	
			    	if (TabTickets.instance.couponsShowing) {
					    TabTickets.instance.hideCoupons();
					    return false;
			    	}            	
			    	
			    	if (TabTickets.instance.checkoutShowing) {
					    TabTickets.instance.hideCheckout();
					    return false;
			    	}
			    }
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Clears the flag set in onCreate on every path that closes this activity, including HOME,
		// back at the root and the settings restart.
		MobileCouponModule.getInstance().mainStarted = false;
		super.finish();
	}

	@Override
	public void onBackPressed()
	{
		List<Fragment> currentStack = fragmentsStack.get(currentSelectedTabTag);
		
		// go back only if there's more than one element in fragments stack for the current tab
		if(currentStack.size() > 1)
		{
			// Counts entries, not an index; it moves down if the stack is cut short below.
			int lastFragment = currentStack.size();
			for (Fragment fragment : currentStack) {
				// Scans from the bottom. If a ticket detail or style filter fragment is found at
				// any depth, the stack is cut to two entries, so this press returns to the first
				// one. For example, [A, Filter, C, D] removes D and C, then pops Filter and shows
				// A. filterClicked becomes false for a filter and true for a ticket detail.
				if (fragment instanceof TicketDetailFragment ||
					fragment instanceof StyleFilterFragment) {
					filterClicked = !(fragment instanceof StyleFilterFragment);
					while (lastFragment > 2) {
						currentStack.remove(--lastFragment);
					}
					break;
				}
			}
			// get previous fragment from the stack
			Fragment previousFragment = currentStack.get(lastFragment - 2);
			// remove last fragment element from this tab fragments stack
			currentStack.remove(lastFragment - 1);
			// display previous fragment
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Uses the pop animations, as opposed to the enter and exit animations in
			// showFragment.
			transaction.setCustomAnimations(R.anim.pop_enter, R.anim.pop_exit);
			transaction.replace(currentFragmentId, previousFragment);
			transaction.commit();
		} else {
			// close application
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Saves the selected tab index under "tabState".
		outState.putInt("tabState", getSupportActionBar().getSelectedNavigationIndex());
	}
	
	/**
	 * Always puts a new empty list, replacing any stack the tab already had.
	 */
	public void createStackForTab(String tabName)
	{
		List<Fragment> newTabStack = new ArrayList<Fragment>();
		fragmentsStack.put(tabName, newTabStack);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobileCouponApplication.activityResumed();
		// Data is reloaded on every resume, including the first one after onCreate.
		MobileCouponModule.getInstance().loadData();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobileCouponApplication.activityPaused();
	}
	
	// Method displays offline mode alert related to the application can only work with active connection
	private void showOfflineModeMessage()
	{
		AlertDialog.Builder offlineModeAlert = new AlertDialog.Builder(this);
		offlineModeAlert.setTitle(getResources().getString(R.string.offline_message_title));
		offlineModeAlert.setMessage(getResources().getString(R.string.offline_message_text));
		offlineModeAlert.setPositiveButton(getResources().getString(R.string.offline_message_button_ok_text), new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog, int which) {
				// nothing to do
			}
		});
		
		offlineModeAlert.setCancelable(true);
		offlineModeAlert.create();
		offlineModeAlert.show();

	}
	
	/**
	 * Runs only on first launch. When metadata is present it first defaults the selection to all
	 * vendors (if none are stored) and all regions (if the raw region string is null or empty),
	 * then asks whether to enable push.
	 */
	private void setAvailabilityPushNotification() {
		Preferences preferences = MobileCouponModule.getInstance().getPreferences();
		MobileCouponModule module = MobileCouponModule.getInstance();
		if(preferences != null && preferences.isFirstApplicationLaunch()) {
			Metadata metadata = MobileCouponModule.getInstance().getMetadata();
			if(metadata != null)
			{
				if(preferences.getMyVendorsIds() == null || preferences.getMyVendorsIds().size() <= 0)
				{
					preferences.selectAllMyVendors();
					List<LicenceHolder> licenceHolders = metadata.getLicenceHolders();
					// Marks the in-memory licence holders as well as the stored preference, so
					// screens built from metadata show the selection without a reload.
					for (LicenceHolder licenceHolder : licenceHolders) {
						licenceHolder.setMyVendor(true);
					}
				}
				
				String rawRegions = preferences.getRawRegions();
				if(rawRegions == null || "".equals(rawRegions))
				{
					List<Country> countries = metadata.getRegions();
					for (Country country : countries) {
						for (Region region : country.getList()) {
							region.setSelected(true);
							// Each region is marked selected and stored with its country.
							MobileCouponModule.getInstance().getPreferences().addRegion(country, region);
						}
					}
				}
			}
			
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        	//Yes button clicked
			        	try {
			        		PushManager.enablePush();
			        		MobileCouponModule.getInstance().getPreferences().setAutomaticNotifications(true);
			        	}catch(Exception e) {
			        		e.printStackTrace();
			        	}
			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			            //No button clicked
			        	try {
			        		PushManager.disablePush();
			        		MobileCouponModule.getInstance().getPreferences().setAutomaticNotifications(false);
			        	} catch(Exception e) {
			        		e.printStackTrace();
			        	}
			            break;
			        }
			    }
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.notifications_question))
				   .setPositiveButton(getResources().getString(R.string.notifications_positive_answer), dialogClickListener)
				   .setNegativeButton(getResources().getString(R.string.notifications_negative_anser), dialogClickListener);

			builder.show();
			// Marked as launched right after the dialog is shown, so the question is not asked
			// again even if it is dismissed without an answer.
			module.getPreferences().setApplicationWasLaunched();
		}	
	}

	/**
	 * 
	 * Click handlers referenced from layouts
	 * 
	 * @param v
	 */
	
	public void orderTicket(View v) {
		// These handlers use the static instance of the tab fragment, so that fragment must have
		// been created before the layout button is pressed.
		TabTickets.instance.orderTicket();
	}
	
	public void showCheckout(View v) {
		TabTickets.instance.showCheckout();
	}
	
	public void showCoupons(View v) {
		TabTickets.instance.showCoupons();
	}
	
	public void showAdditionalTicketInfo(View v) {
		TabTickets.instance.showAdditionalTicketInfo();
	}
	
	
	public void redeemCouponFromCode(View v) {
		TabTickets.instance.redeemCouponFromCode();
	}
	
	public void redeemCouponFromQR(View v) {
		TabTickets.instance.redeemCouponFromQR();
	}
	
	/**
	 * Opens the filter inside the more tab through TabMore, unlike the menu filter item, which
	 * goes through showFragment.
	 */
	public void openStyleFilter(View view) {
		StyleFilterFragment frag = new StyleFilterFragment();
		TabMore.instance.open(frag);
	}
	
	public void openContact(View view) {
		TabMore.instance.openContact();
	}
	
	public void openTimetable(View view) {
		TabMore.instance.openTimetable();
	}
	
	public void openNetworkMap(View view) {
		TabMore.instance.openNetworkMap();
	}
	
	public void openAbout(View view) {
		TabMore.instance.openAbout();
	}
	
	public void openTermsOfUse(View view) {
		TabMore.instance.openTermsOfUse();
	}
	
	public void openPrivacyStatement(View view) {
		TabMore.instance.openPrivacyStatement();
	}
	/**
	 * 
	 * Switches to the first tab
	 *  
	 */
	public void redeemTicketCoupon(String couponNum) {
		// Index 0 is the tickets tab, the first tab added in setUpTabs; the coupon number is not
		// read here.
		getSupportActionBar().setSelectedNavigationItem(0);
	}
	
	/**
	 * The home icon is active when a home is stored, and the filter icon is active when at least
	 * one filtered category is stored. Errors while reading categories are logged so that the home
	 * icon update still stands.
	 */
	public void updateMenuIcons() {
		if(mainMenu != null) {
			Preferences pref = MobileCouponModule.getInstance().getPreferences();
			
			MenuItem item = mainMenu.findItem(R.id.menuBringMeHome);
			item.setIcon((pref.getHome() != null) ? R.drawable.home_active : R.drawable.home_inactive);
			
			item = mainMenu.findItem(R.id.menuFilter);
			try {
			item.setIcon( (pref.getFilteredCategories() != null && pref.getFilteredCategories().length > 0) ? R.drawable.filter_active : R.drawable.filter_inactive);
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("Update icons error", ex.getMessage());
			}
		}
	}
	
	public void showHideMenuItems(ActionBar.Tab tab) {
		if(mainMenu != null) {
			MenuItem item = null;
			
			// home icon
			item = mainMenu.findItem(R.id.menuBringMeHome);
			// Compares tags by reference, which matches because setUpTabs set each tag to these
			// same constants; home shows only on tickets and filter only on coupons.
			item.setVisible(tab.getTag() == MainActivity.TICKETS_TAG);
			
			// filter	
			item = mainMenu.findItem(R.id.menuFilter);
			item.setVisible(tab.getTag() == MainActivity.COUPONS_TAG);
		}
	}
	
	private void onBringMeHomeClick() {
		Preferences preferences = MobileCouponModule.getInstance().getPreferences();
		// With no home stored, settings opens with the REQUEST_KEYBOARD extra, and its result
		// returns through onActivityResult.
		if(preferences.getHome() == null) {
			FlurryAgent.logEvent("Ticket Tab: Bring-Me-Home button clicked – move to Settings");

			Intent intent = new Intent(this, SettingsActivity.class);
			intent.putExtra(SettingsActivity.REQUEST_KEYBOARD, true);
			startActivityForResult(intent, MainActivity.REQUEST_SETTINGS);
		}
		else
		{
			try
			{
				FlurryAgent.logEvent("Ticket Tab: Bring-Me-Home button clicked – move to ZVV Fahrplan App");
				
				boolean useGps = preferences.isUseCurrentPositionAsHome();
				String uri = "zvvfahrplan://query?Z=%s&ZADR=1";
				String gpsUri = "zvvfahrplan://query?ZX=%s&ZY=%s&ZKOORD=1";
				if (useGps)
					uri = gpsUri;
				
				// In GPS mode the home string is split on ';' to fill ZX and ZY, so "8.54;47.37"
				// gives ZX=8.54&ZY=47.37. Otherwise the whole string fills Z as an address.
				String fullUri = String.format(uri, useGps ? preferences.getHome().split(";") : new Object[]{preferences.getHome()});
				Intent zvvFahrplan = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUri));
				startActivity(zvvFahrplan);					
			} 
			catch (Exception ex)
			{
				// Any failure here, such as no app handling the timetable URI scheme, falls back
				// to opening the store listing.
				FlurryAgent.logEvent("Ticket Tab: Bring-Me-Home button clicked – move to App Store");
				
				ex.printStackTrace();
				Intent showPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=de.hafas.android.zvv&hl=de"));
				startActivity(showPlayStore);
			}
		}
	}
	
	private void showFragment(Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
		// Replaces the current container, and the fragment is then pushed onto the current tab's
		// stack so back can return from it.
		transaction.replace(this.getCurrentFragmentId(), fragment);

		setCurrentFragmentId(fragment.getId());

		transaction.commit();

		// Runs after commit; a fragment already on top is not pushed twice.
		addFragmentToStack(fragment);
	}
	
	/**
	 * Shows a stored push notification alert, if there is one.
	 */
	public void showNotificationIfExists() {
		MobileCouponModule module = MobileCouponModule.getInstance();
		if(module != null) {
			final Preferences prefs = module.getPreferences();
			if(prefs != null) {
				String message = prefs.getNotificationAlertText();
				if(!StringUtils.isEmpty(message)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.push_notification_title))
							.setMessage(message)
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				
								public void onClick(DialogInterface dialogInterface, int buttonId) {
									// Cleared only when OK is pressed, so a dialog dismissed
									// without OK shows again on the next onStart.
									prefs.clearNotificationAlertText();
								}
				
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		}
	}
}
