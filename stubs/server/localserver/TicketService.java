package localserver;

import ch.zvv.nachtzuschlag.utils.ServiceUtils;
import ch.zvv.nachtzuschlag.utils.StaticResources;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

/**
 * Local replacement of the JSON ticket/account service that NetService calls:
 * {@code POST https://service-test.example/dispatcher/AppService.svc/<RequestType>} with the JSON
 * request bean and {@code Authorization: <AUTH_USER>:<ServiceUtils.hash(body)>}. Every answer is
 * worked out from the request, the in-memory state (app tokens, codes per phone, accounts,
 * tickets, phone-bill orders) and the data files schedule.txt and product.properties; failures
 * are ServerException bodies {"Name":…,"Details":…}. SMS delivery ({@link Sms}) and billing
 * ({@link Billing}) are stand-ins. Also serves the contest page
 * ({@code GET /dispatcher/Contest.aspx?appToken=…&couponNumber=…&campaignId=…}), which enters
 * the user and redirects to the app's "campaign finished" address, and the service's plain pages
 * ({@code /AppDispatcher/<Name>.aspx}: terms, privacy, contact, about, timetable) from data/pages.
 */
public class TicketService {

	static final ZoneId ZONE = ZoneId.of("Europe/Zurich");
	private static final String CLOCK = "localserver.clock";
	private static final String SERVICE_PATH = "/dispatcher/AppService.svc/";
	static final String RETURN_URL = "https://service-test.example/dispatcher/billing/return";
	private static final String CAMPAIGN_FINISHED = "http://localhost/external_zvv_campaign_finished";
	/** Sends of a code to one phone before SentTooManyCodes. */
	private static final int MAX_CODES = 5;
	/** The app's own location (data/locations.xml, "ZVVApp"): only its coupons buy a ticket. */
	private static final String APP_LOCATION = "L-APP";
	/** Unknown coupon numbers one phone may try before TooManyRequests. */
	private static final int MAX_COUPON_MISSES = 10;

	/**
	 * Test hook: the server's clock (null: the system clock). Kept in the JVM's properties, so
	 * that a Robolectric sandbox and the servers share it.
	 */
	public static void setClock(Clock clock) {
		if (clock == null) {
			System.getProperties().remove(CLOCK);
		} else {
			System.getProperties().put(CLOCK, clock);
		}
	}

	static ZonedDateTime now() {
		Object clock = System.getProperties().get(CLOCK);
		return ZonedDateTime.now(clock instanceof Clock ? (Clock) clock : Clock.systemUTC()).withZoneSameInstant(ZONE);
	}

	private static class Account {
		String guid;
		String pinHash;
		String gender;
		String birthdate;
		int paymentMethod;
		String alias;
		String expireDate;
		final Set<String> usedCoupons = new HashSet<>();
		int couponMisses;

		boolean hasData() {
			return gender != null || birthdate != null || paymentMethod != 0;
		}
	}

	private static class Code {
		String code;
		int sent;
	}

	private static class Window {
		ZonedDateTime start;
		ZonedDateTime end;
	}

	private final ObjectMapper om = new ObjectMapper();
	private final SecureRandom random = new SecureRandom();
	private final File pages;
	private final CouponingService couponing;
	private final Billing billing;
	final Sms sms = new Sms();
	private final List<String[]> schedule = new ArrayList<>();
	private final Properties product = new Properties();

	private final Map<String, String> appTokens = new HashMap<>();
	private final Map<String, Code> codes = new HashMap<>();
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<Long, String> tickets = new HashMap<>();
	/** Phone-bill orders by the phone that opened them: coupon number ("" for none). */
	private final Map<String, String> phoneBillOrders = new HashMap<>();
	private final Set<String> contestEntries = new HashSet<>();
	private long nextTicketId = 1000;

