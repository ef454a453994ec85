/*
 * Shows coupons in an expandable list grouped by distance, each group being one key of a sorted
 * map and its children the CouponDistance entries stored under that key. Group positions map to
 * keys in the map's ascending key order, so getGroup, getChildrenCount and getChild each walk the
 * key iterator from the start to reach position i. getChildView fills a recycled coupon row
 * through a CouponHolder and attaches a click that opens the coupon's details fragment in the
 * MainActivity given to setActivity. setData swaps the map and asks the list to redraw.
 */
package ch.zvv.nachtzuschlag.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.beans.Coupon;
import ch.zvv.nachtzuschlag.beans.CouponDistance;
import ch.zvv.nachtzuschlag.beans.Coupons;
import ch.zvv.nachtzuschlag.fragments.TabCouponDetailsFragment;

import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;

/**
 * Class responsible for laying upon coupons by distance.
 * 
 */
public class NearbyListAdapter extends BaseExpandableListAdapter {
	/**
	 * Keys are the group labels shown as "< key km", and each value list holds that group's
	 * children in index order.
	 */
	private SortedMap<Integer, List<CouponDistance>> couponDistances;
	/**
	 * Used only by the click listener in getChildView, so setActivity must be called before a row
	 * can be clicked.
	 */
	private MainActivity activity;
	private LayoutInflater inflater;
	/**
	 * Kept for resource lookups: the km unit, the validity text and the coupon dates.
	 */
	private Context context;

