package ch.zvv.nachtzuschlag;

/**
 * A screen that MobileCouponModule tells when its data has changed.
 */
public interface Observer {

	void updateData();
}
