/*
 * Carries the CouponValue call's fields: the AuthGuidRequest fields plus the number of the coupon
 * to redeem. writeToParcel appends couponNumber after the superclass's strings, and CREATOR
 * rebuilds the request from the five strings read in that order.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CouponValue request for the coupon to redeem. The parcel holds the four AuthGuidRequest strings,
 * then couponNumber.
 */
public class CouponValueRequest extends AuthGuidRequest {

	private String couponNumber;

	public String getCouponNumber() {
		return couponNumber;
	}

	public void setCouponNumber(String couponNumber) {
		this.couponNumber = couponNumber;
	}

	public CouponValueRequest(String serviceId, String appVersion, String phonenumber, String appAuthGuid, String couponNumber) {
		super(serviceId, appVersion, phonenumber, appAuthGuid);
		this.couponNumber = couponNumber;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		// Must stay last, because createFromParcel reads it after the four AuthGuidRequest
		// strings.
		parcel.writeString(couponNumber);
	}

	public static final Parcelable.Creator<CouponValueRequest> CREATOR = new Parcelable.Creator<CouponValueRequest>() {
		@Override
		public CouponValueRequest createFromParcel(Parcel in) {
			String serviceId = in.readString();
			String appVersion = in.readString();
			String telno = in.readString();
			String appAuthGuid = in.readString();
			// A null couponNumber survives the round trip, since writeString and readString both
			// carry null.
			String couponNumber = in.readString();
			return new CouponValueRequest(serviceId, appVersion, telno, appAuthGuid, couponNumber);
		}

		@Override
		public CouponValueRequest[] newArray(int size) {
			return new CouponValueRequest[size];
		}
	};

}
