/*
 * Builds key="value" lines, one per line, for the general profile. vendorDeviceId is the phone,
 * then "%7C" (a percent-encoded "|"), then the auth guid. A null phone becomes "null" there, but
 * an empty msisdn. birthdate is written as yyyy-MM-dd, or empty when unset.
 */
package ch.zvv.nachtzuschlag.services;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SetGeneralUserPreferencesAsyncTask extends SetUserPreferencesAsyncTask {

	
	@Override
	protected String getRequestParams() {
		
		Preferences preferences = MobileCouponModule.getInstance().getPreferences();
		return 
				"vendorDeviceId=\""+preferences.getPhone()+"%7C"+preferences.getAuthGuid()+"\"\n"+		
				"msisdn=\""+(preferences.getPhone()==null ? "" : preferences.getPhone())+"\"\n"+
				"lang=\""+Preferences.getLanguage()+"\"\n"+
				"sex=\""+(preferences.getSex())+"\"\n"+	
				"birthdate=\""+getTextDate(preferences.getBirthDay());
	}
	
	/**
	 * Returns "" when there is no birthday, so the field is still sent, just empty.
	 */
	private String getTextDate(Calendar calendar){
		String result="";
		if(calendar!=null) {
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			result=sdf.format(calendar.getTime());
		}
		return result;
	}

}
