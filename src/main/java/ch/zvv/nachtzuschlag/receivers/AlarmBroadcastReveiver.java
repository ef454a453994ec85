/*
 * Decides on each received broadcast whether to post a reminder notification. It posts one on a
 * Friday or a Saturday when the matching preference is on, and otherwise when a stored special
 * date falls in the current hour. onReceive keeps its context in a field that sendNotif then
 * reads, so sendNotif can only run after onReceive has set it. The notification opens the splash
 * activity, and its title and text are also written into the preferences.
 */
package ch.zvv.nachtzuschlag.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.SplashActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmBroadcastReveiver extends BroadcastReceiver {

	public static final String NOTIFICATION_TITLE = "notification_title";
	public static final String NOTIFICATION_TEXT = "notification_text";
	
	public static final String NOTIFICATION_RECEIVE = "notification_receive";
	
	/**
	 * kk is the hour in the range 1 to 24; onReceive builds its own formatter from the same
	 * pattern literal.
	 */
	public static final String SPECIAL_DATE_FORMAT = "yyyy-MM-dd kk:mm";
	public static final String LOG_TAG = "AlarmBroadcastReveiver";
	
	private Context context;
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		
		Preferences prefs = MobileCouponModule.getInstance().getPreferences();
        Calendar now = Calendar.getInstance();
        
        // && binds tighter than ||, so each day is checked against its own preference; a Friday
        // with Friday reminders off falls through to the special-date check.
        if (now.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY && prefs.doRemindFriday() || 
        		now.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && prefs.doRemindSaturday()) {
        	// send a notification
        	this.sendNotif();
        } 
        else if (prefs.doRemindSpecial()) {

        	// date formatter for the special reminder dates
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm");
        	// This one Calendar is reused for every entry, and setTime overwrites it on each pass.
        	Calendar cal = Calendar.getInstance();
        	
        	String[] specialDays = MobileCouponModule.getInstance().getPreferences().getSpecialDays();

        	if (specialDays == null || specialDays.length <= 0) {
        		return;
        	}

        	// parse each special date and notify if it matches the current hour
        	for (String dateS : specialDays) {      		
        		try {
					// An entry that fails to parse is logged and skipped, so one bad entry does
					// not stop the check of the rest.
					cal.setTime(sdf.parse(dateS));
				} catch (ParseException e) {
					Log.e(LOG_TAG, e.getMessage());
					continue;
				}
				// The match is to the hour: the stored minutes are ignored, so an entry for 22:45
				// matches any time from 22:00 to 22:59.
				if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR) &&
        				now.get(Calendar.MONTH) == cal.get(Calendar.MONTH) &&
        				now.get(Calendar.DATE) == cal.get(Calendar.DATE) &&
        				now.get(Calendar.HOUR_OF_DAY) == cal.get(Calendar.HOUR_OF_DAY)) {
					sendNotif();
					// At most one notification per broadcast, even if several entries fall in the
					// same hour.
					return;
				}
        	}
        }
	}
	
	/**
	 * Build and sends the pending notification bar. 
	 */
	private void sendNotif() {
		Preferences prefs = MobileCouponModule.getInstance().getPreferences();
		
		// Stores the same title and body strings that the notification shows.
		prefs.setReminderNotificationTitle(context.getString(R.string.reminder_title));
		prefs.setReminderNotificationText(context.getString(R.string.reminder_body));
		
		Intent resultIntent = new Intent(context, SplashActivity.class);
		// Request code 0 and no flags each time, so repeated reminders share one PendingIntent.
		PendingIntent resultPendingIntent =
		    PendingIntent.getActivity(
		    context,
		    0,
		    resultIntent,
		    0
		);
		
		
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.drawable.icon);
		mBuilder.setContentTitle(context.getString(R.string.reminder_title));
		mBuilder.setContentText(context.getString(R.string.reminder_body));
		mBuilder.setContentIntent(resultPendingIntent);
		mBuilder.setAutoCancel(true);
		
		NotificationManager mNotificationManager =
			    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id 0 makes each reminder replace the last one rather than stack up.
		mNotificationManager.notify(0, mBuilder.getNotification());
	
	}
}
