/*
 * Binds a list of Friend objects to list rows, showing each friend's photo, full name and check-in
 * date. getView reuses the recycled row when one is given, or else inflates the layout resource,
 * then fills the image, name and date views by id. The count, item and position lookups all read
 * the adapter's own list rather than the superclass storage.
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

import com.ixtaren.android.model.Friend;

import java.util.ArrayList;
import java.util.List;

public class FriendsArrayAdapter extends ArrayAdapter<Friend> {

	private Context context;
	private int layoutResourceId;
	private List<Friend> data;
	private BitmapStorage bitmapStorage;

	public FriendsArrayAdapter(Context context, int layoutResourceId, List<Friend> data) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing; the
		// superclass still receives the original argument.
		this.data = data != null ? data : new ArrayList<Friend>();
		bitmapStorage = new BitmapStorage();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Friend getItem(int i) {
		return data.get(i);
	}

	@Override
	public int getPosition(Friend friend) {
		return data.indexOf(friend);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		if (row == null) {
			// The context must be an Activity; any other Context makes this cast throw.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
		}

		Friend friend = getItem(position);

		//fill image
		initImageBox(row, friend);

		//fill text
		TextView name = (TextView) row.findViewById(R.id.name);
		name.setText(new StringBuilder().append(friend.getFirsname()).append(" ")
				.append(friend.getLastName()).toString());

		//fill date
		TextView dataText = (TextView) row.findViewById(R.id.date);
		dataText.setText(friend.getCheckinedDate().toLocaleString());

		return row;
	}

	private void initImageBox(View convertView, Friend friend) {
		//fill image
		String prefixPhotoUrl = friend.getPrefixPhotoUrl();
		String suffixPhotoUrl = friend.getSuffixPhotoUrl();
		ImageView icon = (ImageView) convertView.findViewById(R.id.image);
		// The URL is the prefix, then the fixed size segment, then the suffix: prefix a/ and
		// suffix /b.jpg give a/width200/b.jpg.
		MobileCouponModule.getInstance().getImageLoader().displayImage(prefixPhotoUrl + "width200"
				+ suffixPhotoUrl, icon, false);
	}

}
