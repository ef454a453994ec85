package ch.zvv.nachtzuschlag.host;

import ch.zvv.nachtzuschlag.MobileCouponModule;
import ch.zvv.nachtzuschlag.Preferences;
import ch.zvv.nachtzuschlag.activities.MainActivity;
import ch.zvv.nachtzuschlag.services.NetService;
import ch.zvv.nachtzuschlag.webservice.beans.CheckCodeRequest;
import ch.zvv.nachtzuschlag.webservice.beans.CheckCodeResponse;
import ch.zvv.nachtzuschlag.webservice.beans.GetAppTokenRequest;
import ch.zvv.nachtzuschlag.webservice.beans.TokenRequest;
import ch.zvv.nachtzuschlag.webservice.enums.Language;
import ch.zvv.nachtzuschlag.webservice.enums.Platform;
import ch.zvv.nachtzuschlag.webservice.enums.SendCodeResponseStatus;

/**
 * The user the tests start from: a new phone number activated on the local ticket service the way
 * the activation screen does it in test mode, the app's stored state of a completed registration,
 * and the app started from the launcher to the main screen. The host (and so the local servers)
 * must have started first.
 */
public final class RegisteredUser {

	private static int phones;

	public final String phone = String.format("+4177%07d", ++phones * 1000 + (int) (System.nanoTime() % 1000));
	public final String guid;
	private final String token;

	/** Activates a new phone number on the ticket service. */
	public RegisteredUser() throws Exception {
		token = (String) send("GetAppToken", new GetAppTokenRequest("device-" + phone, Platform.Android, "1.0", Language.EN), String.class);
		send("SendCodeWithoutSMS", new TokenRequest("1", "1.0", phone, token), SendCodeResponseStatus.class);
		String code = (String) send("GetAccessCodeForTEST", new TokenRequest("1", "1.0", phone, token), String.class);
		guid = ((CheckCodeResponse) send("CheckCode", new CheckCodeRequest("1", "1.0", phone, token, code), CheckCodeResponse.class)).getAppAuthGuid();
	}

	/**
	 * Stores what activation and registration (J1-J8) store.
	 *
	 * @param firstLaunch whether the main screen has never been shown on this install (it then asks
	 *            the push question)
	 */
	public Preferences store(boolean firstLaunch) {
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

	/** Activates a new phone and stores its completed registration. */
	public static Preferences register(boolean firstLaunch) throws Exception {
		return new RegisteredUser().store(firstLaunch);
	}

	/** Registers a new phone (push question answered) and starts the app to its main screen. */
	public static MainActivity startMain(Host host) throws Exception {
		register(false);
		return launchMain(host);
	}

	/** Starts the app from the launcher; the stored registration routes it to the main screen. */
	public static MainActivity launchMain(Host host) {
		return (MainActivity) host.launch();
	}

	/** A request to the ticket service as the app sends it. */
	public static Object send(String type, Object request, Class<?> response) throws Exception {
		return NetService.sendRequest(type, request, response, 10000);
	}
}
