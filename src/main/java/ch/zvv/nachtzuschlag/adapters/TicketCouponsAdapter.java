/*
 * Lists the coupons applied to a ticket, each row showing the coupon title and the amount it takes
 * off. Once a ticket price is set, percentage coupons are turned into a money amount.
 */
package ch.zvv.nachtzuschlag.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.beans.Coupon;

import java.util.ArrayList;

public class TicketCouponsAdapter extends ArrayAdapter<Coupon> {
	private Double ticketPrice;

	public TicketCouponsAdapter(Context context) {
		// Starts with an empty list that ArrayAdapter manages.
		super(context, R.layout.ticket_coupon, new ArrayList<Coupon>());
	}

	public Double getTicketPrice() {
		return ticketPrice;
	}

	public void setTicketPrice(Double ticketPrice) {
		this.ticketPrice = ticketPrice;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Coupon c = getItem(position);
		if (c == null) {
			view = null;
		} else {
			// A fresh row is inflated on every call, and convertView is not reused.
			view = ((LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.ticket_coupon, parent, false);
			String value;

			if (ticketPrice != null) {
				try {
					String currentVal = c.getCpnValue();
					// Percentage coupons carry a % sign, so "10%" becomes "10". With ticketPrice
					// 5.0 the value is 10 * 5.0 / 100.0 = 0.5, shown as "-0.5" after the currency
					// string.
					if (!c.isCpnTypeAbsolute()) {
						currentVal = c.getCpnValue().replace("%", "");
					}
					// Absolute coupons take off their amount as it is.
					value = "-" + (c.isCpnTypeAbsolute() ? Double.valueOf(currentVal)
							: Double.valueOf(currentVal) * ticketPrice / 100.0);
					value = String.format("%s %s",
							getContext()
									.getString(R.string.ticket_checkout_price_chf),
							value);
				} catch (Exception e) {
					// If the value does not parse as a number, the raw coupon value is shown
					// instead.
					value = c.getCpnValue();
				}
			} else {
				value = c.getCpnValue();
			}
			((TextView) view.findViewById(R.id.ticket_coupon_name))
					.setText(c.getTitle());
			((TextView) view.findViewById(R.id.ticket_coupon_val))
					.setText(value);
		}
		return view;
	}
}
