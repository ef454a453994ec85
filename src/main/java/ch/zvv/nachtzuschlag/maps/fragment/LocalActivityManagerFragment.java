/*
 * Subclasses reach the manager through getLocalActivityManager once onCreate has run. The hosted
 * activities' state is saved under one bundle key and handed back to the manager when the fragment
 * is recreated.
 */
package ch.zvv.nachtzuschlag.maps.fragment;

import android.app.LocalActivityManager;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Owns a LocalActivityManager whose parent is the host activity, and passes this fragment's
 * life cycle on to the activities it runs.
 */
public class LocalActivityManagerFragment extends SherlockFragment {

	private static final String KEY_STATE_BUNDLE = "localActivityManagerState";

	private LocalActivityManager localActivityManager;

	protected LocalActivityManager getLocalActivityManager() {
		return localActivityManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null on a first creation, so the manager starts its activities without saved state.
		Bundle state = savedInstanceState != null ? savedInstanceState.getBundle(KEY_STATE_BUNDLE) : null;
		// The true flag puts the manager in single mode, one hosted activity at a time.
		localActivityManager = new LocalActivityManager(getActivity(), true);
		localActivityManager.dispatchCreate(state);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle(KEY_STATE_BUNDLE, localActivityManager.saveInstanceState());
	}

	@Override
	public void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// isFinishing tells the manager whether the host is going away for good.
		localActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onStop() {
		super.onStop();
		localActivityManager.dispatchStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		localActivityManager.dispatchDestroy(getActivity().isFinishing());
	}
}
