/*
 * Builds the form-encoded requests for the payment page and posts the server-to-server calls
 * (alias, status, authorize, authorizeAlias) to the gateway. Every request starts from fields(),
 * which puts the merchant id and the current mode first and, when a Payment is given, its order
 * reference, amount, currency and sign. Page requests go through pageRequest(), which adds the
 * three return URLs and wraps the encoded body for the page at card; server calls go through
 * call(), which posts the body, decodes the answer and turns its status into a result or an
 * exception. Changing the mode with setMode affects every request built afterwards.
 */
package ch.datatrans.payment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

/**
 * Talks to the payment gateway: builds the payment page requests and makes the
 * server-to-server calls. The gateway's address is the setting {@code url} of
 * the library's settings file {@code gateway.properties} (beside this class);
 * its pages and answers are form encoded (key=value pairs joined by &amp;).
 */
public final class PaymentGateway {

	/**
	 * Used for the form encoding, the decoding and the request's charset; the JVM must support
	 * UTF-8, so the catch blocks around it are not expected to run.
	 */
	private static final String ENCODING = "UTF-8";
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout, so a call can wait up
	 * to 40 seconds in each phase.
	 */
	private static final int TIMEOUT = 40000;
	/**
	 * Read once when the class initializes; if loading fails, the TechnicalException is thrown
	 * from static initialization and the class cannot be used.
	 */
	private static final String BASE_URL = loadSettings().getProperty("url");

	/**
	 * Sent as merchantId with every request.
	 */
	private final String merchantId;
	/**
	 * Sent as mode with every request; it is not final because setMode replaces it for later
	 * requests.
	 */
	private String mode;

	/**
	 * Constructor.
	 * 
	 * @param clientName
	 *            The name of the client.
	 * @param merchantId
	 *            The merchant id.
	 * @param mode
	 *            The mode sent with the requests.
	 * @param liveMode
	 *            True for the live system; the settings name the one gateway
	 *            used.
	 */
	PaymentGateway(String clientName, String merchantId, String mode, boolean liveMode) {
		this.merchantId = merchantId;
		this.mode = mode;
	}

	private static Properties loadSettings() {
		Properties settings = new Properties();
		try {
			// Resolved relative to this class's package, so the file must sit beside the class on
			// the classpath.
			InputStream in = PaymentGateway.class.getResourceAsStream("gateway.properties");
			try {
				settings.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new TechnicalException(e.getMessage(), e);
		}
		return settings;
	}

	/**
	 * Returns the URL the payment page goes to when it ends with the given
	 * result: {@code success}, {@code error} or {@code cancel}.
	 */
	public static String getReturnUrl(String result) {
		// The result is appended to the base address plus return/, so success gives the base
		// followed by return/success; PaymentWebViewClient matches loaded URLs against these
		// values by prefix, so both sides must build them the same way.
		return BASE_URL + "return/" + result;
	}

	void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * Checks that the gateway answers over a trusted TLS connection.
	 */
	void verifyCertificate() throws SSLException {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(BASE_URL).openConnection();
			// A base address that does not give an HTTPS connection is reported as an SSLException
			// carrying the address.
			if (!(con instanceof HttpsURLConnection)) {
				throw new SSLException(BASE_URL);
			}
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			// Asking for the response code opens the connection and so runs the TLS handshake; a
			// certificate problem surfaces here.
			con.getResponseCode();
			con.disconnect();
		} catch (SSLException e) {
			throw e;
		} catch (IOException e) {
			throw new TechnicalException(e.getMessage(), e);
		}
	}

	/**
	 * Has the gateway check the card (validate true) with its type and expiry; the answer's alias
	 * and pan fields become the CardAlias.
	 */
	CardAlias createAlias(PaymentMethodCreditCard card) throws BusinessException, TransientException {
		Map<String, String> fields = fields(null);
		fields.put("cardNumber", card.getCardNumber());
		fields.put("validate", "true");
		fields.put("paymentMethod", card.getType().getCode());
		fields.put("month", Integer.toString(card.getExpiryDateMonth()));
		fields.put("year", Integer.toString(card.getExpiryDateYear()));
		Map<String, String> answer = call("alias", fields);
		return new CardAlias(answer.get("alias"), answer.get("pan"));
	}

