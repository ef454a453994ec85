/*
 * Request that saves a user's gender and birth date, together with an auth GUID, on top of the
 * common BaseRequest fields. Jackson writes the birth date under the key birthdate through
 * JsonBirthdateSerializer and omits it when null. Parceling appends the GUID, the gender code and
 * the birth date (or -1) after the superclass part, and CREATOR reads them back in that order.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zvv.nachtzuschlag.utils.JsonBirthdateSerializer;
import ch.zvv.nachtzuschlag.webservice.enums.Gender;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

public class SaveUserDataRequest extends BaseRequest
{
	/**
	 * Pattern for birth dates, e.g. 17 May 1990 becomes 1990-05-17.
	 */
	public static final String BIRTHDATE_FORMAT = "yyyy-MM-dd";

	public static final Parcelable.Creator<SaveUserDataRequest> CREATOR = new Creator<SaveUserDataRequest>()
	{
		@Override
		public SaveUserDataRequest createFromParcel(Parcel in)
		{
			// Birthdate is passed as null because it follows the gender in the parcel and can only
			// be read after this constructor call.
			SaveUserDataRequest res = new SaveUserDataRequest(in.readString(), // serviceId
					in.readString(), // appversion
					in.readString(), // Client Phonenumber
					in.readString(), // appAuthGuid
					Gender.fromCode(in.readString()), // gender
					null // birthdate is set later
			);

			long bday = in.readLong();
			// -1 is the marker writeToParcel uses for a missing birth date, so in that case the
			// field stays null.
			if (bday != -1)
			{
				res.setBirthdate(new Date(bday));
			}
			return res;
		}

		@Override
		public SaveUserDataRequest[] newArray(int size)
		{
			return new SaveUserDataRequest[size];
		}
	};

	private Gender gender;
	@JsonSerialize
	private Date birthdate;
	private String appAuthGuid;

	public Gender getGender()
	{
		return gender;
	}

	public void setGender(Gender gender)
	{
		this.gender = gender;
	}

	@JsonProperty("birthdate")
	@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL, using = JsonBirthdateSerializer.class)
	public Date getBirthdate()
	{
		return birthdate;
	}

	public void setBirthdate(Date birthdate)
	{
		this.birthdate = birthdate;
	}

	public String getAppAuthGuid()
	{
		return appAuthGuid;
	}

	public void setAppAuthGuid(String appAuthGuid)
	{
		this.appAuthGuid = appAuthGuid;
	}

	public SaveUserDataRequest(String serviceId, String appVersion, String phonenumber, String appAuthGuid,
			Gender gender, Date birthdate)
	{
		super(serviceId, appVersion, phonenumber);
		this.gender = gender;
		this.birthdate = birthdate;
		this.appAuthGuid = appAuthGuid;
	}

	/**
	 * This constructor leaves gender, birthdate and appAuthGuid null and does not store appToken.
	 */
	public SaveUserDataRequest(String serviceId, String appVersion, String appToken, String phonenumber)
	{
		super(serviceId, appVersion, phonenumber);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		// Superclass fields come first; CREATOR reads three strings for them before the GUID.
		super.writeToParcel(parcel, flags);

		parcel.writeString(appAuthGuid);
		parcel.writeString(gender == null ? null : gender.getGender());
		parcel.writeLong(birthdate == null ? -1 : birthdate.getTime());
	}
}
