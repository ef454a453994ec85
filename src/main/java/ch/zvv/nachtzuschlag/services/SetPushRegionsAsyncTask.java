/*
 * Sends vendorDeviceId along with every selected region from the metadata, each written as a
 * "(countryId,regionId)" pair and joined with ", ".
 */
package ch.zvv.nachtzuschlag.services;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.beans.Country;
import ch.zvv.nachtzuschlag.beans.Region;

import java.util.List;

public class SetPushRegionsAsyncTask extends SetUserPreferencesAsyncTask{

	@Override
	protected String getRequestParams() {
		Preferences preferences = MobileCouponModule.getInstance().getPreferences();
		return
				"vendorDeviceId=\""+preferences.getPhone()+"%7C"+preferences.getAuthGuid()+"\"\n"+
				"pushRegions=\""+getTextPushRegions();
	}
	
	/**
	 * E.g. country 1 with region 3 selected and region 4 not, plus country 2 with region 5
	 * selected, gives "(1,3), (2,5)". Missing metadata, a null country or region, or no selected
	 * region gives "".
	 */
	private String getTextPushRegions() {
		String result="";
		if(MobileCouponModule.getInstance().getMetadata()!=null) {
			List<Country> countries = MobileCouponModule.getInstance().getMetadata().getRegions();
			if(countries!=null && countries.size()>0){
				for(Country country: countries){
					if(country!=null && country.getList()!=null && country.getList().size()>0){
						for(Region region: country.getList()){
							if(region!=null){
								if(region.isSelected()){
									result+="("+country.getId()+","+region.getId()+"), ";
								}
							}
						}
					}
				}
				// The check keeps lastIndexOf from returning -1 on an empty result; otherwise it
				// cuts the trailing ", ".
				if(!"".equals(result))
					result=result.substring(0,result.lastIndexOf(", "));
			}
		}
		return result;
	}


}
