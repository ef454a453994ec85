/*
 * Web service answer to a night supplement check, holding a status, the server's time and optional
 * product information. Jackson fills it through the setters tagged "Status", "ServerTime" and
 * "ProductInfo", and JsonDateDeserializer parses the server time. In a parcel the status is stored
 * as text, the time as epoch milliseconds and the product info as a nested Parcelable. CREATOR
 * reads them back in that order.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zvv.nachtzuschlag.utils.JsonDateDeserializer;
import ch.zvv.nachtzuschlag.webservice.enums.CheckNightSupplementStatus;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Date;

public class CheckNightSupplementResponse implements Parcelable {

	private CheckNightSupplementStatus status;
	private Date serverTime;
	private ProductInfo productInfo;

	@SuppressWarnings("unused")
	public CheckNightSupplementStatus getCheckNightSupplementResponse() {
		return status;
	}

	@JsonProperty("Status")
	public void setCheckNightSupplementResponse(CheckNightSupplementStatus checkNightSupplementResponse) {
		this.status = checkNightSupplementResponse;
	}

	@SuppressWarnings("unused")
	public Date getServerTime() {
		return serverTime;
	}

	@JsonProperty("ServerTime")
	@JsonDeserialize(using = JsonDateDeserializer.class)
	public void setServerTime(Date serverTime) {
		this.serverTime = serverTime;
	}

	@SuppressWarnings("unused")
	public ProductInfo getProductInfo() {
		return productInfo;
	}

	@JsonProperty("ProductInfo")
	public void setProductInfo(ProductInfo productInfo) {
		this.productInfo = productInfo;
	}

	/**
	 * Defaults cover JSON that omits keys: the status becomes NotBookableToday and the time
	 * becomes the epoch (0 milliseconds), so writeToParcel has values for toString and getTime.
	 * productInfo stays null.
	 */
	public CheckNightSupplementResponse() {
		status = CheckNightSupplementStatus.NotBookableToday;
		serverTime = new Date(0);
	}

	@SuppressWarnings("unused")
	public CheckNightSupplementResponse(CheckNightSupplementStatus checkNightSupplementResponse, Date serverTime, ProductInfo productInfo) {
		this.status = checkNightSupplementResponse;
		this.serverTime = serverTime;
		this.productInfo = productInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(status.toString());
		// Stored as milliseconds since the epoch. For example, the default Date(0) goes out as 0
		// and comes back as the same instant through new Date(in.readLong()).
		parcel.writeLong(serverTime.getTime());
		parcel.writeParcelable(productInfo, 0);
	}

	public static final Parcelable.Creator<CheckNightSupplementResponse> CREATOR = new Parcelable.Creator<CheckNightSupplementResponse>() {
		@Override
		public CheckNightSupplementResponse createFromParcel(Parcel in) {
			CheckNightSupplementStatus status = CheckNightSupplementStatus.valueOf(in.readString());
			Date serverTime = new Date(in.readLong());
			// ProductInfo's class loader is passed so that the nested Parcelable's creator can be
			// found. readParcelable gives null back when a null productInfo was written.
			ProductInfo productInfo = in.readParcelable(ProductInfo.class.getClassLoader());
			return new CheckNightSupplementResponse(status, serverTime, productInfo);
		}

		@Override
		public CheckNightSupplementResponse[] newArray(int size) {
			return new CheckNightSupplementResponse[size];
		}
	};
}
