/*
 * Sends the same vendorDeviceId as the other preference tasks, together with the user's license
 * holder ids joined by commas.
 */
package ch.zvv.nachtzuschlag.services;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;

import java.util.List;

public class SetPushLicenseHoldersAsyncTask extends SetUserPreferencesAsyncTask{

	
	@Override
	protected String getRequestParams() {
		Preferences preferences = MobileCouponModule.getInstance().getPreferences();
		return
				"vendorDeviceId=\""+preferences.getPhone()+"%7C"+preferences.getAuthGuid()+"\"\n"+
				"pushLicenceHolderIds=\""+getTextPushLicenceHolderIds(preferences.getMyVendorsIds());
	}
	
	/**
	 * E.g. ["7","9"] gives "7,9" and ["7"] gives "7"; a null or empty list gives "". The trailing
	 * comma is cut at its last index.
	 */
	private String getTextPushLicenceHolderIds(List<String> myVendors) {
		String listString="";
		if(myVendors!=null && myVendors.size()!=0) {
			if(myVendors.size()==1){
				listString=myVendors.get(0);
			}else {
				for (String s:myVendors){
					listString+=s+",";
				}
				if(!"".equals(listString))
					listString=listString.substring(0,listString.lastIndexOf(","));
			}
		}
		return listString;
	}


}
