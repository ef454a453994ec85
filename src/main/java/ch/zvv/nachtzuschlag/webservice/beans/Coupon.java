package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zvv.nachtzuschlag.webservice.enums.CouponType;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The coupon in a CouponValue reply (not the couponing service's beans.Coupon). Jackson binds
 * "Number", "Text", "Value" and "Type" through the annotated setters. All fields may be null, as in
 * the default instance parcelled with the response-class marker. The parcel holds number, text,
 * value as a value, then the type code (-1 for none).
 */
public class Coupon implements Parcelable {

	private String number;
	private String text;
	private Double value;
	private CouponType type;

	public Coupon() {
	}

	public Coupon(String number, String text, Double value, CouponType type) {
		this.number = number;
		this.text = text;
		this.value = value;
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	@JsonProperty("Number")
	public void setNumber(String number) {
		this.number = number;
	}

	public String getText() {
		return text;
	}

	@JsonProperty("Text")
	public void setText(String text) {
		this.text = text;
	}

	public Double getValue() {
		return value;
	}

	@JsonProperty("Value")
	public void setValue(Double value) {
		this.value = value;
	}

	public CouponType getType() {
		return type;
	}

	@JsonProperty("Type")
	public void setType(CouponType type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(number);
		parcel.writeString(text);
		parcel.writeValue(value);
		parcel.writeInt(type == null ? -1 : type.getStatus());
	}

	public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {
		@Override
		public Coupon createFromParcel(Parcel in) {
			String number = in.readString();
			String text = in.readString();
			Double value = (Double) in.readValue(Double.class.getClassLoader());
			int type = in.readInt();
			return new Coupon(number, text, value, type == -1 ? null : CouponType.fromCode(type));
		}

		@Override
		public Coupon[] newArray(int size) {
			return new Coupon[size];
		}
	};
}
