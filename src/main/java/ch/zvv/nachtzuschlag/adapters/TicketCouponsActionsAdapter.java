/*
 * Shows coupons as rows of logo, title and description. Each coupon is read from the same list
 * that is handed to ArrayAdapter, so the count and the rows agree.
 */
package ch.zvv.nachtzuschlag.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.beans.Coupon;

import java.util.List;

public class TicketCouponsActionsAdapter extends ArrayAdapter<Coupon> {
	private List<Coupon> couponList;

	public TicketCouponsActionsAdapter(Context context,
			List<Coupon> couponList) {
		super(context, R.layout.ticket_coupon_action_row, couponList);
		this.couponList = couponList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its inflated layout, and all three fields are set again for the
		// coupon at this position, including the logo loaded from the coupon's image URL.
		Coupon cpn = this.couponList.get(position);
		if (convertView == null) {
			convertView = ((LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.ticket_coupon_action_row, parent, false);
		}
		ImageView couponLogo = (ImageView) convertView
				.findViewById(R.id.coupon_logo);
		TextView couponTitle = (TextView) convertView
				.findViewById(R.id.coupon_title);
		TextView couponDescription = (TextView) convertView
				.findViewById(R.id.coupon_description);
		MobileCouponModule.getInstance().getImageLoader()
				.displayImage(cpn.getImageUrl(), couponLogo, false);

		couponTitle.setText(cpn.getTitle());
		couponDescription.setText(cpn.getDescription());
		return convertView;
	}
}
