package ch.zvv.nachtzuschlag.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.beans.Region;

import java.util.List;

/**
 * Lays the regions of a single country out as a flat list, one name per row. It is the flat
 * counterpart of PlaceListAdapter's region rows.
 */
public class RegionsAdapter extends ArrayAdapter<Region> {

	public RegionsAdapter(Context context, List<Region> regions) {
		super(context, R.layout.place_row_region, regions);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.place_row_region, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.regionItem);
		textView.setText(getItem(position).getName());
		return convertView;
	}
}