	TicketService(File data, CouponingService couponing, Billing billing) throws IOException {
		this.pages = new File(data, "pages");
		this.couponing = couponing;
		this.billing = billing;
		for (String line : Files.readAllLines(new File(data, "schedule.txt").toPath())) {
			line = line.replaceFirst("#.*", "").trim();
			if (!line.isEmpty()) {
				schedule.add(line.split("\\s+"));
			}
		}
		try (java.io.Reader in = Files.newBufferedReader(new File(data, "product.properties").toPath())) {
			product.load(in);
		}
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/dispatcher/Contest.aspx")) {
			contest(ex);
			return;
		}
		File page = new File(pages, path.replaceFirst("^/(App)?[dD]ispatcher/(\\w+)\\.aspx$", "$2") + ".html");
		if (path.endsWith(".aspx") && page.isFile()) {
			Http.send(ex, 200, "text/html", new String(Files.readAllBytes(page.toPath()), "UTF-8"));
			return;
		}
		if (!path.startsWith(SERVICE_PATH) || !"POST".equals(ex.getRequestMethod())) {
			Http.send(ex, 404, "text/plain", "not found");
			return;
		}
		String type = path.substring(SERVICE_PATH.length());
		String body = Http.body(ex);
		String reply;
		try {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (auth == null || !auth.equals(StaticResources.AUTH_USER + ":" + ServiceUtils.hash(body))) {
				throw new Failure("SecurityHashWrongException", "The request's hash does not match its body.");
			}
			JsonNode req;
			try {
				req = om.readTree(body);
			} catch (IOException e) {
				throw new Failure("IOException", "The request is not JSON.");
			}
			if (req == null || !req.isObject()) {
				throw new Failure("IOException", "The request is not a JSON object.");
			}
			reply = answer(type, req);
		} catch (Failure f) {
			ObjectNode error = om.createObjectNode();
			error.put("Name", f.name);
			error.put("Details", f.getMessage());
			Http.send(ex, 400, "application/json", error.toString());
			return;
		}
		if (reply == null) {
			Http.send(ex, 404, "text/plain", "unknown request type " + type);
		} else {
			Http.send(ex, 200, "application/json", reply);
		}
	}

	private String answer(String type, JsonNode req) throws Failure {
		String phone = text(req, "phonenumber");
		switch (type) {
		case "GetAppToken": {
			String device = text(req, "vendorDeviceId");
			if (device == null || device.isEmpty()) {
				throw new Failure("AppTokenException", "No device id.");
			}
			String token = UUID.randomUUID().toString();
			appTokens.put(token, device);
			return om.valueToTree(token).toString();
		}
		case "SendCode":
		case "SendCodeWithoutSMS": {
			checkAppToken(req);
			checkPhone(phone);
			Code code = codes.get(phone);
			if (code == null) {
				code = new Code();
				code.code = String.format("%04d", random.nextInt(10000));
				codes.put(phone, code);
			} else if (code.sent >= MAX_CODES) {
				return "2";
			}
			code.sent++;
			if (type.equals("SendCode")) {
				sms.send(phone, "Your activation code: " + code.code);
			}
			return code.sent == 1 ? "0" : "3";
		}
		case "GetAccessCodeForTEST": {
			checkAppToken(req);
			Code code = codes.get(phone);
			if (code == null) {
				throw new Failure("CustomerNotFoundException", "No code was sent to " + phone + ".");
			}
			return om.valueToTree(code.code).toString();
		}
		case "CheckCode": {
			checkAppToken(req);
			checkPhone(phone);
			Code code = codes.get(phone);
			ObjectNode out = om.createObjectNode();
			if (code == null || !code.code.equals(text(req, "code"))) {
				out.putNull("AppAuthGuid");
				out.put("Status", 2);
				return out.toString();
			}
			codes.remove(phone);
			Account account = accounts.get(phone);
			boolean dataFound = account != null && account.hasData();
			if (account == null) {
				account = new Account();
				accounts.put(phone, account);
			}
			account.guid = UUID.randomUUID().toString();
			out.put("AppAuthGuid", account.guid);
			out.put("Status", dataFound ? 1 : 0);
			return out.toString();
		}
		default:
			break;
		}

		// The rest are the customer's own calls: phone number and auth guid must match.
		Account account = accounts.get(phone);
		if (account == null) {
			throw new Failure("CustomerNotFoundException", "No customer with the number " + phone + ".");
		}
		if (!account.guid.equals(text(req, "appAuthGuid"))) {
			throw new Failure("AppAuthGuidException", "The auth guid does not belong to " + phone + ".");
		}
		switch (type) {
		case "RetrieveUserData": {
			ObjectNode out = om.createObjectNode();
			if (!pinMatches(account, text(req, "hashedPIN", "pin", "md5Pin", "PIN"))) {
				out.put("Status", 1);
				return out.toString();
			}
			out.put("Status", 0);
			out.put("Birthdate", account.birthdate);
			out.put("Gender", account.gender);
			out.put("PaymentMethod", account.paymentMethod);
			return out.toString();
		}
		case "SaveUserData": {
			String gender = text(req, "gender");
			String birthdate = text(req, "birthdate");
			if (gender != null && !gender.equals("m") && !gender.equals("f")) {
				return "1";
			}
			if (birthdate != null && !birthdate.matches("\\d{4}-\\d\\d-\\d\\d")) {
				return "1";
			}
			account.gender = gender;
			account.birthdate = birthdate;
			return "0";
		}
		case "ChangePIN": {
			String newPin = text(req, "newPIN");
			if (newPin == null || newPin.isEmpty() || !pinMatches(account, text(req, "oldPIN"))) {
				return "1";
			}
			account.pinHash = md5(newPin);
			return "0";
		}
		case "SavePaymentData": {
			int method = req.path("paymentMethod").asInt(0);
			String alias = text(req, "encryptedAlias");
			String pin = text(req, "hashedPIN");
			if (method == 1 && (alias == null || alias.isEmpty()) || method != 1 && method != 2 || pin == null || pin.isEmpty()) {
				return "1";
			}
			account.paymentMethod = method;
			account.alias = method == 1 ? alias : null;
			account.expireDate = text(req, "expireDate");
			account.pinHash = pin.toLowerCase(Locale.ROOT);
			return "0";
		}
		case "ResetUser":
			accounts.remove(phone);
			if (!"true".equalsIgnoreCase(text(req, "keepData"))) {
				tickets.values().removeIf(phone::equals);
			}
			return "0";
		case "GetSpecialDays": {
			List<String> days = new ArrayList<>();
			LocalDate today = now().toLocalDate();
			for (String[] rule : schedule) {
				if (rule[0].matches("\\d{4}-\\d\\d-\\d\\d") && !LocalDate.parse(rule[0]).isBefore(today)) {
					days.add(rule[0] + " " + rule[1]);
				}
			}
			ObjectNode out = om.createObjectNode();
			out.set("Days", om.valueToTree(days));
			return out.toString();
		}
		case "CheckNightSupplement": {
			ZonedDateTime now = now();
			ObjectNode out = om.createObjectNode();
			out.put("Status", window(now) != null ? 0 : 1);
			out.put("ServerTime", date(now));
			String lang = req.path("language").asInt(1) == 0 ? "de" : "en";
			ObjectNode info = out.putObject("ProductInfo");
			info.put("Name", product.getProperty("name." + lang));
			info.put("Description", product.getProperty("description." + lang));
			info.put("Price", price());
			return out.toString();
		}
		case "RequestNightSupplement": {
			String coupon = text(req, "couponNumber");
			if (!pinMatches(account, text(req, "pin", "hashedPIN", "PIN"))) {
				return nightSupplement(1, null);
			}
			Double toPay = priceAfter(account, coupon);
			if (toPay == null || window(now()) == null) {
				return nightSupplement(1, null);
			}
			if (toPay > 0) {
				if (account.paymentMethod != 1 || account.alias == null) {
					return nightSupplement(1, null);
				}
				if (!billing.chargeCard(account.alias, toPay)) {
					return nightSupplement(2, null);
				}
			}
			return issueTicket(phone, account, coupon);
		}
		case "RequestNightSupplementMobileInternetBillingStep1": {
			String coupon = text(req, "couponNumber");
			ObjectNode out = om.createObjectNode();
			Double toPay = priceAfter(account, coupon);
			if (toPay == null || window(now()) == null) {
				out.putNull("PaymentURL");
				out.putNull("ReturnURL");
				out.put("status", 1);
				return out.toString();
			}
			phoneBillOrders.put(phone, coupon == null ? "" : coupon);
			out.put("PaymentURL", billing.openPhoneBill(RETURN_URL));
			out.put("ReturnURL", RETURN_URL);
			out.put("status", 0);
			return out.toString();
		}
		case "RequestNightSupplementMobileInternetBillingStep2": {
			String returnUrl = text(req, "returnURL");
			String token = null;
			if (returnUrl != null && returnUrl.startsWith(RETURN_URL) && returnUrl.contains("?")) {
				token = Http.params(returnUrl.substring(returnUrl.indexOf('?') + 1)).get("billingToken");
			}
			String coupon = phoneBillOrders.remove(phone);
			if (coupon == null || token == null || window(now()) == null) {
				return nightSupplement(1, null);
			}
			if (!billing.settlePhoneBill(token)) {
				return nightSupplement(2, null);
			}
			return issueTicket(phone, account, coupon);
		}
		case "ConfirmNightSupplementReceived": {
			String id = text(req, "ticketId");
			try {
				return id != null && phone.equals(tickets.get(Long.valueOf(id))) ? "0" : "1";
			} catch (NumberFormatException e) {
				return "1";
			}
		}
		case "CouponValue": {
			String number = text(req, "couponNumber");
			Map<String, String> c = ticketCoupon(number);
			ObjectNode out = om.createObjectNode();
			if (account.couponMisses >= MAX_COUPON_MISSES) {
				out.put("NewProductPrice", price());
				out.put("Status", 1);
			} else if (c == null || account.usedCoupons.contains(number)) {
				account.couponMisses++;
				out.put("NewProductPrice", price());
				out.put("Status", 2);
			} else {
				boolean fixed = "absolute".equals(c.get("cpnType"));
				ObjectNode coupon = out.putObject("Coupon");
				coupon.put("Number", number);
				coupon.put("Text", c.get("title"));
				coupon.put("Value", fixed ? Double.parseDouble(c.get("cpnValue")) / 100 : Double.parseDouble(c.get("cpnValue")));
				coupon.put("Type", fixed ? 1 : 0);
				out.put("NewProductPrice", priceAfter(account, number));
				out.put("Status", 0);
			}
			return out.toString();
		}
		case "ImportCoupon": {
			String number = text(req, "couponNumber");
			String title = couponing.importCoupon(text(req, "appToken"), number);
			ObjectNode out = om.createObjectNode();
			out.put("Title", title != null ? "Coupon added" : "Coupon not found");
			out.put("Text", title != null ? title + " is now among your coupons." : "There is no coupon " + number + ".");
			return out.toString();
		}
		case "UseCoupon": {
			String number = text(req, "couponNumber");
			Map<String, String> c = couponing.findCoupon(number);
			ObjectNode out = om.createObjectNode();
			if (c == null || c.get("campaignType") == null) {
				out.put("Title", "Coupon not found");
				out.put("Text", "There is no contest with the coupon " + number + ".");
			} else if (!contestEntries.add(phone + "|" + c.get("campaignId"))) {
				out.put("Title", c.get("title"));
				out.put("Text", "You are already taking part.");
			} else {
				out.put("Title", c.get("title"));
				out.put("Text", "You are taking part. Good luck!");
			}
			return out.toString();
		}
		default:
			return null;
		}
	}

	/**
	 * The contest page: enters the holder of the tickets app token in the coupon's campaign and
	 * sends the browser to the app's "campaign finished" address.
	 */
	private void contest(HttpExchange ex) throws IOException {
		Map<String, String> q = Http.query(ex);
		String token = q.get("appToken");
		Map<String, String> c = couponing.findCoupon(q.get("couponNumber"));
		if (token == null || !appTokens.containsKey(token)) {
			Http.send(ex, 403, "text/html", "<html><body>Unknown app.</body></html>");
		} else if (c == null || !c.get("campaignId").equals(q.get("campaignId"))) {
			Http.send(ex, 404, "text/html", "<html><body>No such contest.</body></html>");
		} else {
			contestEntries.add(appTokens.get(token) + "|" + c.get("campaignId"));
			Http.redirect(ex, CAMPAIGN_FINISHED);
		}
	}

	private String issueTicket(String phone, Account account, String coupon) {
		if (coupon != null && !coupon.isEmpty()) {
			account.usedCoupons.add(coupon);
		}
		ZonedDateTime now = now();
		long id = nextTicketId++;
		tickets.put(id, phone);
		ZonedDateTime until = window(now).end;
		ObjectNode ticket = om.createObjectNode();
		ticket.put("CodeArea", product.getProperty("name.de") + "\r\n<qr>NZ-" + id + "-"
				+ md5(phone + id).substring(0, 8).toUpperCase(Locale.ROOT) + "</qr>\r\n"
				+ DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").format(until));
		ticket.put("OrderedOn", date(now));
		ticket.put("TicketId", id);
		ticket.put("ValidUntil", date(until));
		return nightSupplement(0, ticket);
	}

	private String nightSupplement(int status, ObjectNode ticket) {
		ObjectNode out = om.createObjectNode();
		out.put("ServerTime", date(now()));
		out.put("Status", status);
		if (ticket != null) {
			out.set("Ticket", ticket);
		}
		return out.toString();
	}

	private double price() {
		return Double.parseDouble(product.getProperty("price"));
	}

	/**
	 * The price left to pay with the coupon (none when null or empty); null when the coupon is
	 * unknown or already used by this customer.
	 */
	private Double priceAfter(Account account, String number) {
		double price = price();
		if (number == null || number.isEmpty()) {
			return price;
		}
		Map<String, String> c = ticketCoupon(number);
		if (c == null || account.usedCoupons.contains(number)) {
			return null;
		}
		double value = Double.parseDouble(c.get("cpnValue"));
		double off = "absolute".equals(c.get("cpnType")) ? value / 100 : price * value / 100;
		return Math.max(0, Math.round((price - off) * 100) / 100.0);
	}

	/** The coupon with that number if it is one of the app's own location (imported ones too), else null. */
	private Map<String, String> ticketCoupon(String number) {
		Map<String, String> c = couponing.findCoupon(number);
		return c != null && Arrays.asList(c.get("locationsIds").split("\\s*,\\s*")).contains(APP_LOCATION) ? c : null;
	}

	/**
	 * The sale window of schedule.txt that holds the time, or null. A rule is a weekday (MON…SUN)
	 * or a date (yyyy-MM-dd) with a start and end time; an end not after the start is on the next
	 * day.
	 */
	private Window window(ZonedDateTime now) {
		for (String[] rule : schedule) {
			for (int back = 0; back <= 1; back++) {
				LocalDate day = now.toLocalDate().minusDays(back);
				boolean matches = rule[0].matches("\\d{4}-\\d\\d-\\d\\d")
						? day.equals(LocalDate.parse(rule[0]))
						: day.getDayOfWeek() == dayOfWeek(rule[0]);
				if (!matches) {
					continue;
				}
				LocalTime from = LocalTime.parse(rule[1]);
				LocalTime to = LocalTime.parse(rule[2]);
				Window w = new Window();
				w.start = day.atTime(from).atZone(ZONE);
				w.end = (to.isAfter(from) ? day : day.plusDays(1)).atTime(to).atZone(ZONE);
				if (!now.isBefore(w.start) && now.isBefore(w.end)) {
					return w;
				}
			}
		}
		return null;
	}

	private static DayOfWeek dayOfWeek(String name) {
		for (DayOfWeek d : DayOfWeek.values()) {
			if (d.name().startsWith(name.toUpperCase(Locale.ROOT))) {
				return d;
			}
		}
		throw new IllegalArgumentException("schedule.txt: no weekday " + name);
	}

	/** The service's date form, "/Date(<epoch ms><offset>)/". */
	private static String date(ZonedDateTime t) {
		return "/Date(" + t.toInstant().toEpochMilli() + t.getOffset().getId().replace(":", "").replace("Z", "+0000") + ")/";
	}

	private void checkAppToken(JsonNode req) throws Failure {
		String token = text(req, "appToken");
		if (token == null || !appTokens.containsKey(token)) {
			throw new Failure("AppTokenException", "Unknown app token.");
		}
	}

	private static void checkPhone(String phone) throws Failure {
		if (phone == null || !phone.matches("\\+\\d{11,15}")) {
			throw new Failure("CustomerMobileNumberException", "Not a mobile number: " + phone);
		}
	}

	/**
	 * No PIN set yet: any (or none) matches. Else the PIN matches as plain text or as its MD5 hex.
	 */
	private static boolean pinMatches(Account account, String pin) {
		if (account.pinHash == null) {
			return true;
		}
		return pin != null && (pin.equalsIgnoreCase(account.pinHash) || md5(pin).equals(account.pinHash));
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String text(JsonNode req, String... names) {
		for (String name : names) {
			JsonNode n = req.get(name);
			if (n != null && !n.isNull()) {
				return n.asText();
			}
		}
		return null;
	}

	private static class Failure extends Exception {
		final String name;

		Failure(String name, String details) {
			super(details);
			this.name = name;
		}
	}
}
