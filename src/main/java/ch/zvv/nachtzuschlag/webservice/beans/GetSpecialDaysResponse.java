/*
 * Holds the list of special days that the web service returns under the JSON key "Days", as raw
 * strings with no date parsing. The parcel form is a count followed, when non-zero, by the string
 * array. The creator sizes its array from that count before filling it.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GetSpecialDaysResponse implements Parcelable {

    private String[] days;

    @SuppressWarnings("unused")
    public GetSpecialDaysResponse() {
    }

    @SuppressWarnings("unused")
    public GetSpecialDaysResponse(String[] days) {
        this.days = days;
    }

    @SuppressWarnings("unused")
    public String[] getDays() {
        return days;
    }

    @SuppressWarnings("unused")
    @JsonProperty("Days")
    public void setDays(String[] days) {
        this.days = days;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The leading count lets the reader allocate the array up front. A null array is written
        // as count 0 with no array body, so it comes back as an empty array rather than null.
        parcel.writeInt((days == null) ? 0 : days.length);
        if (days != null) {
            parcel.writeStringArray(days);
        }
    }

    public static final Parcelable.Creator<GetSpecialDaysResponse> CREATOR = new Parcelable.Creator<GetSpecialDaysResponse>() {
        @Override
        public GetSpecialDaysResponse createFromParcel(Parcel in) {

            // readStringArray fills the given array and expects the length it reads to match,
            // which this count ensures. With a count of 0 nothing more was written, so the read is
            // skipped.
            String[] days = new String[in.readInt()];
            if (days.length != 0) {
                in.readStringArray(days);
            }

            return new GetSpecialDaysResponse(days);
        }

        @Override
        public GetSpecialDaysResponse[] newArray(int size) {
            return new GetSpecialDaysResponse[size];
        }
    };
}
