/*
 * Holds one product of a CheckNightSupplement reply. Jackson fills it through the no-argument
 * constructor and the annotated setters, and it moves between components as a Parcel.
 * writeToParcel and CREATOR use the same order (name, description, price) so the reads line up
 * with the writes.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The bookable product in a CheckNightSupplement reply. Jackson binds "Name", "Description" and
 * "Price" through the annotated setters. The parcel holds name, description, then the price as a
 * value (null stays null).
 */
public class ProductInfo implements Parcelable {

	private String name;
	private String description;
	private Double price;

	/**
	 * Jackson needs this constructor: it creates the bean first and then calls the setters for the
	 * JSON names it finds, so any field missing from the JSON stays null.
	 */
	public ProductInfo() {
	}

	public ProductInfo(String name, String description, Double price) {
		this.name = name;
		this.description = description;
		this.price = price;
	}

	public String getName() {
		return name;
	}

	@JsonProperty("Name")
	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	@JsonProperty("Description")
	public void setDescription(String description) {
		this.description = description;
	}

	public Double getPrice() {
		return price;
	}

	@JsonProperty("Price")
	public void setPrice(Double price) {
		this.price = price;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(name);
		parcel.writeString(description);
		// Uses writeValue rather than writeDouble, because a plain double cannot carry the null
		// that a missing Price leaves.
		parcel.writeValue(price);
	}

	public static final Parcelable.Creator<ProductInfo> CREATOR = new Parcelable.Creator<ProductInfo>() {
		@Override
		public ProductInfo createFromParcel(Parcel in) {
			String name = in.readString();
			String description = in.readString();
			Double price = (Double) in.readValue(Double.class.getClassLoader());
			return new ProductInfo(name, description, price);
		}

		@Override
		public ProductInfo[] newArray(int size) {
			return new ProductInfo[size];
		}
	};
}
