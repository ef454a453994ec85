package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Ticket order (RequestNightSupplement, and phone bill step 1). pin is the user's PIN as stored;
 * couponNumber is null or empty when no coupon is redeemed. The parcel holds the four
 * AuthGuidRequest strings, then pin and couponNumber.
 */
public class RequestNightSupplementRequest extends AuthGuidRequest {

	private String pin;
	private String couponNumber;

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getCouponNumber() {
		return couponNumber;
	}

	public void setCouponNumber(String couponNumber) {
		this.couponNumber = couponNumber;
	}

	public RequestNightSupplementRequest(String serviceId, String appVersion, String phonenumber, String appAuthGuid, String pin, String couponNumber) {
		super(serviceId, appVersion, phonenumber, appAuthGuid);
		this.pin = pin;
		this.couponNumber = couponNumber;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(pin);
		parcel.writeString(couponNumber);
	}

	public static final Parcelable.Creator<RequestNightSupplementRequest> CREATOR = new Parcelable.Creator<RequestNightSupplementRequest>() {
		@Override
		public RequestNightSupplementRequest createFromParcel(Parcel in) {
			String serviceId = in.readString();
			String appVersion = in.readString();
			String telno = in.readString();
			String appAuthGuid = in.readString();
			String pin = in.readString();
			String couponNumber = in.readString();
			return new RequestNightSupplementRequest(serviceId, appVersion, telno, appAuthGuid, pin, couponNumber);
		}

		@Override
		public RequestNightSupplementRequest[] newArray(int size) {
			return new RequestNightSupplementRequest[size];
		}
	};

}
