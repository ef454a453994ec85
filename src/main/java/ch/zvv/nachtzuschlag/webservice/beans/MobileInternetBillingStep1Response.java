/*
 * Holds a payment URL, a return URL and an integer status from the web service. Jackson maps
 * "PaymentURL" and "ReturnURL" directly onto the annotated fields. The object is parcelled as two
 * strings and an int, and CREATOR rebuilds it with the full constructor.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MobileInternetBillingStep1Response implements Parcelable {

    @JsonProperty("PaymentURL")
    private String paymentURL;

    @JsonProperty("ReturnURL")
    private String returnURL;

    private int status;

    /**
     * Jackson uses this constructor and then sets the URL fields. The status stays 0 until it is
     * set.
     */
    public MobileInternetBillingStep1Response() {}

    public MobileInternetBillingStep1Response(String paymentURL, String returnURL, int status) {
        this.paymentURL = paymentURL;
        this.returnURL = returnURL;
        this.status = status;
    }

    public static final Creator<MobileInternetBillingStep1Response> CREATOR = new Creator<MobileInternetBillingStep1Response>() {
        @Override
        public MobileInternetBillingStep1Response createFromParcel(Parcel in) {
            // Java evaluates constructor arguments left to right, so the two readString calls
            // yield paymentURL and then returnURL, and readInt yields the status, matching the
            // order in writeToParcel.
            return new MobileInternetBillingStep1Response(
                    in.readString(),
                    in.readString(),
                    in.readInt()
            );
        }

        @Override
        public MobileInternetBillingStep1Response[] newArray(int size) {
            return new MobileInternetBillingStep1Response[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(paymentURL);
        parcel.writeString(returnURL);
        parcel.writeInt(status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPaymentURL() {
        return paymentURL;
    }

    public void setPaymentURL(String paymentURL) {
        this.paymentURL = paymentURL;
    }

    public String getReturnURL() {
        return returnURL;
    }

    public void setReturnURL(String returnURL) {
        this.returnURL = returnURL;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
