/*
 * Binds a checkbox to whether this location's ID is in the stored favorites set, and adds or
 * removes the ID as the box is toggled.
 */
package ch.zvv.nachtzuschlag.foursquare.fragment.wrapper;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.beans.Location;

import java.util.Set;

public class FavoriteViewInitializator extends ViewInitializator {
	private CheckBox checkBox;
	private Location location;

	public FavoriteViewInitializator(Activity activity, Location location) {
		super(activity);
		this.location = location;
	}

	@Override
	public void resetData() {
	}

	@Override
	public void init(View view) {
		checkBox = (CheckBox)view.findViewById(R.id.favoriteCheckBox);
		Set<String> locations = MobileCouponModule.getInstance().getPreferences().getFavoriteLocation();
		// The initial state is set before the listener is attached, so showing the stored value
		// does not write it back.
		checkBox.setChecked(locations.contains(location.getLocationId()));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Preferences are fetched again on each toggle rather than kept from init.
				Preferences preferences = MobileCouponModule.getInstance().getPreferences();
				if(isChecked) {
					preferences.addFavoriteLocation(location.getLocationId());
				} else {
					preferences.removeFavoriteLocation(location.getLocationId());
				}
			}
		});
		
	}

}
