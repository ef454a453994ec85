package localserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the venue sign-in pages (host ixtaren.com), which are not rebuilt: no login form;
 * {@code GET /oauth2/authenticate?client_id=…&response_type=code&redirect_uri=…} signs in the one
 * local user at once and redirects to {@code redirect_uri?code=…}; {@code GET|POST
 * /oauth2/access_token?…&code=…} exchanges that code, once, for {"access_token":…}, which the
 * venue API ({@link VenueService}) then accepts.
 */
public class SignIn {

	private final VenueService venues;
	private final Set<String> codes = new HashSet<>();
	private final ObjectMapper om = new ObjectMapper();

	SignIn(VenueService venues) {
		this.venues = venues;
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = Http.query(ex);
		if ("POST".equals(ex.getRequestMethod())) {
			q.putAll(Http.formParams(Http.body(ex)));
		}
		if (path.equals("/oauth2/authenticate")) {
			String redirect = q.get("redirect_uri");
			if (redirect == null || !"code".equals(q.get("response_type"))) {
				Http.send(ex, 400, "text/html", "<html><body>redirect_uri and response_type=code required</body></html>");
				return;
			}
			String code = UUID.randomUUID().toString();
			codes.add(code);
			Http.redirect(ex, redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
		} else if (path.equals("/oauth2/access_token")) {
			ObjectNode out = om.createObjectNode();
			String code = q.get("code");
			if (!"authorization_code".equals(q.get("grant_type")) || code == null || !codes.remove(code)) {
				out.put("error", "invalid_grant");
				Http.send(ex, 400, "application/json", out.toString());
				return;
			}
			String token = UUID.randomUUID().toString();
			venues.signedIn(token, "Local", "User");
			out.put("access_token", token);
			Http.send(ex, 200, "application/json", out.toString());
		} else {
			Http.send(ex, 404, "text/plain", "not found");
		}
	}
}
