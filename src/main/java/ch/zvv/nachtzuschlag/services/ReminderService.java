/*
 * Does a one-time reminder check in onCreate and then stops itself. On Friday or Saturday, when
 * that day's reminder is enabled, it notifies only during the hour set in R.integer.reminder_hour.
 * Otherwise, when special reminders are on, it notifies if any stored special day matches the
 * current date and hour. The notification opens SplashActivity, and its title and text are also
 * written to preferences.
 */
package ch.zvv.nachtzuschlag.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.SplashActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ReminderService extends Service {
	public static final String LOG_TAG = "ReminderService";
    /**
     * kk is the 1–24 hour, while the check below compares HOUR_OF_DAY, which runs 0–23.
     */
    public static final String SPECIAL_DATE_FORMAT = "yyyy-MM-dd kk:mm";

    public static final String NOTIFICATION_RECEIVE = "notification_receive";
    public static final String NOTIFICATION_TITLE = "notification_title";
    public static final String NOTIFICATION_TEXT = "notification_text";


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    	Preferences prefs = MobileCouponModule.getInstance().getPreferences();
        
        Calendar now = Calendar.getInstance();
        
        // A Friday whose Friday reminder is off falls through to the special-day check. A Friday
        // whose reminder is on but whose hour does not match never reaches that check.
        if (
        		(
		        		(now.get(Calendar.DAY_OF_WEEK)==Calendar.FRIDAY) && prefs.doRemindFriday()
		        		
        			
        		||  (now.get(Calendar.DAY_OF_WEEK)==Calendar.SATURDAY) && prefs.doRemindSaturday()
        		
        		)
        
        		){ //Reminder for friday and saturday
        	
            	if (now.get(Calendar.HOUR_OF_DAY)  == getResources().getInteger(R.integer.reminder_hour)){
                		sendNotif();
            	}
        	
        }else { //Reminder for special days at their configured hour
       
        
        	if(prefs.doRemindSpecial()){
        
	           
	            // Parses with the device's default time zone, and the check below reads now with
	            // the same zone.
	            SimpleDateFormat df = new SimpleDateFormat(SPECIAL_DATE_FORMAT);
	            Calendar day = Calendar.getInstance();
	
	            String[] specialDays = MobileCouponModule.getInstance().getPreferences().getSpecialDays();
	
	            if(specialDays!=null && specialDays.length>0) {
	            
		            for (String d : specialDays) {
		            
		            	// Entries that cannot be parsed are logged and skipped; the remaining days
		            	// are still checked.
		            	try {
		            		day.setTime(df.parse(d));
		            	} catch (ParseException e) {
		            		Log.e(LOG_TAG, e.getMessage());
		            		continue;
		            	}
		            
		            
		            	if(
		            			(now.get(Calendar.YEAR)         == day.get(Calendar.YEAR))  &&
		            			(now.get(Calendar.MONTH)        == day.get(Calendar.MONTH)) &&
		            			(now.get(Calendar.DAY_OF_MONTH) == day.get(Calendar.DAY_OF_MONTH)) &&
		                        (now.get(Calendar.HOUR_OF_DAY)  == day.get(Calendar.HOUR_OF_DAY))
		            	){
		                		sendNotif();	
		            		// Stops at the first match, so one run posts at most one notification.
		            		break;
		            	}
		            }
	            }
        	}
        }
        // Ends the service once the check is done.
        stopSelf();
    }

    private void sendNotif() {
    	
    	Preferences prefs = MobileCouponModule.getInstance().getPreferences();
        
        prefs.setReminderNotificationTitle(getString(R.string.reminder_title));
        prefs.setReminderNotificationText(getString(R.string.reminder_body));
        
        Intent startIntent = new Intent(this, SplashActivity.class);
      
        // Request code 0 with no flags, so each reminder reuses the same pending intent for
        // SplashActivity.
        PendingIntent pending = PendingIntent.getActivity(this, 0, startIntent, 0);
		
	    
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
	    
	    builder.setSmallIcon(R.drawable.icon);
	    builder.setContentTitle(getString(R.string.reminder_title));
	    builder.setContentText(getString(R.string.reminder_body));
	    builder.setContentIntent(pending);
	    builder.setAutoCancel(true);
	    
	    
	    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
        // The fixed id 0 makes a new reminder replace an earlier one that is still showing.
        nm.notify(0, builder.getNotification());
	}
}
