/*
 * Request that saves a user's payment data: it adds an encrypted alias, a hashed PIN, a payment
 * method, an expiry date and a pMethod string to the fields of AuthGuidRequest. writeToParcel lets
 * the superclass write its part first and then appends the five own fields. CREATOR reads four
 * strings for the superclass part before the own fields, so both sides assume that part is exactly
 * four strings in that order.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zvv.nachtzuschlag.webservice.enums.PaymentMethod;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SavePaymentDataRequest extends AuthGuidRequest
{
	public static final Parcelable.Creator<SavePaymentDataRequest> CREATOR = new Creator<SavePaymentDataRequest>()
	{
		@Override
		public SavePaymentDataRequest createFromParcel(Parcel in)
		{
			// The first four strings feed the superclass constructor; the remaining values follow
			// the order of writeToParcel below, with the payment method read as its int code.
			return new SavePaymentDataRequest(in.readString(), // serviceId
					in.readString(), // appversion
					in.readString(), // Client Phonenumber
					in.readString(), // appAuthGuid
					in.readString(), // encryptedAlias
					in.readString(), // hashed PIN
					PaymentMethod.fromCode(in.readInt()), // payment method
					in.readString(), // expire date
					in.readString() // pmethod
					);
		}

		@Override
		public SavePaymentDataRequest[] newArray(int size)
		{
			return new SavePaymentDataRequest[size];
		}
	};

	private String encryptedAlias;
	private String hashedPIN;
	private PaymentMethod paymentMethod;
	private String expireDate;

	private String pMethod;

	public String getExpireDate()
	{
		return expireDate;
	}

	public void setExpireDate(String expireDate)
	{
		this.expireDate = expireDate;
	}

	public PaymentMethod getPaymentMethod()
	{
		return paymentMethod;
	}

	public void setPaymentMethod(PaymentMethod paymentMethod)
	{
		this.paymentMethod = paymentMethod;
	}

	public String getEncryptedAlias()
	{
		return encryptedAlias;
	}

	public void setEncryptedAlias(String encryptedAlias)
	{
		this.encryptedAlias = encryptedAlias;
	}

	public String getHashedPIN()
	{
		return hashedPIN;
	}

	public void setHashedPIN(String hashedPIN)
	{
		this.hashedPIN = hashedPIN;
	}

	/**
	 * Both accessors pin the JSON name to pMethod instead of the name Jackson would derive from
	 * getPMethod and setPMethod.
	 */
	@JsonProperty("pMethod")
	public String getPMethod()
	{
		return pMethod;
	}

	@JsonProperty("pMethod")
	public void setPMethod(String pMethod)
	{
		this.pMethod = pMethod;
	}

	public SavePaymentDataRequest(String serviceId, String appVersion, String phonenumber, String appAuthGuid,
			String encryptedAlias, String hashedPIN, PaymentMethod pm, String expire, String pMethod)
	{
		super(serviceId, appVersion, phonenumber, appAuthGuid);
		this.encryptedAlias = encryptedAlias;
		this.hashedPIN = hashedPIN;
		this.paymentMethod = pm;
		this.expireDate = expire;
		this.pMethod = pMethod;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		// The superclass fields must come first so the read order in CREATOR lines up.
		super.writeToParcel(parcel, flags);

		parcel.writeString(encryptedAlias);
		parcel.writeString(hashedPIN);
		// paymentMethod is written as its int code and must not be null; fromCode maps it back
		// when reading.
		parcel.writeInt(paymentMethod.getStatus());
		parcel.writeString(expireDate);
		parcel.writeString(pMethod);
	}
}
