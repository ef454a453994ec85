package ch.zvv.nachtzuschlag.shell;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.host.Host;
import ch.zvv.nachtzuschlag.services.NetService;
import ch.zvv.nachtzuschlag.webservice.beans.CheckCodeRequest;
import ch.zvv.nachtzuschlag.webservice.beans.CheckCodeResponse;
import ch.zvv.nachtzuschlag.webservice.beans.GetAppTokenRequest;
import ch.zvv.nachtzuschlag.webservice.beans.TokenRequest;
import ch.zvv.nachtzuschlag.webservice.enums.Language;
import ch.zvv.nachtzuschlag.webservice.enums.Platform;
import ch.zvv.nachtzuschlag.webservice.enums.SendCodeResponseStatus;

/**
 * A phone activated on the local ticket service the way the activation screen does it in test
 * mode, stored as a completed registration, so that the launcher routes to the main screen.
 */
final class RegisteredPhone {

	private static int phones = 0;

	private RegisteredPhone() {
	}

	/**
	 * Activates a new phone and stores what activation and registration store. The host (and so
	 * the local servers) must have started first.
	 *
	 * @param firstLaunch whether the main screen has never been shown on this install
	 */
	static Preferences register(boolean firstLaunch) throws Exception {
		String phone = String.format("+4177%07d", ++phones + (int) (System.nanoTime() % 1000) * 1000);
		String token = (String) send("GetAppToken", new GetAppTokenRequest("device", Platform.Android, "1.0", Language.EN), String.class);
		send("SendCodeWithoutSMS", new TokenRequest("1", "1.0", phone, token), SendCodeResponseStatus.class);
		String code = (String) send("GetAccessCodeForTEST", new TokenRequest("1", "1.0", phone, token), String.class);
		String guid = ((CheckCodeResponse) send("CheckCode", new CheckCodeRequest("1", "1.0", phone, token, code), CheckCodeResponse.class)).getAppAuthGuid();

		Preferences prefs = MobileCouponModule.getInstance().getPreferences();
		prefs.setLicenceAccepted();
		prefs.setTicketsAppToken(token);
		prefs.setPhone(phone);
		prefs.saveAuthGuid(guid);
		prefs.setActivated(true);
		prefs.setRegistrationCompleted();
		prefs.setUpdated(true);
		if (!firstLaunch) {
			prefs.setApplicationWasLaunched();
		}
		return prefs;
	}

	/** Starts the app from the launcher and waits for the main screen (the splash stays 2 s). */
	static MainActivity startMain(Host host) throws InterruptedException {
		host.launch();
		for (int i = 0; i < 20 && !(host.current() instanceof MainActivity); i++) {
			Thread.sleep(250);
			host.run();
		}
		return (MainActivity) host.current();
	}

	private static Object send(String type, Object request, Class<?> response) throws Exception {
		return NetService.sendRequest(type, request, response, 10000);
	}
}
