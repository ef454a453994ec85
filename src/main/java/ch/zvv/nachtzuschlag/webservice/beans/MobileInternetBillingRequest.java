/*
 * Carries the second phone bill call's fields: the AuthGuidRequest fields plus returnURL. It is
 * parcelled by appending returnURL to the superclass's strings, and CREATOR reads the five strings
 * back in the same order to rebuild it.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Phone bill step 2 request; returnURL is the whole return URL the payment page went to,
 * billingToken included. The parcel holds the four AuthGuidRequest strings, then returnURL.
 */
public class MobileInternetBillingRequest extends AuthGuidRequest {

	private String returnURL;

	public String getReturnURL() {
		return returnURL;
	}

	public void setReturnURL(String returnURL) {
		this.returnURL = returnURL;
	}

	public MobileInternetBillingRequest(String serviceId, String appVersion, String phonenumber, String appAuthGuid, String returnURL) {
		super(serviceId, appVersion, phonenumber, appAuthGuid);
		this.returnURL = returnURL;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		// Written last to match createFromParcel, which reads returnURL after appAuthGuid. The URL
		// travels whole, with its billingToken still inside.
		parcel.writeString(returnURL);
	}

	public static final Parcelable.Creator<MobileInternetBillingRequest> CREATOR = new Parcelable.Creator<MobileInternetBillingRequest>() {
		@Override
		public MobileInternetBillingRequest createFromParcel(Parcel in) {
			String serviceId = in.readString();
			String appVersion = in.readString();
			String telno = in.readString();
			String appAuthGuid = in.readString();
			// Read as one string; nothing here splits the billingToken out of the URL.
			String returnURL = in.readString();
			return new MobileInternetBillingRequest(serviceId, appVersion, telno, appAuthGuid, returnURL);
		}

		@Override
		public MobileInternetBillingRequest[] newArray(int size) {
			return new MobileInternetBillingRequest[size];
		}
	};

}
