/*
 * Request confirming that a night supplement was booked, adding a ticket id and a coupon app token
 * to the authenticated request fields. writeToParcel chains through AuthGuidRequest and
 * BaseRequest, so the parcel holds service id, app version, phone number and GUID before the two
 * new strings. CREATOR reads all six in that order and rebuilds the object through the full
 * constructor.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfirmNightSupplementBookedRequest extends AuthGuidRequest {

	private String ticketId;

	public String getCouponAppToken() {
		return couponAppToken;
	}

	public void setCouponAppToken(String couponAppToken) {
		this.couponAppToken = couponAppToken;
	}

	private String couponAppToken;

	public String getTicketId() {
		return ticketId;
	}

	public void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}

	public ConfirmNightSupplementBookedRequest(String serviceId, String appVersion, String phonenumber, String appAuthGuid, String ticketId, String couponAppToken) {
		super(serviceId, appVersion, phonenumber, appAuthGuid);
		this.ticketId = ticketId;
		this.couponAppToken = couponAppToken;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		// The ticket id comes before the coupon app token here, in createFromParcel and in the
		// constructor's parameters. Swapping the order in only one place would silently exchange
		// the two values.
		parcel.writeString(ticketId);
		parcel.writeString(couponAppToken);
	}

	public static final Parcelable.Creator<ConfirmNightSupplementBookedRequest> CREATOR = new Parcelable.Creator<ConfirmNightSupplementBookedRequest>() {
		@Override
		public ConfirmNightSupplementBookedRequest createFromParcel(Parcel in) {
			String serviceId = in.readString();
			String appVersion = in.readString();
			String telno = in.readString();
			String appAuthGuid = in.readString();
			String ticketId = in.readString();
			String couponAppToken = in.readString();
			return new ConfirmNightSupplementBookedRequest(serviceId, appVersion, telno, appAuthGuid, ticketId, couponAppToken);
		}

		@Override
		public ConfirmNightSupplementBookedRequest[] newArray(int size) {
			return new ConfirmNightSupplementBookedRequest[size];
		}
	};

}
