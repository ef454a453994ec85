/*
 * Carries the account data returned by the server: status, birth date, gender and payment method,
 * set by Jackson from the capitalised JSON keys and sent between Android components as a
 * Parcelable. Parceling writes status, payment method, gender and birth date in that order, and
 * CREATOR reads them back in the same order. A missing gender travels as a null string and a
 * missing birth date as -1.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zvv.nachtzuschlag.utils.JsonBirthdateSerializer;
import ch.zvv.nachtzuschlag.webservice.enums.Gender;
import ch.zvv.nachtzuschlag.webservice.enums.RetrieveAccountResponseStatus;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Date;

public class RetrieveAccountResponse implements Parcelable
{
	public static final Creator<RetrieveAccountResponse> CREATOR = new Creator<RetrieveAccountResponse>()
	{
		@Override
		public RetrieveAccountResponse createFromParcel(Parcel in)
		{
			RetrieveAccountResponseStatus status = RetrieveAccountResponseStatus.fromCode(in.readInt());
			int paymentMethod = in.readInt();
			String genderStr = in.readString();
			// A null string means no gender was parceled, so fromCode is skipped and gender stays
			// null.
			Gender gender = genderStr == null ? null : Gender.fromCode(genderStr);
			long dateLong = in.readLong();
			Date birthDate = null;
			// -1 marks a missing birth date, matching the value writeToParcel writes for null.
			if (dateLong != -1)
			{
				birthDate = new Date(dateLong);
			}

			return new RetrieveAccountResponse(status, birthDate, gender, paymentMethod);
		}

		@Override
		public RetrieveAccountResponse[] newArray(int size)
		{
			return new RetrieveAccountResponse[size];
		}
	};

	private RetrieveAccountResponseStatus status;
	private Date birthdate;
	private Gender gender;
	private int paymentMethod;

	/**
	 * Used by Jackson; a reply without a Status key stays at Error.
	 */
	public RetrieveAccountResponse()
	{
		this.status = RetrieveAccountResponseStatus.Error;
	}

	public RetrieveAccountResponseStatus getStatus()
	{
		return status;
	}

	@JsonProperty("Status")
	public void setStatus(RetrieveAccountResponseStatus status)
	{
		this.status = status;
	}

	public Gender getGender()
	{
		return gender;
	}

	@JsonProperty("Gender")
	public void setGender(Gender gender)
	{
		this.gender = gender;
	}

	/**
	 * When written out, the birth date goes through JsonBirthdateSerializer. When read, Jackson's
	 * default Date handling applies, since the setter names no deserializer.
	 */
	@JsonSerialize(using = JsonBirthdateSerializer.class)
	public Date getBirthdate()
	{
		return birthdate;
	}

	@JsonProperty("Birthdate")
	public void setBirthdate(Date birthdate)
	{
		this.birthdate = birthdate;
	}

	public int getPaymentMethod()
	{
		return paymentMethod;
	}

	@JsonProperty("PaymentMethod")
	public void setPaymentMethod(int paymentMethod)
	{
		this.paymentMethod = paymentMethod;
	}

	public RetrieveAccountResponse(RetrieveAccountResponseStatus status, Date birthDate, Gender gender, int paymentMethod)
	{
		super();
		this.status = status;
		this.birthdate = birthDate;
		this.gender = gender;
		this.paymentMethod = paymentMethod;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		// status must be non-null; gender and birthdate may be null and are encoded as shown
		// below.
		parcel.writeInt(status.getStatus());
		parcel.writeInt(paymentMethod);
		parcel.writeString(gender == null ? null : gender.getGender());
		parcel.writeLong(birthdate == null ? -1 : birthdate.getTime());
	}

}
