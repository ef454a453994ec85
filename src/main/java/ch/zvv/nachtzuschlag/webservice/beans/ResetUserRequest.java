/*
 * Carries the ResetUser call's fields: the AuthGuidRequest fields plus keepData, the text flag
 * "true" or "false". writeToParcel appends keepData after the superclass's strings, and CREATOR
 * reads the five strings back in the same order.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ResetUser request; keepData is "true" or "false". The parcel holds the four AuthGuidRequest
 * strings, then keepData.
 */
public class ResetUserRequest extends AuthGuidRequest {

	/**
	 * Kept as text rather than boolean, so the value goes out as the string it was set to; nothing
	 * here checks that it is one of the two words.
	 */
	private String keepData;

	public String getKeepData() {
		return keepData;
	}

	public void setKeepData(String keepData) {
		this.keepData = keepData;
	}

	public ResetUserRequest(String serviceId, String appVersion, String phonenumber, String appAuthGuid, String keepData) {
		super(serviceId, appVersion, phonenumber, appAuthGuid);
		this.keepData = keepData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(keepData);
	}

	public static final Parcelable.Creator<ResetUserRequest> CREATOR = new Parcelable.Creator<ResetUserRequest>() {
		@Override
		public ResetUserRequest createFromParcel(Parcel in) {
			String serviceId = in.readString();
			String appVersion = in.readString();
			String telno = in.readString();
			String appAuthGuid = in.readString();
			String keepData = in.readString();
			return new ResetUserRequest(serviceId, appVersion, telno, appAuthGuid, keepData);
		}

		@Override
		public ResetUserRequest[] newArray(int size) {
			return new ResetUserRequest[size];
		}
	};

}
