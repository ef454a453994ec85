package ch.zvv.nachtzuschlag.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import ch.zvv.nachtzuschlag.services.NetService;
import ch.zvv.nachtzuschlag.webservice.beans.AuthGuidRequest;
import ch.zvv.nachtzuschlag.webservice.beans.CheckCodeRequest;
import ch.zvv.nachtzuschlag.webservice.beans.CheckCodeResponse;
import ch.zvv.nachtzuschlag.webservice.beans.CheckNightSupplementRequest;
import ch.zvv.nachtzuschlag.webservice.beans.CheckNightSupplementResponse;
import ch.zvv.nachtzuschlag.webservice.beans.GetAppTokenRequest;
import ch.zvv.nachtzuschlag.webservice.beans.RequestNightSupplementRequest;
import ch.zvv.nachtzuschlag.webservice.beans.RequestNightSupplementResponse;
import ch.zvv.nachtzuschlag.webservice.beans.SavePaymentDataRequest;
import ch.zvv.nachtzuschlag.webservice.beans.ServerException;
import ch.zvv.nachtzuschlag.webservice.beans.TokenRequest;
import ch.zvv.nachtzuschlag.webservice.enums.CheckCodeResponseStatus;
import ch.zvv.nachtzuschlag.webservice.enums.CheckNightSupplementStatus;
import ch.zvv.nachtzuschlag.webservice.enums.Language;
import ch.zvv.nachtzuschlag.webservice.enums.PaymentMethod;
import ch.zvv.nachtzuschlag.webservice.enums.Platform;
import ch.zvv.nachtzuschlag.webservice.enums.RequestNightSupplementResponseStatus;
import ch.zvv.nachtzuschlag.webservice.enums.SaveDataTransDataResponse;
import ch.zvv.nachtzuschlag.webservice.enums.SendCodeResponseStatus;
import ch.zvv.nachtzuschlag.webservice.enums.ServerExceptionType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Clock;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import localserver.Billing;
import localserver.TicketService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The local servers through the app's own request code (NetService.sendRequest and the request
 * beans) and plain HTTPS calls under the code's host names: one test a protocol area, with their
 * error paths. They need none of the app's own start-up, so the plain Application hosts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalServersTest {

	private static final ZoneId ZURICH = ZoneId.of("Europe/Zurich");
	private static int phones = 0;

	@Before
	public void servers() {
		Host.startServers();
	}

	@After
	public void unpaid() {
		Billing.setPaid(false);
		TicketService.setClock(null);
	}

	@Test
	public void activationKeepsOneCodePerPhoneAndChecksIt() throws Exception {
		String token = (String) send("GetAppToken", new GetAppTokenRequest("device-1", Platform.Android, "1.0", Language.EN), String.class);
		String phone = nextPhone();
		assertEquals(SendCodeResponseStatus.Success, send("SendCodeWithoutSMS", new TokenRequest("1", "1.0", phone, token), SendCodeResponseStatus.class));
		assertEquals(SendCodeResponseStatus.CodeAlreadySent, send("SendCode", new TokenRequest("1", "1.0", phone, token), SendCodeResponseStatus.class));
		String code = (String) send("GetAccessCodeForTEST", new TokenRequest("1", "1.0", phone, token), String.class);

		CheckCodeResponse wrong = (CheckCodeResponse) send("CheckCode", new CheckCodeRequest("1", "1.0", phone, token, code + "9"), CheckCodeResponse.class);
		assertEquals(CheckCodeResponseStatus.WrongCode, wrong.getStatus());
		CheckCodeResponse right = (CheckCodeResponse) send("CheckCode", new CheckCodeRequest("1", "1.0", phone, token, code), CheckCodeResponse.class);
		assertEquals(CheckCodeResponseStatus.Success, right.getStatus());
		assertNotNull(right.getAppAuthGuid());

		assertError(ServerExceptionType.AppTokenException, "SendCode", new TokenRequest("1", "1.0", phone, "no-such-token"));
		assertError(ServerExceptionType.CustomerMobileNumberException, "SendCode", new TokenRequest("1", "1.0", "079 123", token));
		assertError(ServerExceptionType.AppAuthGuidException, "GetSpecialDays", new AuthGuidRequest("1", "1.0", phone, "other-guid"));

		// A body that does not match the header's hash is refused.
		HttpURLConnection con = (HttpURLConnection) new URL(NetService.HTTPS_BASE_URL + "GetAppToken").openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Authorization", "android:0000");
		try (OutputStream out = con.getOutputStream()) {
			out.write("{\"vendorDeviceId\":\"x\"}".getBytes("UTF-8"));
		}
		assertEquals(400, con.getResponseCode());
		assertTrue(read(con.getErrorStream()).contains("SecurityHashWrongException"));
	}

	@Test
	public void nightSupplementFollowsTheScheduleAndBillingAnswersUnpaid() throws Exception {
		String phone = nextPhone();
		String guid = activate(phone);
		CheckNightSupplementRequest check = new CheckNightSupplementRequest("1", "1.0", phone, guid, Language.EN);

		TicketService.setClock(at(2026, 12, 15, 12, 0)); // a Tuesday noon
		CheckNightSupplementResponse closed = (CheckNightSupplementResponse) send("CheckNightSupplement", check, CheckNightSupplementResponse.class);
		assertEquals(CheckNightSupplementStatus.NotBookableToday, closed.getCheckNightSupplementResponse());
		RequestNightSupplementRequest buy = new RequestNightSupplementRequest("1", "1.0", phone, guid, "1234", null);
		assertEquals(RequestNightSupplementResponseStatus.Error, order(buy).getStatus());

		TicketService.setClock(at(2026, 12, 19, 0, 30)); // Saturday 00:30, in Friday night's window
		CheckNightSupplementResponse open = (CheckNightSupplementResponse) send("CheckNightSupplement", check, CheckNightSupplementResponse.class);
		assertEquals(CheckNightSupplementStatus.Bookable, open.getCheckNightSupplementResponse());
		assertEquals(5.0, open.getProductInfo().getPrice(), 0.001);
		assertEquals(RequestNightSupplementResponseStatus.Error, order(buy).getStatus()); // no payment method yet

		assertEquals(SaveDataTransDataResponse.Success, send("SavePaymentData", new SavePaymentDataRequest("1", "1.0", phone, guid,
				"alias-1", md5("1234"), PaymentMethod.Datatrans, "1230", "VIS"), SaveDataTransDataResponse.class));
		assertEquals(RequestNightSupplementResponseStatus.PaymentFailed, order(buy).getStatus());
		assertEquals(RequestNightSupplementResponseStatus.Error,
				order(new RequestNightSupplementRequest("1", "1.0", phone, guid, "9999", null)).getStatus());

		Billing.setPaid(true);
		RequestNightSupplementResponse paid = order(buy);
		assertEquals(RequestNightSupplementResponseStatus.Success, paid.getStatus());
		assertEquals(at(2026, 12, 19, 7, 0).millis(), paid.getTicket().getValidUntil().getTime());
		assertTrue(paid.getTicket().getCodeArea().matches("(?s).{2,}<qr>.+</qr>.{2,}"));
		Billing.setPaid(false);

		// A coupon that brings the price to 0 needs no billing, and works once.
		RequestNightSupplementRequest free = new RequestNightSupplementRequest("1", "1.0", phone, guid, "1234", "NZ-FREE");
		assertEquals(RequestNightSupplementResponseStatus.Success, order(free).getStatus());
		assertEquals(RequestNightSupplementResponseStatus.Error, order(free).getStatus());
	}

	@Test
	public void couponingServiceKeepsStatePerToken() throws Exception {
		assertEquals(401, get("https://couponing.example/AppExtension/getCoupons", "Key is absent").getResponseCode());
		String registration = read(get("https://couponing.example/AppExtension/registerApplication?appId=app&vendorDeviceId=+41790000000%7Cg1&language=de", "").getInputStream());
		String token = registration.replaceFirst("(?s).*appToken=\"([^\"]+)\".*", "$1");

		assertTrue(read(get("https://couponing.example/AppExtension/getCoupons", token).getInputStream()).contains("cpnCode=\"NZ-HALF\""));
		HttpURLConnection actions = post("https://couponing.example/AppExtension/registerCouponActions", token,
				"<couponActions viewedCampaignIds=\"C1\" deletedCampaignIds=\"C4\" />");
		assertEquals(200, actions.getResponseCode());
		String coupons = read(get("https://couponing.example/AppExtension/getCoupons", token).getInputStream());
		assertTrue(!coupons.contains("NZ-HALF") && coupons.matches("(?s).*campaignId=\"C1\"[^>]*viewed=\"true\".*|.*viewed=\"true\"[^>]*campaignId=\"C1\".*"));

		post("https://couponing.example/AppExtension/setUserPreferences", token,
				"<userPreferences pushRegions=\"(CH,1), (CH,2)\" birthdate=\"1990-05-17\" />");
		String prefs = read(get("https://couponing.example/AppExtension/getUserPreferences", token).getInputStream());
		assertTrue(prefs, prefs.contains("pushRegions=\"(CH;1);(CH;2)\"") && prefs.contains("birthdate=\"17.05.1990\""));
		assertEquals(200, get("https://couponing.example/AppExtension/img/coupon.png", "").getResponseCode());
	}

	@Test
	public void venueApiNeedsTheSignInToCheckIn() throws Exception {
		String api = "https://api.ixtaren.com/v2/";
		String tips = read(get(api + "venues/v-bar-limmat/tips?v=20140617&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET", "").getInputStream());
		assertTrue(tips, tips.contains("\"code\":200") && tips.contains("house lemonade"));
		HttpURLConnection anonymous = post(api + "checkins/add?v=20140617&client_id=YOUR_CLIENT_ID", "", "venueId=v-bar-limmat&ll=47.3,8.5");
		assertEquals(401, anonymous.getResponseCode());

		HttpURLConnection login = get("https://ixtaren.com/oauth2/authenticate?client_id=YOUR_CLIENT_ID&response_type=code&redirect_uri=fzvv://zvv", "");
		String code = login.getHeaderField("Location").replaceFirst("fzvv://zvv\\?code=", "");
		String grant = "https://ixtaren.com/oauth2/access_token?grant_type=authorization_code&redirect_uri=fzvv://zvv&code=" + code;
		String token = read(get(grant, "").getInputStream()).replaceFirst(".*\"access_token\":\"([^\"]+)\".*", "$1");
		assertEquals(400, get(grant, "").getResponseCode()); // a code is good once

		String checkin = read(post(api + "checkins/add?v=20140617&oauth_token=" + token, "", "venueId=v-bar-limmat&ll=47.3,8.5").getInputStream());
		assertTrue(checkin.contains("\"code\":200"));
		String unknown = read(post(api + "checkins/add?v=20140617&oauth_token=" + token, "", "venueId&ll=47.3,8.5").getErrorStream());
		assertTrue(unknown.contains("Venue not found"));
		String hereNow = read(get(api + "venues/v-bar-limmat/herenow?v=20140617&oauth_token=" + token, "").getInputStream());
		assertTrue(hereNow, hereNow.contains("\"count\":3") && hereNow.contains("\"firstName\":\"Local\""));
	}

	private static String nextPhone() {
		return String.format("+4179%07d", ++phones + (int) (System.nanoTime() % 1000) * 1000);
	}

	/** Activation as the app does it in test mode; gives the auth guid. */
	static String activate(String phone) throws Exception {
		String token = (String) send("GetAppToken", new GetAppTokenRequest("device", Platform.Android, "1.0", Language.EN), String.class);
		send("SendCodeWithoutSMS", new TokenRequest("1", "1.0", phone, token), SendCodeResponseStatus.class);
		String code = (String) send("GetAccessCodeForTEST", new TokenRequest("1", "1.0", phone, token), String.class);
		return ((CheckCodeResponse) send("CheckCode", new CheckCodeRequest("1", "1.0", phone, token, code), CheckCodeResponse.class)).getAppAuthGuid();
	}

	private static Object send(String type, Object request, Class<?> response) throws Exception {
		return NetService.sendRequest(type, request, response, 10000);
	}

	private static RequestNightSupplementResponse order(RequestNightSupplementRequest request) throws Exception {
		return (RequestNightSupplementResponse) send("RequestNightSupplement", request, RequestNightSupplementResponse.class);
	}

	private static void assertError(ServerExceptionType expected, String type, Object request) throws Exception {
		try {
			send(type, request, SendCodeResponseStatus.class);
			fail(type + " should fail with " + expected);
		} catch (ServerException e) {
			assertEquals(expected, e.getName());
		}
	}

	private static Clock at(int y, int m, int d, int h, int min) {
		return Clock.fixed(ZonedDateTime.of(y, m, d, h, min, 0, 0, ZURICH).toInstant(), ZURICH);
	}

	private static HttpURLConnection get(String url, String token) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setInstanceFollowRedirects(false);
		if (!token.isEmpty()) {
			con.setRequestProperty("X-Coupon-Token", token);
		}
		return con;
	}

	private static HttpURLConnection post(String url, String token, String body) throws IOException {
		HttpURLConnection con = get(url, token);
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		con.getResponseCode();
		return con;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static String md5(String text) {
		return ch.zvv.nachtzuschlag.utils.Crypto.md5(text);
	}
}
