/*
 * Carries the CheckCode call's fields and moves them between Android components as a Parcel.
 * writeToParcel appends code after what TokenRequest writes, and CREATOR reads the same five
 * strings back in that order.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CheckCode request: the TokenRequest fields plus the code the user received. The parcel holds the
 * four TokenRequest strings, then code.
 */
public class CheckCodeRequest extends TokenRequest {

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public CheckCodeRequest(String serviceId, String appVersion, String phonenumber, String appToken, String code) {
		super(serviceId, appVersion, phonenumber, appToken);
		this.code = code;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(code);
	}

	public static final Parcelable.Creator<CheckCodeRequest> CREATOR = new Parcelable.Creator<CheckCodeRequest>() {
		@Override
		public CheckCodeRequest createFromParcel(Parcel in) {
			// The reads must follow writeToParcel's order exactly; any other order puts each
			// string in the wrong field, for example the phone number into appVersion.
			String serviceId = in.readString();
			String appVersion = in.readString();
			String telno = in.readString();
			String appToken = in.readString();
			String code = in.readString();
			return new CheckCodeRequest(serviceId, appVersion, telno, appToken, code);
		}

		@Override
		public CheckCodeRequest[] newArray(int size) {
			return new CheckCodeRequest[size];
		}
	};

}
