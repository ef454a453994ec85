/*
 * Request payload that adds an app authentication GUID to the service id, app version and phone
 * number held by BaseRequest, and can be passed between Android components as a Parcelable.
 * writeToParcel has the base class write its three strings first and then appends the GUID.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthGuidRequest extends BaseRequest implements Parcelable {

	private String appAuthGuid;

	public String getAppAuthGuid() {
		return appAuthGuid;
	}

	public void setAppAuthGuid(String appAuthGuid) {
		this.appAuthGuid = appAuthGuid;
	}

	public AuthGuidRequest(String serviceId, String appVersion, String phonenumber, String appAuthGuid) {
		super(serviceId, appVersion, phonenumber);
		this.appAuthGuid = appAuthGuid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(appAuthGuid);
	}

	public static final Parcelable.Creator<AuthGuidRequest> CREATOR = new Parcelable.Creator<AuthGuidRequest>() {
		@Override
		public AuthGuidRequest createFromParcel(Parcel in) {
			// These three reads consume what BaseRequest.writeToParcel wrote, so reordering the
			// base fields breaks this creator too; the GUID is read last.
			String serviceId = in.readString();
			String appVersion = in.readString();
			String telno = in.readString();
			String appAuthGuid = in.readString();
			return new AuthGuidRequest(serviceId, appVersion, telno, appAuthGuid);
		}

		@Override
		public AuthGuidRequest[] newArray(int size) {
			return new AuthGuidRequest[size];
		}
	};

}
