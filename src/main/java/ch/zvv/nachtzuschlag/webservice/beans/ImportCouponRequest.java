/*
 * Request to import a coupon by number, carrying an app token along with the authenticated request
 * fields inherited from AuthGuidRequest. Parcelling appends the coupon number and app token after
 * the four inherited strings. CREATOR rebuilds the object from all six strings read in that same
 * order.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class ImportCouponRequest extends AuthGuidRequest {

	private String couponNumber;
	private String appToken;

	public String getCouponNumber() {
		return couponNumber;
	}

	public void setCouponNumber(String couponNumber) {
		this.couponNumber = couponNumber;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public ImportCouponRequest(String serviceId, String appVersion, String phonenumber, String appAuthGuid, String couponNumber, String appToken) {
		super(serviceId, appVersion, phonenumber, appAuthGuid);
		this.couponNumber = couponNumber;
		this.appToken = appToken;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		// The coupon number goes before the app token. Both are Strings, so a mismatch with the
		// read order in createFromParcel would compile and silently swap them.
		parcel.writeString(couponNumber);
		parcel.writeString(appToken);
	}

	public static final Parcelable.Creator<ImportCouponRequest> CREATOR = new Parcelable.Creator<ImportCouponRequest>() {
		@Override
		public ImportCouponRequest createFromParcel(Parcel in) {
			// The first four reads consume what AuthGuidRequest.writeToParcel wrote, including the
			// three BaseRequest strings.
			String serviceId = in.readString();
			String appVersion = in.readString();
			String telno = in.readString();
			String appAuthGuid = in.readString();
			String couponNumber = in.readString();
			String appToken = in.readString();
			return new ImportCouponRequest(serviceId, appVersion, telno, appAuthGuid, couponNumber, appToken);
		}

		@Override
		public ImportCouponRequest[] newArray(int size) {
			return new ImportCouponRequest[size];
		}
	};

}
