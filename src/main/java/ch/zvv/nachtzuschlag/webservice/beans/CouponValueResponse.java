/*
 * Web service answer about a coupon's value: the coupon itself, a new product price and a status,
 * filled by Jackson from the "Coupon", "NewProductPrice" and "Status" keys. In a parcel the coupon
 * travels as a nested Parcelable and the price as a primitive double. The status travels as its
 * integer code, taken from getStatus and mapped back with CouponValueResponseStatus.fromCode.
 */
package ch.zvv.nachtzuschlag.webservice.beans;

import android.os.Parcel;
import android.os.Parcelable;

import ch.zvv.nachtzuschlag.webservice.enums.CouponValueResponseStatus;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CouponValueResponse implements Parcelable {

    private Coupon coupon;
    private Double newProductPrice;
    private CouponValueResponseStatus status;

    /**
     * Defaults give an empty Coupon, a price of 0 and CouponNotFound, so a reply missing any of
     * these keys still yields an object with all three fields set.
     */
    @SuppressWarnings("unused")
    public CouponValueResponse() {
        coupon = new Coupon();
        newProductPrice = new Double(0);
        status = CouponValueResponseStatus.CouponNotFound;
    }

    @SuppressWarnings("unused")
    public Coupon getCoupon() {
        return coupon;
    }

    @SuppressWarnings("unused")
    @JsonProperty("Coupon")
    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    @SuppressWarnings("unused")
    public Double getNewProductPrice() {
        return newProductPrice;
    }

    @SuppressWarnings("unused")
    @JsonProperty("NewProductPrice")
    public void setNewProductPrice(Double newProductPrice) {
        this.newProductPrice = newProductPrice;
    }

    @SuppressWarnings("unused")
    public CouponValueResponseStatus getStatus() {
        return status;
    }

    @SuppressWarnings("unused")
    @JsonProperty("Status")
    public void setStatus(CouponValueResponseStatus status) {
        this.status = status;
    }

    @SuppressWarnings("unused")
    public CouponValueResponse(Coupon coupon, Double newProductPrice, CouponValueResponseStatus status) {
        this.coupon = coupon;
        this.newProductPrice = newProductPrice;
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(coupon, 0);
        // The Double is unboxed here and reboxed by autoboxing on read, so a default price of 0
        // comes back as 0.0.
        parcel.writeDouble(newProductPrice);
        parcel.writeInt(status.getStatus());
    }

    public static final Parcelable.Creator<CouponValueResponse> CREATOR = new Parcelable.Creator<CouponValueResponse>() {
        @Override
        public CouponValueResponse createFromParcel(Parcel in) {
            // The reads mirror writeToParcel: coupon, then price, then status code. Coupon's class
            // loader lets readParcelable find its creator.
            Coupon coupon = in.readParcelable(Coupon.class.getClassLoader());
            Double newProductPrice = in.readDouble();
            CouponValueResponseStatus status = CouponValueResponseStatus.fromCode(in.readInt());
            return new CouponValueResponse(coupon, newProductPrice, status);
        }

        @Override
        public CouponValueResponse[] newArray(int size) {
            return new CouponValueResponse[size];
        }
    };

}
