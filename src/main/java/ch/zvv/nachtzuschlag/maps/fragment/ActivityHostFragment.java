/*
 * Embeds a whole activity inside a fragment. onCreateView builds an intent for the activity class
 * a subclass picks, copies the optional "data" and "title" string arguments into it, and starts it
 * through the local activity manager under one fixed tag. It then returns that activity's decor
 * view as the fragment's own view. getHostedActivity looks up the same tag, so it finds the
 * activity that onCreateView started.
 */
package ch.zvv.nachtzuschlag.maps.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import com.actionbarsherlock.view.Menu;

public abstract class ActivityHostFragment extends LocalActivityManagerFragment {

    /**
     * One tag shared by startActivity and getActivity, so the hosted activity is always found
     * again under this string.
     */
    private static final String ACTIVITY_TAG = "ActivityHostFragment";

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Intent intent = new Intent(getActivity(), getActivityClass());

    	// Only non-null strings are copied; a missing argument bundle or key leaves the extra
    	// absent.
    	if (getArguments() != null && getArguments().getString("data") != null) {
            final String data = getArguments().getString("data");
            intent.putExtra("data", data);
        }

    	if (getArguments() != null && getArguments().getString("title") != null) {
            final String title = getArguments().getString("title");
            intent.putExtra("title", title);
        }

    	// The returned Window may be null, and then the fragment returns a null view.
    	Window w = getLocalActivityManager().startActivity(ACTIVITY_TAG, intent);
        View v = null;
        if (w != null) {
            v = w.getDecorView();
        }
        /**
         * Detach the hosted activity's decor view from its old parent so it can be
         * embedded in this fragment.
         */
        if (v != null) {
            final ViewParent parent = v.getParent();

            if (parent != null) {
                // A view can have only one parent, so it must leave its old one before the
                // fragment's container can add it.
                final ViewGroup parentGroup = (ViewGroup) parent;
                parentGroup.removeView(v);
            }

            v.setVisibility(View.VISIBLE);
            v.setFocusableInTouchMode(true);

            // FOCUS_AFTER_DESCENDANTS lets children of the embedded activity take focus before the
            // decor view itself.
            if (v instanceof ViewGroup) {
                ((ViewGroup) v).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            }
        }

        return v;
    }

    protected abstract Class<? extends Activity> getActivityClass();

    /**
     * Returns the activity started in onCreateView, found by the shared tag.
     */
    public Activity getHostedActivity() {
        return getLocalActivityManager().getActivity(ACTIVITY_TAG);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPrepareOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

}
