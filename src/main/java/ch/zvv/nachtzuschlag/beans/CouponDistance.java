/*
 * Immutable pairing of a coupon with a distance, both fixed by the constructor.
 */
package ch.zvv.nachtzuschlag.beans;

public class CouponDistance {
	
	private Coupon coupon;
	private double distance;
	
	public CouponDistance(Coupon coupon, double distance){
		
		this.coupon = coupon;
		this.distance = distance;
	}
	
	public Coupon getCoupon() {
		return coupon;
	}
	
	public double getDistance() {
		return distance;
	}
}
