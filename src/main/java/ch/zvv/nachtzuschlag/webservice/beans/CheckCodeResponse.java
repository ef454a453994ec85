/*
 * Result of a code check returned by the web service. Jackson maps the JSON keys "AppAuthGuid" and
 * "Status" onto the annotated accessors, and the object can then be handed around as a Parcelable.
 * The status is written to the parcel as text and turned back into the enum with valueOf.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zvv.nachtzuschlag.webservice.enums.CheckCodeResponseStatus;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CheckCodeResponse implements Parcelable {

	private String appAuthGuid;
	/**
	 * Default for the no-argument constructor that Jackson uses, so a reply without a "Status" key
	 * reads as WrongCode.
	 */
	private CheckCodeResponseStatus checkCodeResponseStatus = CheckCodeResponseStatus.WrongCode;

	public CheckCodeResponse() {

	}

	public CheckCodeResponse(String appAuthGuid, CheckCodeResponseStatus checkCodeResponseStatus) {
		this.appAuthGuid = appAuthGuid;
		this.checkCodeResponseStatus = checkCodeResponseStatus;
	}

	@JsonProperty("AppAuthGuid")
	public String getAppAuthGuid() {
		return appAuthGuid;
	}

	@JsonProperty("AppAuthGuid")
	public void setAppAuthGuid(String appAuthGuid) {
		this.appAuthGuid = appAuthGuid;
	}

	@JsonProperty("Status")
	public CheckCodeResponseStatus getStatus() {
		return checkCodeResponseStatus;
	}

	@JsonProperty("Status")
	public void setStatus(CheckCodeResponseStatus status) {
		this.checkCodeResponseStatus = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(appAuthGuid);
		// Relies on toString giving the constant name, since createFromParcel parses it with
		// CheckCodeResponseStatus.valueOf, which throws IllegalArgumentException for any other
		// text.
		parcel.writeString(checkCodeResponseStatus.toString());
	}

	public static final Parcelable.Creator<CheckCodeResponse> CREATOR = new Parcelable.Creator<CheckCodeResponse>() {
		@Override
		public CheckCodeResponse createFromParcel(Parcel in) {
			String appAuthGuid = in.readString();
			String status = in.readString();
			return new CheckCodeResponse(appAuthGuid, CheckCodeResponseStatus.valueOf(status));
		}

		@Override
		public CheckCodeResponse[] newArray(int size) {
			return new CheckCodeResponse[size];
		}
	};

}
