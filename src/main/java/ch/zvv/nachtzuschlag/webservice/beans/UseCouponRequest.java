/*
 * Request that redeems a coupon: it adds a coupon number and an app token to the AuthGuidRequest
 * fields and parcels them after the superclass part. CREATOR reads the four inherited strings
 * first, then these two in the same order.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class UseCouponRequest extends AuthGuidRequest
{
	public static final Parcelable.Creator<UseCouponRequest> CREATOR = new Creator<UseCouponRequest>()
	{
		@Override
		public UseCouponRequest createFromParcel(Parcel in)
		{
			return new UseCouponRequest(in.readString(), // serviceId
					in.readString(), // appversion
					in.readString(), // Client Phonenumber
					in.readString(), // appAuthGuid
					in.readString(), // couponNumber
					in.readString() // appToken
			);
		}

		@Override
		public UseCouponRequest[] newArray(int size)
		{
			return new UseCouponRequest[size];
		}
	};

	private String couponNumber;
	private String appToken;

	public String getCouponNumber()
	{
		return couponNumber;
	}

	public void setCouponNumber(String couponNumber)
	{
		this.couponNumber = couponNumber;
	}

	public String getAppToken()
	{
		return appToken;
	}

	public void setAppToken(String appToken)
	{
		this.appToken = appToken;
	}

	public UseCouponRequest(String serviceId, String appVersion, String phonenumber, String appAuthGuid,
			String couponNumber, String appToken)
	{
		super(serviceId, appVersion, phonenumber, appAuthGuid);
		this.couponNumber = couponNumber;
		this.appToken = appToken;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		// The superclass part must be written first to match the read order in CREATOR.
		super.writeToParcel(parcel, flags);
		parcel.writeString(couponNumber);
		parcel.writeString(appToken);
	}
}