	/**
	 * Registers only the number (validate false), with no type or expiry sent.
	 */
	CardAlias createAliasForCardNumber(String cardNumber) throws BusinessException, TransientException {
		Map<String, String> fields = fields(null);
		fields.put("cardNumber", cardNumber);
		fields.put("validate", "false");
		Map<String, String> answer = call("alias", fields);
		return new CardAlias(answer.get("alias"), answer.get("pan"));
	}

	AuthorizationStatus requestStatus(String alias, String orderReference) throws BusinessException, TransientException {
		Map<String, String> fields = fields(null);
		fields.put("refno", orderReference);
		fields.put("alias", alias);
		Map<String, String> answer = call("status", fields);
		// postRequest is true only when the answer's field is exactly "true"; a missing field
		// gives false.
		return new AuthorizationStatus(answer.get("transactionId"), "true".equals(answer.get("postRequest")));
	}

	/**
	 * Creates the payment page request for a stored card alias.
	 */
	PostRequest createPostRequest(Payment payment, AliasPaymentMethodCreditCard alias, String transactionId) {
		// Starts from the payment fields; pageRequest then appends the return URLs, and nothing is
		// sent until the caller posts the returned request.
		Map<String, String> fields = fields(payment);
		fields.put("transactionId", transactionId);
		fields.put("alias", alias.getAlias());
		fields.put("paymentMethod", alias.getType().getCode());
		fields.put("month", Integer.toString(alias.getExpiryDateMonth()));
		fields.put("year", Integer.toString(alias.getExpiryDateYear()));
		return pageRequest(fields);
	}

	void authorizeAlias(PaymentOptions options, String transactionId, Payment payment,
			AliasPaymentMethod alias, String cvv) throws BusinessException, TransientException {
		Map<String, String> fields = fields(payment);
		fields.put("transactionId", transactionId);
		fields.put("alias", alias.getAlias());
		fields.put("paymentMethod", alias.getType().getCode());
		// The security code is sent only when given, so a null cvv leaves the field out of the
		// form.
		if (cvv != null) {
			fields.put("cvv", cvv);
		}
		// The answer's fields are not used; success means call() returned without throwing.
		call("authorizeAlias", fields);
	}

	AuthorizationResponse authorize(PaymentOptions options, String transactionData, String transactionId)
			throws BusinessException, TransientException {
		// No payment fields are sent here; the transaction id identifies what is being authorized.
		Map<String, String> fields = fields(null);
		fields.put("transactionId", transactionId);
		fields.put("validateOnly", Boolean.toString(options.isCCValidationOnly()));
		fields.put("useAlias", Boolean.toString(options.isRecurringPayment()));
		if (transactionData != null) {
			fields.put("transactionData", transactionData);
		}
		Map<String, String> answer = call("authorize", fields);
		return new AuthorizationResponse(answer.get("alias"), answer.get("cardDetails"));
	}

	/**
	 * Creates the payment page request where the user chooses and enters the
	 * payment method.
	 */
	PostRequest createRequest(Payment payment, PaymentOptions options, String language) {
		return createRequest(payment, options, null, language);
	}

	/**
	 * Creates the payment page request for the given payment method.
	 */
	PostRequest createRequest(Payment payment, PaymentOptions options, PaymentMethod method, String language) {
		Map<String, String> fields = fields(payment);
		fields.put("language", language);
		fields.put("validateOnly", Boolean.toString(options.isCCValidationOnly()));
		fields.put("useAlias", Boolean.toString(options.isRecurringPayment()));
		// Without a method no paymentMethod field is sent, and the page lets the user choose.
		if (method != null) {
			fields.put("paymentMethod", method.getType().getCode());
		}
		return pageRequest(fields);
	}

	/**
	 * Returns null for a code PaymentMethodType does not know; otherwise the numeric code is
	 * boxed.
	 */
	static Integer getCode(String code) {
		PaymentMethodType type = PaymentMethodType.fromCode(code);
		return type == null ? null : type.getNumericCode();
	}

	static String getName(String code) {
		PaymentMethodType type = PaymentMethodType.fromCode(code);
		return type == null ? null : type.getName();
	}

