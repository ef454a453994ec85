/*
 * Shows and edits the user's birthday, gender and mobile number. Each value is read from the
 * shared MobileCouponModule preferences in onCreate and written back as soon as its control
 * changes. The birthday goes through a DatePickerDialog, whose selection comes back through
 * callBack into saveBirthday. Leaving by back or Up starts SetGeneralUserPreferencesAsyncTask. A
 * Flurry session is opened in onStart and closed in onStop, and the logcat buffer is cleared on
 * create and written under this activity's name on destroy.
 */
package ch.zvv.nachtzuschlag.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponApplication;
import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.controls.DatePickerDialog;
import ch.zvv.nachtzuschlag.services.SetGeneralUserPreferencesAsyncTask;
import ch.zvv.nachtzuschlag.utils.StaticResources;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PersonalDetailsActivity extends PreferencesActivity {

	/**
	 * Birthday label, kept as a field so saveBirthday can update it after the picker returns.
	 */
	private TextView dateDisplay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobileCouponApplication.clearLogcat();

		com.actionbarsherlock.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.personal_details);

		String appTokenValue = MobileCouponModule
				.getInstance()
				.getPreferences()
				.getAppToken();
		// Only the part after the last '-' is shown, so "ab-cd-42" becomes "42". With no '-',
		// lastIndexOf gives -1, the substring starts at 0 and the whole token is shown.
		appTokenValue = appTokenValue.substring(appTokenValue
				.lastIndexOf("-") + 1);

		Calendar birthday = MobileCouponModule.getInstance().getPreferences()
				.getBirthDay();
		// With no stored birthday, both the label and the picker start at the current date.
		if (birthday == null) {
			birthday = Calendar.getInstance();
		}

		// initialize app token
		TextView appToken = (TextView) findViewById(R.id.appTokenValueView);
		appToken.setText(appTokenValue);

		dateDisplay = (TextView) findViewById(R.id.dateDisplay);
		LinearLayout pickDate = (LinearLayout) findViewById(R.id.pickDate);

		// add a click listener to the button
				final Calendar birthdayForPicker = birthday;
				final Activity activity = this;
				// The picker always opens on the birthday captured above. Dates chosen later
				// through callBack update the label and the preferences but not that captured
				// Calendar.
				pickDate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FragmentManager fm = ((SherlockFragmentActivity)activity)
							.getSupportFragmentManager();
						DatePickerDialog datePickerDialog = new DatePickerDialog();

						Bundle bundle = new Bundle();
						// Calendar.MONTH is zero-based, so January goes into the bundle as 0.
						bundle.putInt(DatePickerDialog.YEAR,
								birthdayForPicker.get(Calendar.YEAR));
						bundle.putInt(DatePickerDialog.MONTH,
								birthdayForPicker.get(Calendar.MONTH));
						bundle.putInt(DatePickerDialog.DAY_OF_MONTH,
								birthdayForPicker.get(Calendar.DATE));
						datePickerDialog.setArguments(bundle);

						datePickerDialog
								.setFragmentOwner((SherlockFragmentActivity) activity);
						datePickerDialog.show(fm, "fragment_edit_name");

					}
				});

		// Five or more M letters give the full month name in the default locale, e.g.
		// "March-05-1990".
		DateFormat formatter = new SimpleDateFormat("MMMMM-dd-yyyy");
		String date = formatter.format(birthday.getTime());

		dateDisplay.setText(new StringBuilder()
				.append(date).append(" ")
				);
		
		//Gender Information
		RadioGroup genderGroup = (RadioGroup)findViewById(R.id.gender);
		final RadioButton male = (RadioButton)findViewById(R.id.maleRadioButton);
		final RadioButton female = (RadioButton)findViewById(R.id.femaleRadioButton);
		String gender = MobileCouponModule.getInstance().getPreferences().getGender();
		if (gender != null) {
			// Gender is stored as the radio button's label text, so a match checks that button. A
			// stored value equal to neither label leaves both unchecked. This runs before the
			// listener is attached, so loading it writes nothing back.
			if (gender.equals(male.getText())) {
				male.setChecked(true);
			} else if (gender.equals((female.getText()))) {
				female.setChecked(true);
			}
		}
		
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Saves the label of whichever button is now checked. If neither is checked, the
				// stored gender stays as it was.
				if (male.isChecked()) {
					MobileCouponModule.getInstance().getPreferences().setGender(male.getText().toString());
				} else if (female.isChecked()) {
					MobileCouponModule.getInstance().getPreferences().setGender(female.getText().toString());
				} 
			}
		});
		
		//Telephone Information
		String phone = MobileCouponModule.getInstance().getPreferences().getPhone();
		EditText mobileNumber = (EditText)findViewById(R.id.mobileNumber);
		if (phone != null && !"".equals(phone)) {
			mobileNumber.setText(phone);
		} 
		
		mobileNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each edit writes the field's full current text, so the stored phone follows the
				// field exactly, including an empty string once it is cleared.
				MobileCouponModule.getInstance().getPreferences().setPhone(s.toString());				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, StaticResources.FLURRY_API_KEY);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MobileCouponApplication.writeLogcat("PersonalDetailsActivity");
	}

	/**
	 * Callback for DatePickerDialog
	 * 
	 * @param day
	 *            .getDay()
	 * @param month
	 *            .getMonth()
	 * @param year
	 *            .getYear()
	 */
	public void callBack(int day, int month, int year) {
		// Invoked by DatePickerDialog with the chosen date. The month goes straight into
		// Calendar.MONTH, so it must be zero-based.
		saveBirthday(day, month, year);
	}

	private void saveBirthday(int day, int month, int year) {
		// Starts from the current moment, so only the date fields change and the time of day stays
		// that of this call.
		Calendar birthday = Calendar.getInstance();
		birthday.set(Calendar.DATE, day);
		birthday.set(Calendar.MONTH, month);
		birthday.set(Calendar.YEAR, year);

		DateFormat formatter = new SimpleDateFormat("MMMMM-dd-yyyy");
		String date = formatter.format(birthday.getTime());

		dateDisplay.setText(date);

		MobileCouponModule.getInstance().getPreferences().setBirthDay(birthday);
	}

	@Override
	public boolean onOptionsItemSelected(
			final com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in Sherlock ActionBar => "UP"
			onBackPressed();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Started on every back press, and also on Up because onOptionsItemSelected calls this
		// method. It runs before super ends the activity.
		new SetGeneralUserPreferencesAsyncTask().execute();
		super.onBackPressed();
	}
}
