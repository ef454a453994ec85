/*
 * Lists all categories from the shared metadata with checkboxes, ticking those whose ids are
 * stored in the preference filter. When no filter is stored, every category is ticked. The ticked
 * ids are handed to the adapter as a set of strings.
 */
package ch.zvv.nachtzuschlag.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.adapters.CategoryFilterArrayAdapter;
import ch.zvv.nachtzuschlag.beans.Category;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StyleFilterFragment extends SherlockFragment
{
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.style_filter_screen, container, false);
		
		List<Category> categories = MobileCouponModule.getInstance().getMetadata().getCategories();
		String [] selected = MobileCouponModule.getInstance().getPreferences().getFilteredCategories();
		
		Set<String> set;
		// null means no filter was saved; an empty array instead ticks nothing.
		if (selected == null) {
			// none selected. This preselects all (since we need to
			// tick the corresponding checkboxes).
			set = indexes(categories);
		} else {
			set = indexes(selected);
		}

		CategoryFilterArrayAdapter adapter = new CategoryFilterArrayAdapter(getActivity(),
				R.layout.style_filter_item, categories, set);
		ListView listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(adapter);

		return view;
	}

	/**
	 * Collects the category ids; duplicate ids collapse into one entry.
	 */
	private Set<String> indexes(List<Category> categories) {
		Set<String> result = new HashSet<String>();
		for (Category category : categories) {
			result.add(category.getId());
		}
		return result;
	}

	private Set<String> indexes(String [] categories) {
		Set<String> result = new HashSet<String>();
		for (String id : categories) {
			result.add(id);
		}
		return result;
	}
}
