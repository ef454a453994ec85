package ch.zvv.nachtzuschlag.ui;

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
 * A phone activated on the local ticket service (as the activation screen does it in test mode)
 * and stored as a completed registration, so that the launcher routes to the main screen.
 */
final class RegisteredUser {

	private static int phones = 0;

	private RegisteredUser() {
	}

	/** Launches the app for a new registered phone and gives its main screen. */
	static MainActivity startMain(Host host) throws Exception {
		String phone = String.format("+4178%07d", ++phones + (int) (System.nanoTime() % 1000) * 1000);
		String token = (String) send("GetAppToken", new GetAppTokenRequest("device", Platform.Android, "1.0", Language.EN), String.class);
		send("SendCodeWithoutSMS", new TokenRequest("1", "1.0", phone, token), SendCodeResponseStatus.class);
		String code = (String) send("GetAccessCodeForTEST", new TokenRequest("1", "1.0", phone, token), String.class);
		String guid = ((CheckCodeResponse) send("CheckCode", new CheckCodeRequest("1", "1.0", phone, token, code), CheckCodeResponse.class)).getAppAuthGuid();

		Preferences prefs = MobileCouponModule.getInstance().getPreferences();
		prefs.setLicenceAccepted();
		prefs.setPhone(phone);
		prefs.saveAuthGuid(guid);
		prefs.setActivated(true);
		prefs.setRegistrationCompleted();
		prefs.setUpdated(true);
		prefs.setApplicationWasLaunched();
		host.launch();
		return (MainActivity) host.current();
	}

	private static Object send(String type, Object request, Class<?> response) throws Exception {
		return NetService.sendRequest(type, request, response, 10000);
	}
}
