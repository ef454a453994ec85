/*
 * Holds the server's reply to a night-supplement request. Jackson fills the fields from the JSON
 * keys ServerTime, Status and Ticket through the annotated setters. The object can then be passed
 * between Android components as a Parcelable. writeToParcel and CREATOR must keep the same order:
 * the time as a long, the status as its int code, then the nested Ticket.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zvv.nachtzuschlag.utils.JsonDateDeserializer;
import ch.zvv.nachtzuschlag.webservice.enums.RequestNightSupplementResponseStatus;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Date;

public class RequestNightSupplementResponse implements Parcelable
{
	public static final Creator<RequestNightSupplementResponse> CREATOR = new Creator<RequestNightSupplementResponse>()
	{
		@Override
		public RequestNightSupplementResponse createFromParcel(Parcel in)
		{
			// Reads back in the order writeToParcel wrote: epoch milliseconds, then the status
			// code mapped through fromCode, then the Ticket. Ticket's class loader is passed so
			// the nested Parcelable can be resolved.
			return new RequestNightSupplementResponse(new Date(in.readLong()),
					RequestNightSupplementResponseStatus.fromCode(in.readInt()), in.readParcelable(Ticket.class.getClassLoader()));
		}

		@Override
		public RequestNightSupplementResponse[] newArray(int size)
		{
			return new RequestNightSupplementResponse[size];
		}
	};

	private Date serverTime;
	private RequestNightSupplementResponseStatus status;
	private Ticket ticket;

	/**
	 * Jackson uses this no-argument constructor. Until a Status key is read, the response counts
	 * as Error and the time is the local creation time.
	 */
	public RequestNightSupplementResponse()
	{
		serverTime = new Date();
		status = RequestNightSupplementResponseStatus.Error;
	}

	public Date getServerTime()
	{
		return serverTime;
	}

	/**
	 * The server time string is turned into a Date by JsonDateDeserializer rather than by
	 * Jackson's default date handling.
	 */
	@JsonProperty("ServerTime")
	@JsonDeserialize(using = JsonDateDeserializer.class)
	public void setServerTime(Date serverTime)
	{
		this.serverTime = serverTime;
	}

	public RequestNightSupplementResponseStatus getStatus()
	{
		return status;
	}

	@JsonProperty("Status")
	public void setStatus(RequestNightSupplementResponseStatus status)
	{
		this.status = status;
	}

	public Ticket getTicket()
	{
		return ticket;
	}

	@JsonProperty("Ticket")
	public void setTicket(Ticket ticket)
	{
		this.ticket = ticket;
	}

	public RequestNightSupplementResponse(Date serverTime, RequestNightSupplementResponseStatus status, Ticket ticket)
	{
		super();
		this.serverTime = serverTime;
		this.status = status;
		this.ticket = ticket;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		// serverTime and status must be non-null here, since getTime and getStatus are called on
		// them directly.
		parcel.writeLong(serverTime.getTime());
		parcel.writeInt(status.getStatus());
		parcel.writeParcelable(ticket, flags);
	}

}
