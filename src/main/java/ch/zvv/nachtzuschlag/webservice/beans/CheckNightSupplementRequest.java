/*
 * Carries the CheckNightSupplement call's fields and lets them travel in a Parcel. The superclass
 * writes its four strings and this class appends the language as its int status. CREATOR reads the
 * four strings and turns the int back into a Language.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zvv.nachtzuschlag.webservice.enums.Language;

/**
 * CheckNightSupplement request; language (0 DE, 1 EN in JSON) selects the product texts. The parcel
 * holds the four AuthGuidRequest strings, then the language code.
 */
public class CheckNightSupplementRequest extends AuthGuidRequest {

	private Language language;

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public CheckNightSupplementRequest(String serviceId, String appVersion, String phonenumber, String appAuthGuid, Language language) {
		super(serviceId, appVersion, phonenumber, appAuthGuid);
		this.language = language;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		// Language must be non-null here.
		parcel.writeInt(language.getStatus());
	}

	public static final Parcelable.Creator<CheckNightSupplementRequest> CREATOR = new Parcelable.Creator<CheckNightSupplementRequest>() {
		@Override
		public CheckNightSupplementRequest createFromParcel(Parcel in) {
			String serviceId = in.readString();
			String appVersion = in.readString();
			String telno = in.readString();
			String appAuthGuid = in.readString();
			// The int read here is the status that writeToParcel wrote, so Language.fromCode has
			// to map each status back to its own constant for the language to survive the round
			// trip.
			Language language = Language.fromCode(in.readInt());
			return new CheckNightSupplementRequest(serviceId, appVersion, telno, appAuthGuid, language);
		}

		@Override
		public CheckNightSupplementRequest[] newArray(int size) {
			return new CheckNightSupplementRequest[size];
		}
	};

}
