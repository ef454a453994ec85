package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request and reply helpers shared by the local servers.
 */
class Http {

	static String body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Query or form pairs. A raw "+" stays a "+" (the app sends phone numbers unencoded in
	 * queries); "%2B" also gives "+".
	 */
	static Map<String, String> params(String query) {
		Map<String, String> map = new LinkedHashMap<>();
		if (query == null || query.isEmpty()) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(decode(key), decode(value));
		}
		return map;
	}

	/** Form pairs (application/x-www-form-urlencoded), where "+" is a space. */
	static Map<String, String> formParams(String body) {
		return params(body.replace('+', ' '));
	}

	static String decode(String s) {
		// URLDecoder.decode alone would turn a raw "+" into a space, so it is rewritten to "%2B"
		// first and decodes to "+".
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	static String encode(String s) {
		return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static Map<String, String> query(HttpExchange ex) {
		return params(ex.getRequestURI().getRawQuery());
	}

	static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
		send(ex, status, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		// With HttpExchange, a length of -1 means no body and 0 means a chunked body, so an empty
		// body is sent as -1.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		ex.sendResponseHeaders(302, -1);
	}

	static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The scheme and host the request came to, e.g. "https://couponing.example".
	 */
	static String origin(HttpExchange ex) {
		String scheme = ex instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
		return scheme + "://" + ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
	}
}
