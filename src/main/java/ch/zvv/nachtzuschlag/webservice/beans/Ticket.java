/*
 * Describes a ticket as sent by the server: a code area string, the order time, a numeric id and
 * the end of validity. Jackson fills it through the setters and parses both dates with
 * JsonDateDeserializer. It is parceled as one string followed by three longs, in the same order
 * CREATOR reads them.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zvv.nachtzuschlag.utils.JsonDateDeserializer;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Date;

public class Ticket implements Parcelable
{
	public static final Parcelable.Creator<Ticket> CREATOR = new Creator<Ticket>()
	{
		@Override
		public Ticket createFromParcel(Parcel in)
		{

			// Each Date is carried as epoch milliseconds and the id as a plain long, so the order
			// string, ordered-on, id, valid-until must match writeToParcel.
			return new Ticket(in.readString(), new Date(in.readLong()), Long.valueOf(in.readLong()),
					new Date(in.readLong()));
		}

		@Override
		public Ticket[] newArray(int size)
		{
			return new Ticket[size];
		}
	};

	private String codeArea;
	private Date orderredOn;
	private Long ticketId;
	private Date validUntil;

	/**
	 * These defaults keep both dates and the id non-null, so writeToParcel can run on a ticket
	 * whose JSON lacked those keys.
	 */
	public Ticket()
	{
		this.orderredOn = new Date();
		this.validUntil = new Date();
		this.ticketId = new Long(0L);
	}

	public String getCodeArea()
	{
		return codeArea;
	}

	@JsonProperty("CodeArea")
	public void setCodeArea(String codeArea)
	{
		this.codeArea = codeArea;
	}

	public Date getOrderredOn()
	{
		return orderredOn;
	}

	/**
	 * The JSON key is OrderedOn, while the Java property keeps its own spelling.
	 */
	@JsonProperty("OrderedOn")
	@JsonDeserialize(using = JsonDateDeserializer.class)
	public void setOrderredOn(Date orderredOn)
	{
		this.orderredOn = orderredOn;
	}

	public Long getTicketId()
	{
		return ticketId;
	}

	@JsonProperty("TicketId")
	public void setTicketId(Long ticketId)
	{
		this.ticketId = ticketId;
	}

	public Date getValidUntil()
	{
		return validUntil;
	}

	@JsonProperty("ValidUntil")
	@JsonDeserialize(using = JsonDateDeserializer.class)
	public void setValidUntil(Date validUntil)
	{
		this.validUntil = validUntil;
	}

	public Ticket(String codeArea, Date orderredOn, Long ticketId, Date validUntil)
	{
		super();
		this.codeArea = codeArea;
		this.orderredOn = orderredOn;
		this.ticketId = ticketId;
		this.validUntil = validUntil;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeString(codeArea);
		parcel.writeLong(orderredOn.getTime());
		// ticketId is unboxed here, so it must be non-null.
		parcel.writeLong(ticketId);
		parcel.writeLong(validUntil.getTime());
	}
}
