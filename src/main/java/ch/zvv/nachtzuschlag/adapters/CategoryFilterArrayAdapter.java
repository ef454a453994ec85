/*
 * Backs a list of category filter rows, each with an image, a name and a checkbox showing whether
 * the category id is in the selected set. A click on a checkbox adds or removes that id, logs a
 * Flurry event, saves the whole set to preferences and asks the hosting MainActivity to refresh
 * its menu icons. A non-null selected set passed in is kept and changed in place, so the caller's
 * set sees every change.
 */
package ch.zvv.nachtzuschlag.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.beans.Category;
import ch.zvv.nachtzuschlag.utils.BitmapStorage;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CategoryFilterArrayAdapter extends ArrayAdapter<Category> implements CompoundButton.OnCheckedChangeListener {

	private Context context;
	private int layoutResourceId;
	private List<Category> data = null;
	private Set<String> selected = null;
	private BitmapStorage bitmapStorage;


	public CategoryFilterArrayAdapter(Context context, int layoutResourceId, List<Category> data, Set<String> selected) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		// Null lists and sets become empty ones, so getCount and contains need no null checks.
		this.data = (data == null) ? new ArrayList<Category>() : data;
		this.bitmapStorage = new BitmapStorage();
		this.selected = (selected == null) ? new HashSet<String>() : selected;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Category getItem(int position) {
		return data.get(position);
	}

	@Override
	public int getPosition(Category item) {
		return data.indexOf(item);
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {		
		final Category category = getItem(position);
		// A recycled row is reused. Only a null row is inflated, and inflating needs the context
		// to be an Activity.
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
		}
		
		// image
		ImageView view = (ImageView)row.findViewById(R.id.image);
	
		MobileCouponModule.getInstance().getImageLoader().displayImage(category.getImageUrl(), view, false);

		// text
		TextView textView = (TextView) row.findViewById(R.id.text);
		textView.setText(category.getName());

		// checkbox
		final CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkBox);
		// The checked state and tag are rebound on every call, because a recycled row still holds
		// the previous category's state.
		checkBox.setChecked(selected.contains(category.getId()));
		checkBox.setTag(category.getId());
		// A click listener is used because a checked-change listener would also fire on the
		// setChecked above during binding. By the time onClick runs, the click has already toggled
		// the box, so isChecked is the new state.
		checkBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isChecked = checkBox.isChecked();
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("Category", category.getName());
				if (isChecked) {
					articleParams.put("Status", "on");
					// With an empty argument, the event name becomes "Locations Tab: Filter
					// switch", with two spaces.
					FlurryAgent.logEvent(String.format("Locations Tab: Filter %s switch", ""), articleParams);
					selected.add(category.getId());
				} else {
					articleParams.put("Status", "off");
					FlurryAgent.logEvent(String.format("Locations Tab: Filter %s switch", ""), articleParams);
					selected.remove(category.getId());
				}
				// The full set is written on each click, so preferences hold the current selection
				// after every change.
				MobileCouponModule.getInstance().getPreferences()
						.setFilteredCategories(selected.toArray(new String[selected.size()]));
				// The cast requires the context to be a MainActivity; the null check covers only a
				// missing context.
				MainActivity main = (MainActivity) context;
				if (main != null) {
					main.updateMenuIcons();
				}
				
			}
		});

		return row;
	}

	@Override
	@Deprecated
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reads the category id from the tag set in getView and looks up its name for the event,
		// leaving the name empty if no category matches. A button with no tag skips the update but
		// still refreshes the menu icons.
		String id = (String)buttonView.getTag();
		if (id != null) {
			String shopName = "";
			for(Category cat :data){
				if (cat.getId().equals(id)) {
					shopName = cat.getName();
					break;
				}
			}
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("Category", shopName);
			if (isChecked) {
				articleParams.put("Status", "on");
				FlurryAgent.logEvent(String.format("Locations Tab: Filter %s switch", ""), articleParams);
				selected.add(id);
			} else {
				articleParams.put("Status", "off");
				FlurryAgent.logEvent(String.format("Locations Tab: Filter %s switch", ""), articleParams);
				selected.remove(id);
			}
			MobileCouponModule.getInstance().getPreferences()
					.setFilteredCategories(selected.toArray(new String[selected.size()]));
		}
		MainActivity main = (MainActivity) context;
		if (main != null) {
			main.updateMenuIcons();
		}
	}
}
