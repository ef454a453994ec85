/*
 * Request for an app token, identifying the device by a vendor device id together with its
 * platform, app version and language. It is not a BaseRequest subclass and carries no phone number
 * or service id. Both enums are parcelled as their toString text and restored with valueOf,
 * interleaved with the two plain strings in a fixed four-entry order.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zvv.nachtzuschlag.webservice.enums.Language;
import ch.zvv.nachtzuschlag.webservice.enums.Platform;

public class GetAppTokenRequest implements Parcelable{

    private String vendorDeviceId;
    private Platform platform;
    private String appVersion;
    private Language language;

    public GetAppTokenRequest(String vendorDeviceId, Platform platform, String appVersion, Language language) {
        this.vendorDeviceId = vendorDeviceId;
        this.platform = platform;
        this.appVersion = appVersion;
        this.language = language;
    }

    public String getVendorDeviceId() {
        return vendorDeviceId;
    }

    public void setVendorDeviceId(String vendorDeviceId) {
        this.vendorDeviceId = vendorDeviceId;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(vendorDeviceId);
        // Platform and language must be set and must print as their constant names, because
        // createFromParcel passes the text straight to valueOf, which rejects anything else with
        // IllegalArgumentException.
        parcel.writeString(platform.toString());
        parcel.writeString(appVersion);
        parcel.writeString(language.toString());
    }

    public static final Parcelable.Creator<GetAppTokenRequest> CREATOR = new Parcelable.Creator<GetAppTokenRequest>() {
        @Override
        public GetAppTokenRequest createFromParcel(Parcel in) {
            // Reads follow the write order exactly (device id, platform, app version, language),
            // and each enum is resolved as soon as its text is read.
            String vendorDeviceId = in.readString();
            Platform platform = Platform.valueOf(in.readString());
            String appVersion = in.readString();
            Language language = Language.valueOf(in.readString());
            return new GetAppTokenRequest(vendorDeviceId, platform, appVersion, language);
        }

        @Override
        public GetAppTokenRequest[] newArray(int size) {
            return new GetAppTokenRequest[size];
        }
    };
}
