/*
 * Title and text of the service's reply to a coupon import, mapped by Jackson from the "Title" and
 * "Text" keys through the annotated setters and parcelled as two strings, title first.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ImportCouponResponse implements Parcelable {

	private String Title;
	private String Text;

	/**
	 * Jackson uses this constructor and then fills the fields through the setters. A field whose
	 * key is missing from the JSON stays null.
	 */
	public ImportCouponResponse() {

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

	public ImportCouponResponse(String title, String text) {
		Title = title;
		Text = text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(Title);
		parcel.writeString(Text);
	}

	public static final Parcelable.Creator<ImportCouponResponse> CREATOR = new Parcelable.Creator<ImportCouponResponse>() {
		@Override
		public ImportCouponResponse createFromParcel(Parcel in) {
			String title = in.readString();
			String text = in.readString();
			return new ImportCouponResponse(title, text);
		}

		@Override
		public ImportCouponResponse[] newArray(int size) {
			return new ImportCouponResponse[size];
		}
	};

}
