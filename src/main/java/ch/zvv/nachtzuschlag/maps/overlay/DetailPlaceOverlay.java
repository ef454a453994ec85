package ch.zvv.nachtzuschlag.maps.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.beans.Coupons;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.fragments.TabCouponDetailsFragment;
import ch.zvv.nachtzuschlag.fragments.list.LocationCouponListFragment;

import com.google.android.maps.MapView;

import java.util.List;

/**
 * Balloon overlay for one location. Its disclosure button opens the coupons of that location.
 */
public class DetailPlaceOverlay extends NearbyPlacesOverlay {

	private Location location;
	private MainActivity mainActivity;
	
	/**
	 * Instantiates a new detail place overlay.
	 *
	 * @param defaultMarker the overlays default marker
	 * @param context the context
	 */
	public DetailPlaceOverlay(Drawable defaultMarker, Context context) {
		super(defaultMarker, context);
		// This must be set in the constructor: the disclosure button is wired only when the
		// balloon view is first created, at the first tap.
		setShowDisclosure(true);	
	}

	/**
	 * Sets the location.
	 *
	 * @param location the new location
	 */
	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * Sets the main activity.
	 *
	 * @param mainActivity the new main activity
	 */
	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	/** 
	 * This method is invoked when a click action on the disclosure
	 * button of the balloon happened. Depending on the number of coupons for
	 * that location we are either performing the a detail coupon view or the 
	 * view a list of coupons.
	 * 
	 * (non-Javadoc)
	 * @see ch.zvv.nachtzuschlag.maps.overlay.NearbyPlacesOverlay#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Both location and mainActivity must be set before the disclosure is clicked. When the
		// location has no coupons, nothing happens.
		Coupons coupons = MobileCouponModule.getInstance().getCoupons();
		
		List<Coupon> couponsList = coupons.getCouponsByLocationId(this.location.getLocationId());
		if (couponsList.size() == 1) {
			// One coupon: open its detail view at position 0 of the list filtered to this
			// location.
			TabCouponDetailsFragment tabCouponDetailsFragment = new TabCouponDetailsFragment();
			Bundle args = new Bundle();
			args.putInt("keyCouponPositionInListToShow", 0);
			args.putInt("couponsFileterType", Coupons.FILTER_BY_LOCATION);
			args.putString("filterItemById", this.location.getLocationId());
			
			tabCouponDetailsFragment.setArguments(args);
			
			FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);
			// The fragment being shown is replaced using the id that was current before this
			// click.
			fragmentTransaction.replace(mainActivity.getCurrentFragmentId(), tabCouponDetailsFragment);
		    mainActivity.setCurrentFragmentId(tabCouponDetailsFragment.getId());
			fragmentTransaction.commit();
		    mainActivity.addFragmentToStack(tabCouponDetailsFragment);
		    
			   
		} else if (couponsList.size()>1) {
			 
			// Several coupons: show them as a list filtered to this location.
			LocationCouponListFragment locationCouponsList = new LocationCouponListFragment();
			
			Bundle args = new Bundle();
			args.putInt("couponsFileterType", Coupons.FILTER_BY_LOCATION);
			args.putString("filterItemById", this.location.getLocationId());
			
			locationCouponsList.setArguments(args);
			
			FragmentManager fragmentManager = this.mainActivity.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit);
		    fragmentTransaction.replace(mainActivity.getCurrentFragmentId(), locationCouponsList, "byCategoryCouponSearchList").commit();
		    mainActivity.addFragmentToStack(locationCouponsList);
		    mainActivity.setCurrentFragmentId(locationCouponsList.getId());
		}
	}	
	

	/**
	 * Draws the place overlay without its shadow.
	 *
	 * @param canvas the canvas
	 * @param mapView the map view
	 * @param shadow true, if a shadow should be draw, otherwise false
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow)
	{
		// The shadow pass is skipped, so markers are drawn without a shadow.
		if (!shadow)
			super.draw(canvas, mapView, false);
	}
	
}
