/*
 * Carries an app token on top of the BaseRequest fields across Android parcels. writeToParcel
 * appends appToken after whatever the base class writes, and CREATOR reads four strings back in
 * that same order to rebuild the request.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request carrying the tickets app token from GetAppToken (SendCode, GetAccessCodeForTEST). The
 * parcel holds the three BaseRequest strings, then appToken.
 */
public class TokenRequest extends BaseRequest {

	private String appToken;

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public TokenRequest(String serviceId, String appVersion, String phonenumber, String appToken) {
		super(serviceId, appVersion, phonenumber);
		this.appToken = appToken;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The base fields must go first because CREATOR reads serviceId, appVersion and the phone
		// number before appToken; writing appToken earlier would shift every field by one.
		super.writeToParcel(parcel, flags);
		parcel.writeString(appToken);
	}

	public static final Parcelable.Creator<TokenRequest> CREATOR = new Parcelable.Creator<TokenRequest>() {
		@Override
		public TokenRequest createFromParcel(Parcel in) {
			String serviceId = in.readString();
			String appVersion = in.readString();
			String telno = in.readString();
			String appToken = in.readString();
			// The third string read goes into the constructor's phonenumber slot, so the reads
			// must follow the write order exactly.
			return new TokenRequest(serviceId, appVersion, telno, appToken);
		}

		@Override
		public TokenRequest[] newArray(int size) {
			return new TokenRequest[size];
		}
	};

}