	public NearbyListAdapter(Context context, SortedMap<Integer, List<CouponDistance>> couponDistances) {
		this.couponDistances = couponDistances;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	public void setData(SortedMap<Integer, List<CouponDistance>> couponDistances) {
		this.couponDistances = couponDistances;
		notifyDataSetChanged();
	}

	/**
	 * Returns the j-th entry of the i-th group by skipping i keys. With keys {1, 5, 10} and i = 1,
	 * the loop steps past 1, then reads key 5 and returns get(j) from its list. When i is not
	 * below the key count, the loop ends and null is returned.
	 */
	public Object getChild(int i, int j) {
		Iterator<Integer> iter = couponDistances.keySet().iterator();
		Object o = null;
		int k = 0;

		while (iter.hasNext()) {
			if (k == i) {
				o = couponDistances.get(iter.next()).get(j);
				break;
			}
			iter.next();
			k++;
		}
		return o;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Walks the keys the same way as getChild, so an i past the last key yields 0.
	 */
	public int getChildrenCount(int i) {
		Iterator<Integer> iter = couponDistances.keySet().iterator();
		int size = 0;
		int k = 0;

		while (iter.hasNext()) {
			if (k == i) {
				size = couponDistances.get(iter.next()).size();
				break;
			}
			iter.next();
			k++;
		}

		return size;
	}

	/**
	 * Returns the Integer key itself, which getGroupView prints, or null when i is out of range.
	 */
	public Object getGroup(int i) {
		Iterator<Integer> iter = couponDistances.keySet().iterator();

		Object j = null;
		int k = 0;

		while (iter.hasNext()) {
			if (k == i) {
				j = iter.next();
				break;
			}
			iter.next();
			k++;
		}

		return j;
	}

	public int getGroupCount() {
		return couponDistances.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Rows are recycled: the holder made on first inflation is kept as the view tag, and every
	 * holder field is set again on each call, so no text or image from the previous coupon carries
	 * over.
	 */
	public View getChildView(final int group, final int position, boolean isLastChild, View convertView,
			ViewGroup parent) {
		CouponHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_coupon, parent, false);

			holder = new CouponHolder();
			holder.titleTextView = (TextView) convertView.findViewById(R.id.row_coupon_titleTextView);
			holder.subtitleTextView = (TextView) convertView.findViewById(R.id.row_coupon_descriptionTextView);
			holder.optionTextView = (TextView) convertView.findViewById(R.id.row_coupon_optionTextView);
			holder.logoImageView = (ImageView) convertView.findViewById(R.id.row_coupon_logoImageView);
			holder.statusImageView = (ImageView) convertView.findViewById(R.id.row_coupon_statusImageView);
			holder.validTextView = (TextView) convertView.findViewById(R.id.row_coupon_validTextView);
			holder.valueTextView = (TextView) convertView.findViewById(R.id.row_coupon_valueTextView);
			convertView.setTag(holder);

		} else {
			holder = (CouponHolder) convertView.getTag();
		}

		final CouponDistance couponDistance = (CouponDistance) getChild(group, position);
		final Coupon coupon = couponDistance.getCoupon();

		// Without a licence holder, the coupons' holders are refreshed from metadata and the data
		// is reloaded. Title and logo are cleared on this pass.
		if (coupon.getLicenceHolder() == null) {
			holder.titleTextView.setText("");
			holder.logoImageView.setImageDrawable(null);
			MobileCouponModule.getInstance().getCoupons()
					.updateCouponsLicenceHolder(MobileCouponModule.getInstance().getMetadata());
			MobileCouponModule.getInstance().updateData();
		} else {
			holder.titleTextView.setText(coupon.getLicenceHolder().getName());
			MobileCouponModule.getInstance().getImageLoader()
					.displayImage(coupon.getLicenceHolder().getLogo(), holder.logoImageView, false);
		}

		holder.subtitleTextView.setText(coupon.getTitle());

		// INVISIBLE rather than GONE keeps the option text's space in the row layout.
		if (couponDistance.getCoupon().isCpnTypeAbsolute()) {
			holder.optionTextView.setVisibility(View.VISIBLE);
			holder.optionTextView.setText(R.string.ticket_checkout_price_chf);
		} else {
			holder.optionTextView.setVisibility(View.INVISIBLE);
		}

		holder.valueTextView.setText(coupon.getCpnValue());

		String validFromTo = context.getResources().getString(R.string.coupons_tab_valid,
				coupon.getCpnValidFrom(context), coupon.getCpnValidTo(context));

		holder.validTextView.setText(validFromTo);

		if (!coupon.isViewed()) { // If coupon not viewed, show status icon
			holder.statusImageView.setBackgroundResource(R.drawable.coupons_icon_status);
		} else { // If coupon already viewed, clear status icon
			holder.statusImageView.setBackgroundColor(Color.TRANSPARENT);
		}

		// A new listener replaces the recycled row's old one on every call, so each click acts on
		// the coupon this row now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The details screen addresses coupons by their index in the module's nearby list,
				// not by group and child here. A coupon that is not in that list gives -1.
				int positionInList = MobileCouponModule.getInstance().getCoupons().getNearbyCoupons().indexOf(coupon);

				// create new fragment
				TabCouponDetailsFragment tabCoupondetailsFragment = new TabCouponDetailsFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("keyCouponPositionInListToShow", positionInList);
				// The filter type goes both into the arguments and into the saved preference
				// below, so the two values must stay equal.
				bundle.putInt("couponsFileterType", Coupons.FILTER_BY_NEARBY);
				tabCoupondetailsFragment.setArguments(bundle);

				MobileCouponModule.getInstance().getPreferences()
						.saveCouponNumberToShow(Coupons.FILTER_BY_NEARBY, positionInList);

				// The new fragment replaces the one in the container whose id the activity
				// reports. The activity's current id is updated before commit, and the fragment is
				// pushed onto the activity's stack after commit.
				FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.enter, R.anim.exit);
				transaction.replace(activity.getCurrentFragmentId(), tabCoupondetailsFragment);

				activity.setCurrentFragmentId(tabCoupondetailsFragment.getId());
				transaction.commit();
				activity.addFragmentToStack(tabCoupondetailsFragment);
			}
		});
		return convertView;
	}

	/**
	 * Builds the label from the group's key: key 5 gives "< 5 " followed by the km string.
	 */
	public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.place_row_country, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.countryItem);
		String value = String.format("< %s %s", getGroup(group).toString(), context.getResources().getString(R.string.km));

		textView.setText(value);

		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the row's subviews so that findViewById runs only when a row is first inflated.
	 */
	static class CouponHolder {
		TextView titleTextView;
		TextView subtitleTextView;
		TextView optionTextView;
		ImageView logoImageView;
		ImageView statusImageView;
		TextView validTextView;
		TextView valueTextView;
	}
}
