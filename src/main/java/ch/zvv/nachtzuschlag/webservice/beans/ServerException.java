package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zvv.nachtzuschlag.webservice.enums.ServerExceptionType;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Error reported by the service, or made by NetService for a local failure. Jackson reads the
 * server's error body {"Name":"<ServerExceptionType constant>","Details":"<text>"} through the
 * annotated setters. NetService puts it as a Parcelable; the handlers read it back with
 * getSerializable, which Throwable supports. The parcel holds the name, then the details.
 */
public class ServerException extends Exception implements Parcelable {

	private ServerExceptionType name;
	// Shown and logged by the handlers, so it starts empty rather than null.
	private String details = "";

	public ServerException() {
	}

	public ServerExceptionType getName() {
		return name;
	}

	@JsonProperty("Name")
	public void setName(ServerExceptionType name) {
		this.name = name;
	}

	public String getDetails() {
		return details;
	}

	@JsonProperty("Details")
	public void setDetails(String details) {
		this.details = details;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(name == null ? null : name.name());
		parcel.writeString(details);
	}

	public static final Parcelable.Creator<ServerException> CREATOR = new Parcelable.Creator<ServerException>() {
		@Override
		public ServerException createFromParcel(Parcel in) {
			ServerException exc = new ServerException();
			String name = in.readString();
			exc.setName(name == null ? null : ServerExceptionType.valueOf(name));
			exc.setDetails(in.readString());
			return exc;
		}

		@Override
		public ServerException[] newArray(int size) {
			return new ServerException[size];
		}
	};
}
