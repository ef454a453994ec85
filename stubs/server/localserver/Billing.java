package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for billing, which is not rebuilt: the card page and gateway of the payment library, the
 * phone-bill pages, and the charge behind RequestNightSupplement. It ANSWERS UNPAID: every card
 * check and charge is declined, unless a test's own in-process call {@link #setPaid(boolean)}
 * switches it to paid. No setting, request or start option can do that (the flag is kept as a
 * Boolean object in the JVM's properties, so that the servers and a Robolectric sandbox share it,
 * and a -D option, a String, never matches it).
 * <p>
 * Host billing-test.example:
 * <ul>
 * <li>{@code GET|POST /card?successUrl=…&errorUrl=…&amount=…&currency=…&refno=…}: the card page.
 * Unpaid: redirects to {@code errorUrl?errorCode=1&errorMessage=declined}. Paid: issues a card
 * alias and redirects to {@code successUrl?transactionId=…&type=VISA&alias=…&pan=…&month=12&year=30}.</li>
 * <li>{@code POST /authorize} (form {@code transactionId}, …): the gateway's server-to-server step
 * after the card page; answers {@code status=ok&alias=…&cardDetails=…}, or, unpaid or for an
 * unknown transaction, {@code status=error&errorCode=1&errorMessage=declined}. Other gateway
 * operations, which the app does not use, answer 404.</li>
 * <li>{@code GET /phonebill?order=…}: the phone-bill page the user confirms; redirects to the
 * order's return URL with {@code billingToken=…}. Whether that order gets paid is settled when the
 * app server presents the token ({@link #settlePhoneBill}).</li>
 * </ul>
 */
public class Billing {

	private static final String PAID = "localserver.billing.paid";

	/** Test hook: makes billing answer paid (true) or unpaid again (false). */
	public static void setPaid(boolean paid) {
		if (paid) {
			System.getProperties().put(PAID, Boolean.TRUE);
		} else {
			System.getProperties().remove(PAID);
		}
	}

	static boolean isPaid() {
		return Boolean.TRUE.equals(System.getProperties().get(PAID));
	}

	/** Card checks waiting for their authorize step: transaction id → alias. */
	private final Map<String, String> transactions = new HashMap<>();
	/** Phone-bill orders: order id → return URL, then billing token → order id. */
	private final Map<String, String> orders = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();

	synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = Http.query(ex);
		if ("POST".equals(ex.getRequestMethod())) {
			q.putAll(Http.formParams(Http.body(ex)));
		}
		switch (path) {
		case "/card": {
			String success = q.get("successUrl");
			String error = q.get("errorUrl");
			if (success == null || error == null) {
				Http.send(ex, 400, "text/plain", "successUrl and errorUrl required");
			} else if (!isPaid()) {
				Http.redirect(ex, error + (error.contains("?") ? "&" : "?") + "errorCode=1&errorMessage=declined");
			} else {
				String tx = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
				String alias = "A" + UUID.randomUUID().toString().replace("-", "").substring(0, 15);
				transactions.put(tx, alias);
				Http.redirect(ex, success + (success.contains("?") ? "&" : "?") + "transactionId=" + tx
						+ "&type=VISA&alias=" + alias + "&pan=424242xxxxxx4242&month=12&year=30");
			}
			break;
		}
		case "/authorize": {
			String alias = q.get("transactionId") == null ? null : transactions.remove(q.get("transactionId"));
			Http.send(ex, 200, "application/x-www-form-urlencoded", isPaid() && alias != null
					? "status=ok&alias=" + alias + "&cardDetails=" + Http.encode("VISA 424242xxxxxx4242 12/30")
					: "status=error&errorCode=1&errorMessage=declined");
			break;
		}
		case "/phonebill": {
			String order = q.get("order");
			String returnUrl = order == null ? null : orders.remove(order);
			if (returnUrl == null) {
				Http.send(ex, 404, "text/plain", "no such order");
			} else {
				String token = UUID.randomUUID().toString();
				tokens.put(token, order);
				Http.redirect(ex, returnUrl + (returnUrl.contains("?") ? "&" : "?") + "billingToken=" + token);
			}
			break;
		}
		default:
			Http.send(ex, 404, "text/plain", "not found");
		}
	}

	/** Charges a stored card alias (RequestNightSupplement); false = declined. */
	synchronized boolean chargeCard(String alias, double amount) {
		return isPaid() && alias != null && !alias.isEmpty() && amount > 0;
	}

	/** Opens a phone-bill order and gives the page the user is sent to. */
	synchronized String openPhoneBill(String returnUrl) {
		String order = UUID.randomUUID().toString();
		orders.put(order, returnUrl);
		return "https://billing-test.example/phonebill?order=" + order;
	}

	/** Settles the order behind a billing token once; false = unknown token or declined. */
	synchronized boolean settlePhoneBill(String token) {
		return token != null && tokens.remove(token) != null && isPaid();
	}
}
