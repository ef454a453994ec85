package ch.zvv.nachtzuschlag.foursquare.fragment.wrapper;

import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import ch.zvv.nachtzuschlag.MobileCouponApplication;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.MainActivity;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * The view initializer is responsible for init the view and show the data,
 * which is required for this.
 * 
 */
public abstract class ViewInitializator {

	/**
	 * goToFragment casts this to MainActivity, so navigation works only when the activity is a
	 * MainActivity.
	 */
	protected Activity activity;

	private ViewInitializator[] dependencyInitializator;

	private MobileCouponApplication application;

	/**
	 * The activity's application must be a MobileCouponApplication, otherwise the cast throws.
	 * With no dependencies passed, the varargs array is empty, not null.
	 */
	public ViewInitializator(final Activity activity,
			ViewInitializator... dependencyInitializator) {
		this.activity = activity;
		this.dependencyInitializator = dependencyInitializator;
		this.application = (MobileCouponApplication) activity.getApplication();
	}

	/**
	 * This method execute the init from this bean.
	 * 
	 * @param configView
	 */
	public abstract void init(View configView);

	/**
	 * This method resets the data.
	 */
	public abstract void resetData();

	protected String getFoursquareAccessToken() {
		return MobileCouponApplication.getPreferences()
				.getFoursquareAccessToken();
	}

	/**
	 * Calls resetData on every injected dependency in the order they were passed.
	 */
	protected void resetDependencyInitializator() {
		// Resets the injected dependencies.
		if (this.dependencyInitializator != null) {
			for (ViewInitializator viewInit : this.dependencyInitializator) {
				viewInit.resetData();
			}
		}
	}

	protected void goToFragment(SherlockFragment fragment) {

		// The current fragment id is read for replace before setCurrentFragmentId overwrites it
		// with the new fragment's id. Reversing these steps would target a different id.
		android.support.v4.app.FragmentManager fragmentManagerCompat = ((MainActivity) this.activity)
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransactionCompat = fragmentManagerCompat
				.beginTransaction();

		// set a custom animation for the fragment change
		fragmentTransactionCompat.setCustomAnimations(R.anim.enter,R.anim.exit);
		fragmentTransactionCompat.replace(
				((MainActivity) this.activity).getCurrentFragmentId(),
				fragment, null).commit();

		((MainActivity) this.activity).addFragmentToStack(fragment);
		((MainActivity) this.activity).setCurrentFragmentId(fragment.getId());
	}
}
