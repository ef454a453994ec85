/*
 * Lists tickets by the time their validity ends. When withOrderField is set, an order field row
 * sits at position 0 above the tickets.
 */
package ch.zvv.nachtzuschlag.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.webservice.beans.Ticket;

import java.util.ArrayList;

/**
 * Adapter for setting the ticket validity field.
 * 
 */
public class TicketListAdapter extends ArrayAdapter<Ticket> {
	private boolean withOrderField;

	public TicketListAdapter(Context context, boolean withOrderField) {
		super(context, R.layout.ticket_btn,
				R.id.screen_home_ticket_requested_btn_text,
				new ArrayList<Ticket>());
		this.withOrderField = withOrderField;
	}

	@Override
	public int getCount() {
		if (withOrderField) {
			// The extra row is the order field, so with two tickets the count is 3.
			return super.getCount() + 1;
		}
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (position == 0 && withOrderField) {
			// Load the order field
			view = ((LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.ticket_order_field, parent, false);
		} else {
			Ticket t;
			// Skips the order field row, so position 2 maps to ticket 1.
			if (withOrderField) {
				t = getItem(position - 1);
			} else {
				t = getItem(position);
			}

			// A null item gives a null view.
			if (t == null) {
				view = null;
			} else {
				view = ((LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.ticket_btn, parent, false);
				TextView validUntilField = (TextView) view
						.findViewById(R.id.screen_home_ticket_requested_btn_text);
				// The date and time are formatted with Android's DateFormat, then "h" is appended
				// before the text goes into the valid-until string.
				String validUntilStr = DateFormat.format(
						"dd.MM.yyyy kk:mm",
						t.getValidUntil())
						+ "h";
				validUntilField.setText(String
						.format(getContext().getString(
								R.string.screen_ticket_valid_until),
								validUntilStr));
			}
		}
		return view;
	}
}
