/*
 * Holds the two id lists for RegisterCouponActionsAsyncTask; a null list is sent as an empty
 * attribute.
 */
package ch.zvv.nachtzuschlag.services;

import java.util.List;

public class RegisterCouponActionsParams {
	public List<String> viewedIds;
	public List<String> deletedIds;


	public RegisterCouponActionsParams(List<String> viewedCampaignIds, List<String> deletedCampaignIds) {
		this.viewedIds=viewedCampaignIds;
		this.deletedIds=deletedCampaignIds;
	}
}
