/*
 * Shows countries as groups and each country's regions as children in an expandable list.
 * Positions map directly to indexes in the country list and in each country's region list.
 */
package ch.zvv.nachtzuschlag.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.beans.Country;
import ch.zvv.nachtzuschlag.beans.Region;

import java.util.List;

/**
 * Class responsible for laying upon countries and their regions in the form of tree layout.
 * 
 */
public class PlaceListAdapter extends BaseExpandableListAdapter {
	private List<Country> countries;
	private LayoutInflater inflater;

	public PlaceListAdapter(Context context, List<Country> countries) {
		this.countries = countries;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the given list reference without copying it, then redraws, so later changes to that
	 * same list appear on the next redraw.
	 */
	public void setData(List<Country> countries) {
		this.countries = countries;
		notifyDataSetChanged();
	}

	/**
	 * Indexes go straight to List.get, so out-of-range positions throw instead of returning null.
	 */
	public Object getChild(int i, int j) {
		return countries.get(i).getList().get(j);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int i) {
		return countries.get(i).getList().size();
	}

	/**
	 * The group object is the country name, which getGroupView prints through toString.
	 */
	public Object getGroup(int i) {
		return countries.get(i).getName();
	}

	public int getGroupCount() {
		return countries.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.place_row_country, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.countryItem);
		textView.setText(getGroup(group).toString());
		return convertView;
	}

	/**
	 * Recycled views are reused as they are, and only the region name text is set.
	 */
	public View getChildView(int i, int j, boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.place_row_region, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.regionItem);
		textView.setText(((Region) getChild(i, j)).getName());

		return convertView;
	}

	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
