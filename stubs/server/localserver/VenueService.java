package localserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Local replacement of the venue API (com.ixtaren.android) on host api.ixtaren.com, answering in
 * its envelope {"meta":{"code":…,"errorDetail":…},"response":{…}}:
 * {@code GET /v2/venues/<id>} (url, hours), {@code …/photos}, {@code …/herenow}, {@code …/tips},
 * {@code POST /v2/tips/add} (venueId, text, url, broadcast) and {@code POST /v2/checkins/add}
 * (venueId, ll). The venues and their first tips and visitors come from data/venues.json; tips
 * added and check-ins (which put the user in the venue's here-now list) are kept in memory. Adding
 * needs an oauth_token that {@link SignIn} issued; reading also works with the client id. Photo
 * and avatar prefixes point at /img/ here.
 */
public class VenueService {

	private final ObjectMapper om = new ObjectMapper();
	private final ObjectNode venues;
	/** Signed-in users by access token. */
	private final Map<String, ObjectNode> users = new HashMap<>();

	VenueService(File data) throws IOException {
		venues = (ObjectNode) om.readTree(Files.readAllBytes(new File(data, "venues.json").toPath()));
		long now = System.currentTimeMillis() / 1000;
		for (Iterator<JsonNode> it = venues.elements(); it.hasNext(); ) {
			JsonNode venue = it.next();
			for (JsonNode visitor : venue.get("hereNow")) {
				((ObjectNode) visitor).put("createdAt", now - 60 * visitor.path("minutesAgo").asLong());
			}
			for (JsonNode tip : venue.get("tips")) {
				((ObjectNode) tip).put("createdAt", now - 86400 * tip.path("daysAgo").asLong());
			}
		}
	}

	synchronized void signedIn(String token, String firstName, String lastName) {
		ObjectNode user = om.createObjectNode();
		user.put("firstName", firstName);
		user.put("lastName", lastName);
		user.put("relationship", "self");
		users.put(token, user);
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/img/")) {
			File image = new File(new File(LocalServers.dataDir(), "img"), path.substring(path.lastIndexOf('/') + 1));
			if (image.isFile()) {
				Http.send(ex, 200, "image/png", Files.readAllBytes(image.toPath()));
			} else {
				Http.send(ex, 404, "text/plain", "no image");
			}
			return;
		}
		Map<String, String> q = Http.query(ex);
		Map<String, String> form = "POST".equals(ex.getRequestMethod()) ? Http.formParams(Http.body(ex)) : new HashMap<>();
		ObjectNode user = users.get(q.get("oauth_token"));
		String origin = "https://api.ixtaren.com/img/";
		if (user == null && !"YOUR_CLIENT_ID".equals(q.get("client_id"))) {
			reply(ex, 401, "OAuth token invalid or revoked.", null);
			return;
		}
		String[] parts = path.split("/");
		if (path.equals("/v2/checkins/add") || path.equals("/v2/tips/add")) {
			if (user == null) {
				reply(ex, 401, "A signed-in user is required.", null);
				return;
			}
			JsonNode venue = venues.get(form.getOrDefault("venueId", ""));
			if (venue == null) {
				reply(ex, 400, "Venue not found: " + form.get("venueId"), null);
				return;
			}
			ObjectNode entry = om.createObjectNode();
			entry.put("createdAt", System.currentTimeMillis() / 1000);
			entry.put("firstName", user.get("firstName").asText());
			entry.put("lastName", user.get("lastName").asText());
			entry.put("relationship", "self");
			ObjectNode response = om.createObjectNode();
			if (path.equals("/v2/checkins/add")) {
				String[] ll = form.getOrDefault("ll", "").split(",");
				try {
					if (ll.length != 2) {
						throw new NumberFormatException();
					}
					Double.parseDouble(ll[0]);
					Double.parseDouble(ll[1]);
				} catch (NumberFormatException e) {
					reply(ex, 400, "Invalid ll: " + form.get("ll"), null);
					return;
				}
				ArrayNode hereNow = (ArrayNode) venue.get("hereNow");
				for (int i = hereNow.size() - 1; i >= 0; i--) {
					if ("self".equals(hereNow.get(i).path("relationship").asText())
							&& entry.get("firstName").equals(hereNow.get(i).get("firstName"))) {
						hereNow.remove(i);
					}
				}
				hereNow.add(entry);
				response.putObject("checkin").put("createdAt", entry.get("createdAt").asLong());
			} else {
				String text = form.get("text");
				if (text == null || text.trim().isEmpty()) {
					reply(ex, 400, "A tip needs a text.", null);
					return;
				}
				entry.put("text", text);
				((ArrayNode) venue.get("tips")).insert(0, entry);
				response.set("tip", item(entry, origin));
			}
			reply(ex, 200, null, response);
			return;
		}
		JsonNode venue = parts.length >= 4 && parts[1].equals("v2") && parts[2].equals("venues") ? venues.get(parts[3]) : null;
		if (venue == null) {
			reply(ex, 400, "Venue not found: " + (parts.length >= 4 ? parts[3] : path), null);
			return;
		}
		ObjectNode response = om.createObjectNode();
		String what = parts.length >= 5 ? parts[4] : "";
		switch (what) {
		case "": {
			ObjectNode v = response.putObject("venue");
			v.put("id", parts[3]);
			v.set("url", venue.get("url"));
			v.set("hours", venue.get("hours"));
			break;
		}
		case "photos": {
			ObjectNode photos = response.putObject("photos");
			photos.put("count", venue.get("photos").size());
			ObjectNode group = photos.putArray("groups").addObject();
			group.put("type", "venue");
			group.put("count", venue.get("photos").size());
			ArrayNode items = group.putArray("items");
			for (JsonNode photo : venue.get("photos")) {
				ObjectNode item = items.addObject();
				item.put("visibility", "public");
				item.put("prefix", origin);
				item.put("suffix", "/" + photo.asText());
			}
			break;
		}
		case "herenow": {
			ObjectNode hereNow = response.putObject("hereNow");
			hereNow.put("count", venue.get("hereNow").size());
			ArrayNode items = hereNow.putArray("items");
			for (JsonNode visitor : venue.get("hereNow")) {
				items.add(item(visitor, origin));
			}
			break;
		}
		case "tips": {
			ArrayNode items = response.putObject("tips").putArray("items");
			for (JsonNode tip : venue.get("tips")) {
				items.add(item(tip, origin));
			}
			((ObjectNode) response.get("tips")).put("count", items.size());
			break;
		}
		default:
			reply(ex, 404, "Endpoint not found: " + path, null);
			return;
		}
		reply(ex, 200, null, response);
	}

	/** A check-in or tip as the API lists it: createdAt, text, user {names, relationship, photo}. */
	private ObjectNode item(JsonNode entry, String origin) {
		ObjectNode item = om.createObjectNode();
		item.put("createdAt", entry.get("createdAt").asLong());
		if (entry.has("text")) {
			item.put("text", entry.get("text").asText());
		}
		ObjectNode user = item.putObject("user");
		user.put("firstName", entry.get("firstName").asText());
		user.put("lastName", entry.get("lastName").asText());
		user.put("relationship", entry.path("relationship").asText("friend"));
		ObjectNode photo = user.putObject("photo");
		photo.put("prefix", origin);
		photo.put("suffix", "/avatar.png");
		return item;
	}

	private void reply(HttpExchange ex, int code, String errorDetail, JsonNode response) throws IOException {
		ObjectNode out = om.createObjectNode();
		ObjectNode meta = out.putObject("meta");
		meta.put("code", code);
		if (errorDetail != null) {
			meta.put("errorDetail", errorDetail);
		}
		out.set("response", response != null ? response : om.createObjectNode());
		Http.send(ex, code, "application/json", out.toString());
	}
}
