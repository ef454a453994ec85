/*
 * Common request fields (service id, app version and phone number) held as mutable strings and
 * flattened into a Parcel. writeToParcel and CREATOR use a fixed three-string order. Subclasses
 * depend on it: they call super.writeToParcel first and then read these three strings at the start
 * of their own creators.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseRequest implements Parcelable {

  private String serviceId;
  private String appVersion;
  private String phonenumber;

  public String getServiceId() {
    return serviceId;
  }

  public void setServiceId(String serviceId) {
    this.serviceId = serviceId;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }

  public String getPhonenumber() {
    return phonenumber;
  }

  public void setPhonenumber(String phonenumber) {
    this.phonenumber = phonenumber;
  }

  public BaseRequest(String serviceId, String appVersion, String phonenumber) {
    this.serviceId = serviceId;
    this.appVersion = appVersion;
    this.phonenumber = phonenumber;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // This order is the wire layout that the creators of AuthGuidRequest, ChangePINRequest and
    // their subclasses read first, so any reordering here must be mirrored in each of them.
    parcel.writeString(serviceId);
    parcel.writeString(appVersion);
    parcel.writeString(phonenumber);
  }

  public static final Parcelable.Creator<BaseRequest> CREATOR = new Parcelable.Creator<BaseRequest>() {
    @Override
    public BaseRequest createFromParcel(Parcel in) {
      String serviceId = in.readString();
      String appVersion = in.readString();
      String phonenumber = in.readString();
      return new BaseRequest(serviceId, appVersion, phonenumber);
    }

    @Override
    public BaseRequest[] newArray(int size) {
      return new BaseRequest[size];
    }
  };

}
