/*
 * Holds a title and text pair that Jackson fills from a reply and that can pass between Android
 * components as a parcel. writeToParcel and CREATOR both keep Title before Text.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * UseCoupon reply shown as a dialog. Jackson binds the "Title" and "Text" keys through the
 * annotated setters and uses the no-arg constructor.
 */
public class UseCouponResponse implements Parcelable {

	/**
	 * The JSON keys come from the annotations on the setters below, not from these capitalised
	 * field names.
	 */
	private String Title;
	private String Text;

	public UseCouponResponse() {

	}

	public String getTitle() {
		return Title;
	}

	public String getText() {
		return Text;
	}

	@JsonProperty("Title")
	public void setTitle(String title) {
		Title = title;
	}

	@JsonProperty("Text")
	public void setText(String text) {
		Text = text;
	}

	/**
	 * Used by CREATOR; either value may be null, since a string written as null reads back as
	 * null.
	 */
	public UseCouponResponse(String title, String text) {
		Title = title;
		Text = text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// CREATOR reads the title first and then the text, so swapping these two lines would swap
		// them after unparcelling.
		parcel.writeString(Title);
		parcel.writeString(Text);
	}

	public static final Parcelable.Creator<UseCouponResponse> CREATOR = new Parcelable.Creator<UseCouponResponse>() {
		@Override
		public UseCouponResponse createFromParcel(Parcel in) {
			String title = in.readString();
			String text = in.readString();
			return new UseCouponResponse(title, text);
		}

		@Override
		public UseCouponResponse[] newArray(int size) {
			return new UseCouponResponse[size];
		}
	};

}
