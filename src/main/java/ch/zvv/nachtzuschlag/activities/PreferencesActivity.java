package ch.zvv.nachtzuschlag.activities;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the preference sub-screens. It gives them the Sherlock action bar and the support
 * fragment manager; each screen turns on the Up button and handles android.R.id.home itself.
 */
public class PreferencesActivity extends SherlockFragmentActivity {
}
