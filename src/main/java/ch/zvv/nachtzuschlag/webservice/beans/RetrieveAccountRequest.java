/*
 * Carries the RetrieveUserData call's fields: the AuthGuidRequest fields plus the hashed PIN.
 * Parcelling appends hashedPIN after the superclass's strings, and CREATOR reads the five strings
 * back in the same order to rebuild the request.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RetrieveUserData request; hashedPIN is the MD5 of the PIN (Crypto.md5). The parcel holds the
 * four AuthGuidRequest strings, then hashedPIN.
 */
public class RetrieveAccountRequest extends AuthGuidRequest {

	/**
	 * Holds the digest, not the PIN itself, so callers must pass the Crypto.md5 result already
	 * computed; nothing in this class hashes.
	 */
	private String hashedPIN;

	public String getHashedPIN() {
		return hashedPIN;
	}

	public void setHashedPIN(String hashedPIN) {
		this.hashedPIN = hashedPIN;
	}

	public RetrieveAccountRequest(String serviceId, String appVersion, String phonenumber, String appAuthGuid, String hashedPIN) {
		super(serviceId, appVersion, phonenumber, appAuthGuid);
		this.hashedPIN = hashedPIN;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(hashedPIN);
	}

	public static final Parcelable.Creator<RetrieveAccountRequest> CREATOR = new Parcelable.Creator<RetrieveAccountRequest>() {
		@Override
		public RetrieveAccountRequest createFromParcel(Parcel in) {
			String serviceId = in.readString();
			String appVersion = in.readString();
			String telno = in.readString();
			String appAuthGuid = in.readString();
			// Read last, after appAuthGuid, to mirror the order in writeToParcel.
			String hashedPIN = in.readString();
			return new RetrieveAccountRequest(serviceId, appVersion, telno, appAuthGuid, hashedPIN);
		}

		@Override
		public RetrieveAccountRequest[] newArray(int size) {
			return new RetrieveAccountRequest[size];
		}
	};

}
