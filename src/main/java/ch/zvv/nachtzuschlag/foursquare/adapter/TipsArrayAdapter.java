/*
 * Binds a list of Tip objects to list rows, each showing the author's photo, the tip text, the
 * author's first and last name and the creation date. Rows come from the recycled view or are
 * inflated from the layout resource. Lookups by index or by item go to the adapter's own list, and
 * getView reads its tip through the overridden getItem.
 */
package ch.zvv.nachtzuschlag.foursquare.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.utils.BitmapStorage;

import com.ixtaren.android.model.Tip;

import java.util.ArrayList;
import java.util.List;

public class TipsArrayAdapter extends ArrayAdapter<Tip> {

	private Context context;
	private int layoutResourceId;
	private List<Tip> data;
	private BitmapStorage bitmapStorage;

	public TipsArrayAdapter(Context context, int layoutResourceId, List<Tip> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		// Null data is replaced by an empty list, so an adapter built without tips reports zero
		// rows.
		this.data = data != null ? data : new ArrayList<Tip>();
		bitmapStorage = new BitmapStorage();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Tip getItem(int i) {
		return data.get(i);
	}

	@Override
	public int getPosition(Tip tip) {
		return data.indexOf(tip);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			// Inflation goes through the Activity's inflater, so the context has to be an Activity
			// or the cast fails.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
		}

		final Tip tip = getItem(position);

		//fill image
		initImageBox(row, tip);

		//fill text
		TextView text = (TextView) row.findViewById(R.id.text);
		text.setText(tip.getText());

		TextView name = (TextView) row.findViewById(R.id.name);
		name.setText(new StringBuilder().append(tip.getFirsname()).append(" ")
				.append(tip.getLastName()).toString());

		//fill date
		TextView dataText = (TextView) row.findViewById(R.id.date);
		dataText.setText(tip.getCreatedAt().toLocaleString());

		return row;
	}

	private void initImageBox(View convertView, Tip tip) {
		//fill image
		String prefixPhotoUrl = tip.getPrefixPhotoUrl();
		String suffixPhotoUrl = tip.getSuffixPhotoUrl();
		ImageView icon = (ImageView) convertView.findViewById(R.id.image);

		// The photo URL is prefix, then width200, then suffix, so a/ and /b.jpg give
		// a/width200/b.jpg.
		MobileCouponModule.getInstance().getImageLoader().displayImage(prefixPhotoUrl + "width200"
				+ suffixPhotoUrl, icon, false);
	}

}
