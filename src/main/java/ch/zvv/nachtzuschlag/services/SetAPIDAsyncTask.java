/*
 * Supplies the pushId field: the push APID when automatic notifications are on, otherwise the text
 * "null". Any exception while reading the APID also falls back to "null".
 */
package ch.zvv.nachtzuschlag.services;

import ch.zvv.nachtzuschlag.MobileCouponModule;

import com.urbanairship.push.PushManager;

public class SetAPIDAsyncTask extends SetUserPreferencesAsyncTask{

		@Override
		protected String getRequestParams() {
			try {
				return
						"pushId=\""+(MobileCouponModule.getInstance().getPreferences().isAutomaticNotifications()
							? PushManager.shared().getAPID() : "null");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "pushId=\""+"null";
		}
	
}
