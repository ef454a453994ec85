/*
 * Runs activation from ActivationActivity through Host against the local ticket service. The first
 * button press sends the phone number, and the code field is then filled from the service. A
 * different code is refused, while the sent code activates the phone and opens the account screen.
 */
package ch.zvv.nachtzuschlag.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.R;
import ch.zvv.nachtzuschlag.activities.AccountInformationActivity;
import ch.zvv.nachtzuschlag.activities.ActivationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * J3 through the local ticket service: the number is sent, the service keeps a code for it, test
 * mode fills that code in, and checking it activates the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationJobTest {

	@After
	public void reset() {
		MobileCouponModule.getInstance().destroy();
	}

	@Test
	public void activatesWithTheCodeTheServiceSent() {
		Host host = new Host();
		Activity activation = host.launch(new Intent(RuntimeEnvironment.getApplication(), ActivationActivity.class));
		((EditText) activation.findViewById(R.id.screen_activation_phone)).setText("079 555 12 34");
		EditText code = (EditText) activation.findViewById(R.id.screen_activation_code);

		// A wrong code is refused and nothing is stored.
		activation.findViewById(R.id.screen_activation_btn).performClick();
		host.run();
		String sent = code.getText().toString();
		assertTrue("code from GetAccessCodeForTEST: " + sent, sent.matches("\\d{4}"));
		// Picks a four-digit code that is certain to differ from the sent one: 0001 when the sent
		// code is 0000, else 0000.
		code.setText(sent.equals("0000") ? "0001" : "0000");
		activation.findViewById(R.id.screen_activation_btn).performClick();
		host.run();
		Preferences prefs = MobileCouponModule.getInstance().getPreferences();
		assertEquals(activation.getString(R.string.wrong_code), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.isActivated());

		code.setText(sent);
		activation.findViewById(R.id.screen_activation_btn).performClick();
		host.run();
		assertTrue(prefs.isActivated());
		assertEquals("+41795551234", prefs.getPhone());
		// The GUID must be 36 characters of hex digits and dashes, the length of a UUID in text
		// form.
		assertTrue(prefs.getAuthGuid().matches("[0-9a-f-]{36}"));
		assertTrue(activation.isFinishing());
		// started looks through the host's open stack, so the account screen must still be open
		// after the run.
		assertTrue(host.started(AccountInformationActivity.class));
	}
}