	private Map<String, String> fields(Payment payment) {
		// Insertion order is kept so the encoded form lists merchantId and mode first, then the
		// payment fields, then what the caller adds; putting an existing key again replaces its
		// value but keeps its position.
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("merchantId", merchantId);
		fields.put("mode", mode);
		if (payment != null) {
			fields.put("refno", payment.getOrderReference());
			fields.put("amount", Integer.toString(payment.getAmount()));
			fields.put("currency", payment.getCurrency());
			// A null sign leaves the field out rather than sending it empty.
			if (payment.getSign() != null) {
				fields.put("sign", payment.getSign());
			}
		}
		return fields;
	}

	private PostRequest pageRequest(Map<String, String> fields) {
		fields.put("successUrl", getReturnUrl("success"));
		fields.put("errorUrl", getReturnUrl("error"));
		fields.put("cancelUrl", getReturnUrl("cancel"));
		return new PostRequest(BASE_URL + "card", encode(fields));
	}

	/**
	 * Joins the fields as key=value pairs separated by &, both sides URL-encoded (a space becomes
	 * +); a null value is sent as empty, so merchantId M1 with a null mode gives
	 * merchantId=M1&mode=.
	 */
	private static byte[] encode(Map<String, String> fields) {
		try {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> field : fields.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				String value = field.getValue() == null ? "" : field.getValue();
				form.append(URLEncoder.encode(field.getKey(), ENCODING)).append('=')
						.append(URLEncoder.encode(value, ENCODING));
			}
			return form.toString().getBytes(ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new TechnicalException(e.getMessage(), e);
		}
	}

	/**
	 * Decodes a form encoded text into its fields.
	 */
	private static Map<String, String> decode(String form) {
		// Missing keys read as null from the result, which call() relies on for an absent status
		// or errorCode.
		Map<String, String> fields = new HashMap<String, String>();
		if (form == null || form.length() == 0) {
			return fields;
		}
		try {
			for (String pair : form.split("&")) {
				int separator = pair.indexOf('=');
				// Only the first = splits a pair, so values may contain =; a pair without = or
				// with an empty key is skipped, and a repeated key keeps its last value. For
				// example, status=ok&alias=a%3Db gives status ok and alias a=b.
				if (separator > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, separator), ENCODING),
							URLDecoder.decode(pair.substring(separator + 1), ENCODING));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new TechnicalException(e.getMessage(), e);
		}
		return fields;
	}

	/**
	 * Posts the fields to the gateway and returns the fields of its answer.
	 * A failed connection or an HTTP error is transient, an answer with
	 * status error a business error.
	 */
	private static Map<String, String> call(String operation, Map<String, String> fields)
			throws BusinessException, TransientException {
		String text;
		try {
			// The operation name is appended to the base address, so alias posts to the base
			// followed by alias.
			HttpURLConnection con = (HttpURLConnection) new URL(BASE_URL + operation).openConnection();
			try {
				con.setConnectTimeout(TIMEOUT);
				con.setReadTimeout(TIMEOUT);
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + ENCODING);
				OutputStream out = con.getOutputStream();
				out.write(encode(fields));
				out.close();
				int status = con.getResponseCode();
				// Any status other than 200 counts as transient; the TransientException is not an
				// IOException, so it passes the catch below unchanged.
				if (status != HttpURLConnection.HTTP_OK) {
					throw new TransientException(operation + ": HTTP " + status);
				}
				InputStream in = con.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				for (int read; (read = in.read(buffer)) != -1;) {
					body.write(buffer, 0, read);
				}
				in.close();
				// Trimmed so trailing whitespace or line breaks do not end up in the last decoded
				// value.
				text = body.toString(ENCODING).trim();
			} finally {
				// Runs on both success and failure so the connection is always released.
				con.disconnect();
			}
		} catch (IOException e) {
			throw new TransientException(operation + ": " + e.getMessage());
		}
		Map<String, String> answer = decode(text);
		if ("ok".equals(answer.get("status"))) {
			return answer;
		}
		if ("error".equals(answer.get("status"))) {
			int code;
			try {
				code = Integer.parseInt(answer.get("errorCode"));
			} catch (NumberFormatException e) {
				// A missing or non-numeric errorCode (parseInt of null also throws
				// NumberFormatException) is reported as code 0.
				code = 0;
			}
			throw new BusinessException(answer.get("errorMessage"), code);
		}
		// An answer whose status is neither ok nor error, including an empty body, is unexpected
		// and thrown unchecked with the raw text.
		throw new TechnicalException(operation + ": " + text, null);
	}
}
