package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Local replacement of the XML couponing service (DataLoader and the Get/Set/Register tasks), on
 * host couponing.example; the last path segment names the call, so any base path works.
 * <ul>
 * <li>{@code GET registerApplication?appId=…&vendorDeviceId=<phone>%7C<guid>&language=…}: a new
 * app token (the same one again for a device already registered with phone and guid).</li>
 * <li>{@code GET getMetaData}, {@code getLocations}: data/metadata.xml and data/locations.xml.</li>
 * <li>{@code GET getCoupons}: data/coupons.xml plus the coupons this token imported (ImportCoupon
 * of the JSON service, from data/import-coupons.xml), less the deleted campaigns, with
 * {@code viewed} from the token's coupon actions.</li>
 * <li>{@code GET getUserPreferences}, {@code POST setUserPreferences}, {@code POST
 * registerCouponActions}: kept per token.</li>
 * <li>{@code GET …/img/<name>}: the placeholder images under data/img that the data names.</li>
 * </ul>
 * Every call but registerApplication and the images needs the token in the header X-Coupon-Token
 * (or the query parameter appToken); without a known token it answers 401 and no body.
 * "{origin}" in the data files becomes the scheme and host the request came to.
 */
public class CouponingService {

	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:]+)\\s*=\\s*\"([^\"]*)\"");

	private static class Client {
		String vendorDeviceId;
		final Map<String, String> preferences = new LinkedHashMap<>();
		final Set<String> viewed = new HashSet<>();
		final Set<String> deleted = new HashSet<>();
		final List<Map<String, String>> imported = new ArrayList<>();
	}

	private final File data;
	private final List<Map<String, String>> coupons;
	private final List<Map<String, String>> importable;
	private final Map<String, Client> clients = new HashMap<>();

	CouponingService(File data) throws IOException {
		this.data = data;
		coupons = read(new File(data, "coupons.xml"));
		importable = read(new File(data, "import-coupons.xml"));
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = Http.query(ex);
		if (path.contains("/img/")) {
			File image = new File(new File(data, "img"), path.substring(path.lastIndexOf('/') + 1));
			if (image.isFile()) {
				Http.send(ex, 200, "image/png", Files.readAllBytes(image.toPath()));
			} else {
				Http.send(ex, 404, "text/plain", "no image");
			}
			return;
		}
		String call = path.substring(path.lastIndexOf('/') + 1);
		if (call.equals("registerApplication")) {
			register(ex, q);
			return;
		}
		String token = ex.getRequestHeaders().getFirst("X-Coupon-Token");
		Client client = clients.get(token != null ? token : q.get("appToken"));
		if (client == null) {
			Http.send(ex, 401, "text/xml", new byte[0]);
			return;
		}
		String origin = Http.origin(ex);
		switch (call) {
		case "getMetaData":
			sendXml(ex, file("metadata.xml", origin));
			break;
		case "getLocations":
			sendXml(ex, file("locations.xml", origin));
			break;
		case "getCoupons": {
			StringBuilder xml = new StringBuilder("<coupons>\n");
			List<Map<String, String>> all = new ArrayList<>(coupons);
			all.addAll(client.imported);
			for (Map<String, String> c : all) {
				if (client.deleted.contains(c.get("campaignId"))) {
					continue;
				}
				xml.append("  <coupon");
				for (Map.Entry<String, String> a : c.entrySet()) {
					String value = a.getKey().equals("viewed") ? String.valueOf(client.viewed.contains(c.get("campaignId"))) : a.getValue();
					xml.append(' ').append(a.getKey()).append("=\"").append(Http.xml(value.replace("{origin}", origin))).append('"');
				}
				xml.append("/>\n");
			}
			sendXml(ex, xml.append("</coupons>\n").toString());
			break;
		}
		case "getUserPreferences":
			sendXml(ex, userPreferences(client));
			break;
		case "setUserPreferences":
			for (Map.Entry<String, String> a : attributes(Http.body(ex)).entrySet()) {
				if (!a.getKey().startsWith("xmlns") && !a.getKey().startsWith("xsi:")) {
					client.preferences.put(a.getKey(), a.getValue());
				}
			}
			sendXml(ex, "<result status=\"ok\"/>");
			break;
		case "registerCouponActions": {
			Map<String, String> actions = attributes(Http.body(ex));
			client.viewed.addAll(ids(actions.get("viewedCampaignIds")));
			client.deleted.addAll(ids(actions.get("deletedCampaignIds")));
			sendXml(ex, "<result status=\"ok\"/>");
			break;
		}
		default:
			Http.send(ex, 404, "text/plain", "unknown call " + call);
		}
	}

	private void register(HttpExchange ex, Map<String, String> q) throws IOException {
		String appId = q.get("appId");
		String device = q.get("vendorDeviceId");
		if (appId == null || appId.isEmpty() || device == null) {
			Http.send(ex, 400, "text/xml", "<error>appId and vendorDeviceId required</error>");
			return;
		}
		String token = null;
		if (device.matches("\\+\\d+\\|(?!null$).+")) {
			for (Map.Entry<String, Client> e : clients.entrySet()) {
				if (device.equals(e.getValue().vendorDeviceId)) {
					token = e.getKey();
				}
			}
		}
		if (token == null) {
			token = "CPN-" + UUID.randomUUID();
			Client client = new Client();
			client.vendorDeviceId = device;
			clients.put(token, client);
		}
		sendXml(ex, "<registration appToken=\"" + token + "\"/>");
	}

	/**
	 * What the app stored with setUserPreferences, in the forms the app reads back: the birthdate
	 * as dd.MM.yyyy, regions as "(c;r);(c;r)", licence holder ids as "a;b", sex as sent.
	 */
	private static String userPreferences(Client client) {
		Map<String, String> p = client.preferences;
		StringBuilder xml = new StringBuilder("<userpreferences");
		String birthdate = p.get("birthdate");
		if (birthdate != null && birthdate.matches("\\d{4}-\\d\\d-\\d\\d")) {
			xml.append(" birthdate=\"").append(birthdate.substring(8)).append('.').append(birthdate, 5, 7).append('.')
					.append(birthdate, 0, 4).append('"');
		}
		if (p.get("msisdn") != null) {
			xml.append(" msisdn=\"").append(Http.xml(p.get("msisdn"))).append('"');
		}
		if (p.get("pushLicenceHolderIds") != null) {
			xml.append(" pushLicenceHolderIds=\"").append(Http.xml(String.join(";", ids(p.get("pushLicenceHolderIds"))))).append('"');
		}
		if (p.get("pushRegions") != null) {
			xml.append(" pushRegions=\"").append(Http.xml(p.get("pushRegions").replace(" ", "").replace(",", ";"))).append('"');
		}
		if (p.get("sex") != null) {
			xml.append(" sex=\"").append(Http.xml(p.get("sex"))).append('"');
		}
		return xml.append("/>").toString();
	}

	/** A coupon of the data (the list or the importable ones) by its code, or null. */
	synchronized Map<String, String> findCoupon(String code) {
		for (List<Map<String, String>> list : List.of(coupons, importable)) {
			for (Map<String, String> c : list) {
				if (code != null && code.equals(c.get("cpnCode"))) {
					return c;
				}
			}
		}
		return null;
	}

	/**
	 * Adds the coupon with that code to the token's list (ImportCoupon); gives its title, or null
	 * for an unknown token or code.
	 */
	synchronized String importCoupon(String token, String code) {
		Client client = token == null ? null : clients.get(token);
		Map<String, String> c = findCoupon(code);
		if (client == null || c == null) {
			return null;
		}
		if (!coupons.contains(c) && !client.imported.contains(c)) {
			client.imported.add(c);
		}
		client.deleted.remove(c.get("campaignId"));
		return c.get("title");
	}

	private String file(String name, String origin) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), "UTF-8").replace("{origin}", origin);
	}

	private static void sendXml(HttpExchange ex, String xml) throws IOException {
		Http.send(ex, 200, "text/xml", xml.startsWith("<?xml") ? xml : "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + xml);
	}

	private static Map<String, String> attributes(String xml) {
		Map<String, String> map = new LinkedHashMap<>();
		Matcher m = ATTRIBUTE.matcher(xml);
		while (m.find()) {
			map.put(m.group(1), m.group(2));
		}
		return map;
	}

	private static List<String> ids(String list) {
		List<String> ids = new ArrayList<>();
		if (list != null) {
			for (String id : list.split("[,;]")) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}

	/** The attributes of each element under the root of an XML data file, in order. */
	private static List<Map<String, String>> read(File file) throws IOException {
		List<Map<String, String>> list = new ArrayList<>();
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement()
					.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i) instanceof Element) {
					NamedNodeMap attributes = nodes.item(i).getAttributes();
					Map<String, String> map = new LinkedHashMap<>();
					for (int j = 0; j < attributes.getLength(); j++) {
						map.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
					}
					list.add(map);
				}
			}
		} catch (Exception e) {
			throw new IOException("cannot read " + file, e);
		}
		return list;
	}
}
