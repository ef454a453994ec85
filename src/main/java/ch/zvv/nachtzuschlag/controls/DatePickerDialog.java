package ch.zvv.nachtzuschlag.controls;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import ch.zvv.nachtzuschlag.activities.PersonalDetailsActivity;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.Calendar;

/**
 * Date picker shown as a support dialog fragment. It starts at the date in the YEAR, MONTH and
 * DAY_OF_MONTH arguments (today for any that is missing) and hands the picked date to the owner's
 * callBack(day, month, year), with the month zero-based like Calendar.MONTH.
 */
public class DatePickerDialog extends SherlockDialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

	public static final String YEAR = "year";
	public static final String MONTH = "month";
	public static final String DAY_OF_MONTH = "dayOfMonth";

	private SherlockFragmentActivity owner;

	public void setFragmentOwner(SherlockFragmentActivity owner) {
		this.owner = owner;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar today = Calendar.getInstance();
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		int year = args.getInt(YEAR, today.get(Calendar.YEAR));
		int month = args.getInt(MONTH, today.get(Calendar.MONTH));
		int day = args.getInt(DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH));
		return new android.app.DatePickerDialog(getActivity(), this, year, month, day);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		if (owner instanceof PersonalDetailsActivity) {
			((PersonalDetailsActivity) owner).callBack(dayOfMonth, monthOfYear, year);
		}
	}
}
