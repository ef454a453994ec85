/*
 * Posts the viewed and deleted campaign ids to the coupon service's registerCouponActions endpoint
 * as one XML couponActions element, on a background thread. The app token from preferences goes
 * along with the request. The task's result is the string DataLoader returns for the POST.
 */
package ch.zvv.nachtzuschlag.services;

import android.os.AsyncTask;

import ch.zvv.nachtzuschlag.DataLoader;
import ch.zvv.nachtzuschlag.MobileCouponModule;

import java.util.List;

public class RegisterCouponActionsAsyncTask extends AsyncTask<RegisterCouponActionsParams,Void,String> {
	@Override
	protected String doInBackground(RegisterCouponActionsParams... params) {
		String url=RequestFields.URL+RequestFields.REGISTER_COUPON_ACTIONS;
		String request=getTextForRequest(params[0]);
		
		return DataLoader.httpPostRequest(url,request,MobileCouponModule.getInstance().getPreferences().getAppToken());
	}




	/**
	 * Each list is written as one comma-separated attribute value of the root element.
	 */
	private String getTextForRequest(RegisterCouponActionsParams param) {
		return
				"<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n"+
						"<couponActions  xmlns=\"http://www.vendor.example/IAppExtension/RSI\"\n"+
						"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"+
						"xsi:schemaLocation=\"http://www.vendor.example/IAppExtension/RSI Rsi.xsd\"\n"+
						"viewedCampaignIds=\""+listToString(param.viewedIds)+"\"\n"+
						"deletedCampaignIds=\""+listToString(param.deletedIds)+"\" />";

	}




	/**
	 * Joins with commas, e.g. ["a","b","c"] gives "a,b,c" and ["a"] gives "a". A null or empty
	 * list gives "", and the empty check keeps the last-comma trim from running on an empty
	 * string.
	 */
	private String listToString(List<String> list) {
		String listString="";

		if(list!=null) {
			if(list.size()==1){
				listString=list.get(0);
			}else {
				for (String s : list) {
					listString = listString + s + ",";
				}
				if(!"".equals(listString))
					listString = listString.substring(0, listString.length() - 1);
			}
		}
		return listString;
	}
}
