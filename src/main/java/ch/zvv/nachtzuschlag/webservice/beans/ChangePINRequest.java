/*
 * Request to change a PIN, carrying the old and new PIN plus an app authentication GUID on top of
 * the BaseRequest fields. It extends BaseRequest directly and keeps its own appAuthGuid. Because
 * it writes that GUID right after the base strings, the first four parcel entries have the same
 * layout as AuthGuidRequest.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class ChangePINRequest extends BaseRequest {

	private String oldPIN;

	public String getOldPIN() {
		return oldPIN;
	}

	public void setOldPIN(String oldPIN) {
		this.oldPIN = oldPIN;
	}

	public String getNewPIN() {
		return newPIN;
	}

	public void setNewPIN(String newPIN) {
		this.newPIN = newPIN;
	}

	private String newPIN;

	public String getAppAuthGuid() {
		return appAuthGuid;
	}

	public void setAppAuthGuid(String appAuthGuid) {
		this.appAuthGuid = appAuthGuid;
	}

	private String appAuthGuid;

	public ChangePINRequest(String serviceId, String appVersion, String phonenumber, String appAuthGuid, String oldPIN, String newPIN) {
		super(serviceId, appVersion, phonenumber);
		this.appAuthGuid = appAuthGuid;
		this.oldPIN = oldPIN;
		this.newPIN = newPIN;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		// After the base fields the order is GUID, old PIN, new PIN. createFromParcel reads the
		// six strings in exactly this sequence, and all are Strings, so a mismatch would swap
		// values without any compile error.
		parcel.writeString(appAuthGuid);
		parcel.writeString(oldPIN);
		parcel.writeString(newPIN);
	}

	public static final Parcelable.Creator<ChangePINRequest> CREATOR = new Parcelable.Creator<ChangePINRequest>() {
		@Override
		public ChangePINRequest createFromParcel(Parcel in) {
			String serviceId = in.readString();
			String appVersion = in.readString();
			String telno = in.readString();
			String appAuthGuid = in.readString();
			String oldPIN = in.readString();
			String newPIN = in.readString();
			return new ChangePINRequest(serviceId, appVersion, telno, appAuthGuid, oldPIN, newPIN);
		}

		@Override
		public ChangePINRequest[] newArray(int size) {
			return new ChangePINRequest[size];
		}
	};

}
