package ch.zvv.nachtzuschlag.foursquare.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.foursquare.adapter.FriendsArrayAdapter;
import ch.zvv.nachtzuschlag.fragments.DefaultSherlockFragment;

import com.ixtaren.android.model.Friend;

import java.util.List;

/**
 * Lists the people checked in at a venue, as loaded by FriendsViewInitializator. The list is
 * handed in through setFriends before the fragment is shown; without it the list is empty.
 */
public class FriendsViewFragment extends DefaultSherlockFragment {

	private List<Friend> friends;

	public FriendsViewFragment() {
		super(true);
	}

	public void setFriends(List<Friend> friends) {
		this.friends = friends;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.foursquare_friends_screen, container, false);
		ListView listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(new FriendsArrayAdapter(getActivity(), R.layout.foursquare_friend_item, friends));
		return view;
	}
}
