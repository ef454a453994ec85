/*
 * Lists licence holders with a logo, name, first category and a checkbox that marks each one as
 * the user's vendor. Checking or unchecking the box sets the holder's flag and adds or removes its
 * id in the preferences. A tap anywhere on the row toggles the checkbox. The vendor list is held
 * in a field that backs the overridden count, item and position methods, because the super
 * constructor receives no list.
 */
package ch.zvv.nachtzuschlag.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.beans.Category;
import ch.zvv.nachtzuschlag.beans.LicenceHolder;

import java.util.List;

/**
 * The adapter class for the favourite licence holder list view.
 * 
 */
public class VendorSelectionListAdapter extends ArrayAdapter<LicenceHolder> {

	private List<LicenceHolder> vendors;

	public VendorSelectionListAdapter(Context context, int textViewResourceId,
			List<LicenceHolder> vendors) {
		// Only the resource id reaches ArrayAdapter, so its own item storage stays empty.
		super(context, textViewResourceId);
		this.vendors = vendors;
	}

	@Override
	public int getCount() {
		return vendors.size();
	}

	@Override
	public LicenceHolder getItem(int position) {
		return vendors.get(position);
	}

	@Override
	public int getPosition(LicenceHolder item) {
		return vendors.indexOf(item);
	}

	public void setData(List<LicenceHolder> vendors) {
		this.vendors = vendors;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LicenceHolder vendor = vendors.get(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.vendor, null);
		}

		LinearLayout header = (LinearLayout) convertView
				.findViewById(R.id.section);
		LinearLayout checkboxLayout = (LinearLayout) convertView
				.findViewById(R.id.checkboxLayout);
		final CheckBox checkbox = (CheckBox) convertView
				.findViewById(R.id.vendorSelectionCheckbox);
		checkboxLayout.setVisibility(View.VISIBLE);
		// The vendor layout also has a section header. Here it is hidden and the checkbox area
		// shown on every row.
		header.setVisibility(View.GONE);

		TextView textView = (TextView) convertView
				.findViewById(R.id.vendorName);
		textView.setText(vendor.getName());

		TextView vendorCategory = (TextView) convertView
				.findViewById(R.id.vendorCategory);

		List<Category> allCategories = MobileCouponModule.getInstance()
				.getMetadata().getCategories();
		// Cleared first, so a recycled row whose vendor matches no category shows no name left
		// from another vendor.
		vendorCategory.setText("");
		// With ids "37,5" the category "3" does not match, because "37,5," does not start with
		// "3,". Category "37" does match.
		for (Category c : allCategories) {
			// Matches the first of the vendor's comma-separated category ids. With no match, the
			// category text stays empty.
			if ((vendor.getCategoryIds() + ",").startsWith(c.getId() + ",")) {
				vendorCategory.setText(c.getName());
				break;
			}
		}

		// An empty logo clears the image, so a recycled row shows no logo from another vendor.
		if (!vendor.getLogo().equals("")) {
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.vendorLogoImage);
			MobileCouponModule.getInstance().getImageLoader()
					.displayImage(vendor.getLogo(), imageView, false);
		} else {
			((ImageView) convertView.findViewById(R.id.vendorLogoImage)).setImageDrawable(null);
		}

		// The listener is replaced before setChecked, so a recycled row's old listener cannot fire
		// for this vendor. If setChecked changes the box state, this listener writes the vendor's
		// current state back to its flag and the preferences.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				vendor.setMyVendor(isChecked);

				if (isChecked) {
					MobileCouponModule.getInstance().getPreferences()
							.addToMyVendors(vendor.getId());
				} else {
					MobileCouponModule.getInstance().getPreferences()
							.removeFromMyVendors(vendor.getId());
				}

			}
		});

		checkbox.setChecked(vendor.isMyVendor());

		// A row click toggles the checkbox, which runs the listener above.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkbox.toggle();
			}
		});

		return convertView;
	}
}
