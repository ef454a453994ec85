/*
 * Tests account jobs for a phone that @Before activates on the local ticket service without
 * storing anything in the app. Two tests seed the server directly, as an earlier install would
 * have, with gender, birthdate and card payment data carrying the PIN's MD5 hash, then walk
 * activation again to the account screen and answer its restore question and PIN dialog. The other
 * two store a completed registration and open the settings from the main screen. The dialog
 * helpers fill fields by id, press the button and return the latest toast, so each assertion reads
 * the outcome of one press.
 */
package ch.zvv.nachtzuschlag.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.AccountInformationActivity;
import ch.zvv.nachtzuschlag.activities.AccountPaymentActivity;
import ch.zvv.nachtzuschlag.activities.SettingsActivity;
import ch.zvv.nachtzuschlag.host.Host;
import ch.zvv.nachtzuschlag.host.RegisteredUser;
import ch.zvv.nachtzuschlag.utils.Crypto;
import ch.zvv.nachtzuschlag.webservice.beans.SavePaymentDataRequest;
import ch.zvv.nachtzuschlag.webservice.beans.SaveUserDataRequest;
import ch.zvv.nachtzuschlag.webservice.enums.Gender;
import ch.zvv.nachtzuschlag.webservice.enums.PaymentMethod;
import ch.zvv.nachtzuschlag.webservice.enums.SaveDataTransDataResponse;
import ch.zvv.nachtzuschlag.webservice.enums.SaveUserDataResponse;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J4, J5, J6: the account data restored after a new activation (RetrieveUserData), gender and
 * birthdate saved from the settings (SaveUserData), and the PIN switched off and changed
 * (ChangePIN).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Set afresh for each test by customer(); prefs is the same module preferences object that
	 * RegisteredUser.store writes to.
	 */
	private Host host;
	private RegisteredUser customer;
	private Preferences prefs;

	@Before
	public void customer() throws Exception {
		host = new Host();
		// Only activates the number on the server; each test then either calls store() or goes
		// through the app's activation screen again.
		customer = new RegisteredUser();
		prefs = MobileCouponModule.getInstance().getPreferences();
	}

	@After
	public void dropModule() {
		MobileCouponModule.getInstance().destroy();
	}

	@Test
	public void accountDataFoundOnTheServerIsRestoredWithItsPin() throws Exception {
		// The server now holds card payment data whose PIN hash is that of 4711, which the restore
		// dialog must be answered with.
		earlierInstallSaved("4711");
		Activity account = activateAgain();
		// The preference stays null even though the screen already shows a gender.
		assertNull(prefs.getGender()); // shown as male until restored

		enterRestorePin("4711");
		// Lets the restore request complete before its stored results are asserted.
		host.run();

		// the restored gender is stored although it differs from the one shown before
		assertEquals(account.getString(R.string.female), prefs.getGender());
		assertEquals(account.getString(R.string.female), text(account, R.id.account_info_gender_text));
		assertEquals("17.05.1990", text(account, R.id.account_info_birthdate_text));
		// Calendar months are zero-based, so the expected month is Calendar.MAY rather than the
		// number 5.
		Calendar birthdate = prefs.getBirthDay();
		assertEquals(1990, birthdate.get(Calendar.YEAR));
		assertEquals(Calendar.MAY, birthdate.get(Calendar.MONTH));
		assertEquals(17, birthdate.get(Calendar.DATE));
		assertEquals("4711", prefs.getPin());
		assertEquals(PaymentMethod.Datatrans, prefs.getPaymentMethod());
		assertEquals(account.getString(R.string.change_payment_info_label), text(account, R.id.enter_payment_info));

		// the restored PIN is asked for before a new one, and the server takes the change
		Customer.tap(account, R.string.label_change_pin);
		// The first dialog has one field for the current PIN, so no repetition is passed; the
		// second asks for the new PIN twice.
		answer(ShadowAlertDialog.getLatestAlertDialog(), "4711", null);
		answer(ShadowAlertDialog.getLatestAlertDialog(), "5678", "5678");
		host.run();
		assertEquals(account.getString(R.string.password_changed), ShadowToast.getTextOfLatestToast());
		assertEquals("5678", prefs.getPin());
	}

	@Test
	public void restoreRefusesAMissingOrWrongPinAndPinChangeNeedsAPaymentMethod() throws Exception {
		earlierInstallSaved("4711");
		Activity account = activateAgain();

		// An empty PIN is refused on the device with a toast and the dialog stays open; no request
		// is sent, so the host is not run.
		Dialog pin = enterRestorePin("");
		assertEquals(account.getString(R.string.enter_pin), ShadowToast.getTextOfLatestToast());
		assertTrue(pin.isShowing());

		// 1111 differs from the seeded 4711, so the server refuses the restore and nothing is
		// stored: gender and PIN stay null and the method stays None.
		enterRestorePin("1111");
		host.run();
		assertEquals(account.getString(R.string.retr_user_data_err), ShadowToast.getTextOfLatestToast());
		assertNull(prefs.getGender());
		assertNull(prefs.getPin());
		assertEquals(PaymentMethod.None, prefs.getPaymentMethod());

		// With no payment method stored, asking to change the PIN shows a message dialog instead
		// of the PIN dialogs.
		Customer.tap(account, R.string.label_change_pin);
		assertEquals(account.getString(R.string.settings_no_payment_info),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void genderAndBirthdateAreSavedFromTheSettings() throws Exception {
		customer.store(false);
		SettingsActivity settings = Customer.openSettings(host, RegisteredUser.launchMain(host));
		assertEquals(settings.getString(R.string.male), text(settings, R.id.account_info_gender_text));

		Customer.tap(settings, R.string.label_gender);
		// Item 1 of the gender list; the assertions that follow expect it to be female.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		host.run();
		assertEquals(settings.getString(R.string.female), text(settings, R.id.account_info_gender_text));
		assertEquals(settings.getString(R.string.female), prefs.getGender());

		Customer.tap(settings, R.string.label_birthdate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The date is set on the picker and then confirmed with its positive button, as a tap on
		// OK would.
		picker.updateDate(1990, Calendar.MAY, 17);
		picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
		host.run();
		assertEquals("17.05.1990", text(settings, R.id.account_info_birthdate_text));
		assertEquals(17, prefs.getBirthDay().get(Calendar.DATE));
		assertEquals(1990, prefs.getBirthDay().get(Calendar.YEAR));
		// The gender saved in the earlier step must survive the birthdate save.
		assertEquals(settings.getString(R.string.female), prefs.getGender());
	}

	@Test
	public void pinAskingIsSwitchedOffAndThePinChanged() throws Exception {
		customer.store(false);
		// Server and preferences are given matching card payment data and PIN 1234 before the
		// settings open, so both sides agree on the current PIN.
		RegisteredUser.send("SavePaymentData", new SavePaymentDataRequest("1", "1.0", customer.phone, customer.guid,
				"alias-1", Crypto.md5("1234"), PaymentMethod.Datatrans, "12/30", "VISA"), SaveDataTransDataResponse.class);
		prefs.setPaymentMethod(PaymentMethod.Datatrans);
		prefs.setPaymentInfoSet(true);
		prefs.setPinSet(true);
		prefs.setPin("1234");
		SettingsActivity settings = Customer.openSettings(host, RegisteredUser.launchMain(host));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.passwordContainer).getVisibility());

		// switching off asks for the current PIN
		CheckBox ask = (CheckBox) settings.findViewById(R.id.ask_for_pin);
		ask.performClick();
		AlertDialog current = ShadowAlertDialog.getLatestAlertDialog();
		// A wrong PIN gives the invalid-PIN toast and leaves asking on; the same dialog is then
		// reused for the right PIN.
		assertEquals(settings.getString(R.string.invalid_pin), answer(current, "9999", null));
		assertTrue(prefs.askForPin());
		answer(current, "1234", null);
		assertFalse(current.isShowing());
		assertFalse(ask.isChecked());
		assertFalse(prefs.askForPin());

		// changing: the current PIN, then the new one twice
		Customer.tap(settings, R.string.label_change_pin);
		answer(ShadowAlertDialog.getLatestAlertDialog(), "1234", null);
		AlertDialog twice = ShadowAlertDialog.getLatestAlertDialog();
		// An empty repetition and then a mismatched one are each refused with their own toast, and
		// the stored PIN stays 1234 through both.
		assertEquals(settings.getString(R.string.change_pin_empty_field), answer(twice, "5678", ""));
		assertEquals(settings.getString(R.string.change_pin_not_eq), answer(twice, "5678", "5679"));
		assertEquals("1234", prefs.getPin());
		// The toast appears at once on the press, but the stored PIN only changes once the host is
		// run.
		assertEquals(settings.getString(R.string.password_changed), answer(twice, "5678", "5678"));
		host.run();
		assertEquals("5678", prefs.getPin());
	}

	/** The data an earlier install of the app left on the server for this phone. */
	private void earlierInstallSaved(String pin) throws Exception {
		// Sent straight to the service through RegisteredUser.send, so no app screen is involved;
		// the PIN travels only as its Crypto.md5 hash.
		RegisteredUser.send("SaveUserData", new SaveUserDataRequest("1", "1.0", customer.phone, customer.guid, Gender.FEMALE,
				new GregorianCalendar(1990, Calendar.MAY, 17).getTime()), SaveUserDataResponse.class);
		RegisteredUser.send("SavePaymentData", new SavePaymentDataRequest("1", "1.0", customer.phone, customer.guid,
				"alias-1", Crypto.md5(pin), PaymentMethod.Datatrans, "12/30", "VISA"), SaveDataTransDataResponse.class);
	}

	/**
	 * J3 on a new install: the activation finds the data, the payment screen (on top) is skipped,
	 * and the account screen's question to restore is answered yes.
	 */
	private Activity activateAgain() {
		// With the licence accepted, the launcher opens the activation screen rather than the
		// terms.
		prefs.setLicenceAccepted();
		Activity activation = host.launch();
		((EditText) activation.findViewById(R.id.screen_activation_phone)).setText(customer.phone);
		// The activation button is pressed twice, each press followed by a host run; after the
		// second the payment screen must be on top.
		activation.findViewById(R.id.screen_activation_btn).performClick();
		host.run();
		activation.findViewById(R.id.screen_activation_btn).performClick();
		host.run();
		assertTrue(Host.describe(host.current()), host.current() instanceof AccountPaymentActivity);
		host.current().findViewById(R.id.payment_skip).performClick();
		host.run();
		Activity account = host.current();
		assertTrue(Host.describe(account), account instanceof AccountInformationActivity);

		AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(account.getString(R.string.user_data_found_body), shadowOf(found).getMessage().toString());
		found.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the yes-answer bring up the restore PIN dialog before
		// callers fetch the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return account;
	}

	/**
	 * Reads ShadowDialog's latest dialog rather than the latest alert dialog, and returns it so a
	 * caller can check that it stays showing.
	 */
	private static Dialog enterRestorePin(String pin) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input_field_1)).setText(pin);
		dialog.findViewById(R.id.ok).performClick();
		return dialog;
	}

	/** Types the PIN (and its repetition) into a PIN dialog and presses its button; the toast. */
	private static String answer(AlertDialog dialog, String pin, String again) {
		((EditText) dialog.findViewById(R.id.change_pin_input_1)).setText(pin);
		// Null stands for a one-field PIN dialog that has no repetition field.
		if (again != null) {
			((EditText) dialog.findViewById(R.id.change_pin_input_2)).setText(again);
		}
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		// This is the latest toast overall, so a press that shows no toast returns whatever toast
		// came before it.
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
