/*
 * Lists a region's locations, each row showing the location name. When the location's licence
 * holder is found in the metadata, the row also shows the image of that holder's first category.
 * The locations are held in a field, and the count, item and position methods are overridden to
 * read it, because the super constructor is given no list.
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
import ch.zvv.nachtzuschlag.beans.LicenceHolder;
import ch.zvv.nachtzuschlag.beans.Location;
import ch.zvv.nachtzuschlag.beans.Metadata;
import ch.zvv.nachtzuschlag.utils.BitmapStorage;

import com.miravel.api.util.StringUtils;

import java.util.List;

/**
 * Class responsible for laying upon the locations of a region in a list.
 * 
 */
public class RegionLocationListAdapter extends ArrayAdapter<Location> {
	private int layoutResourceId;
	private List<Location> locations;
	private BitmapStorage bitmapStorage;

	public RegionLocationListAdapter(Context context, int textViewResourceId,
			List<Location> locations) {
		// No list is passed to ArrayAdapter, so its own storage stays empty, and the overrides
		// below answer count, item and position from the locations field.
		super(context, textViewResourceId);
		this.layoutResourceId = textViewResourceId;
		this.locations = locations;
		bitmapStorage = new BitmapStorage();
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Location getItem(int position) {
		return locations.get(position);
	}

	@Override
	public int getPosition(Location item) {
		return locations.indexOf(item);
	}

	public void setData(List<Location> locations) {
		this.locations = locations;
		notifyDataSetChanged();
	}

	/**
	 * Appends to the held list without calling notifyDataSetChanged, so the new row appears only
	 * on a later redraw.
	 */
	public void addItem(Location item) {
		this.locations.add(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Location currentLocation = locations.get(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(layoutResourceId, parent, false);
		}

		// Put the text to the field
		TextView text = (TextView) convertView.findViewById(R.id.text);
		text.setText(currentLocation.getName());

		// Fill the category preview image
		Metadata metadata = MobileCouponModule.getInstance().getMetadata();
		LicenceHolder licenceHolder = metadata
				.getLicenceHolderById(currentLocation.getLicenceHolderId());
		if (licenceHolder != null) {
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.image);

			// Use the preview image of the first category for the preview image
			String categoryId = licenceHolder.getCategoryIds().split(",")[0];
			String imageUrl = metadata.getCategoryImageUrlById(categoryId);
			// When that category has no URL, the image view is left as it was.
			if (!StringUtils.isEmpty(imageUrl))
				MobileCouponModule.getInstance().getImageLoader()
						.displayImage(imageUrl, imageView, false);
		}

		return convertView;
	}

}
