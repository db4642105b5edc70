/*
 * Stand-in for the app's two servers, which can't be had here: the REST account and places service
 * (Api, paths under v2.1/) and the recommendations backend (ApiGAE, paths under gae/). One small HTTP
 * server on loopback with in-memory data seeded from seed.json; every answer is computed from that
 * data and the request. Written from the app's callers and Parser.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
	public static class User {
		public String id, mail = "", password = "", name = "", surname = "", gender = "", avatar = "0", type = "us";
		public LocalDate birthdate = LocalDate.of(1970, 1, 1);
		public byte[] avatarImage;
		public final Set<String> follows = new LinkedHashSet<String>();
		public final List<Long> inbox = new ArrayList<Long>();
	}

	public static class Place {
		public String id, name, address, phone, url, category, tags;
		public double lat, lng;
		public JSONArray offers = new JSONArray();
	}

	public static class Recommendation {
		public String id, user, placeId, placeName, placeAddress, text, tags;
		public double lat, lng;
		public byte[] photo;
		public boolean rr;
	}

	public static class Question {
		public long id;
		public String text, asker;
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Place> places = new LinkedHashMap<String, Place>();
	/** Oldest first. */
	public final List<Recommendation> recommendations = new ArrayList<Recommendation>();
	public final Map<Long, Question> questions = new HashMap<Long, Question>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private int sequence = 100;
	private final HttpServer server;

	private static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static class Refused extends Exception {
		final int status;

		Refused(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	/** Starts a server on a free loopback port with freshly seeded data. */
	public static Backend start() throws IOException {
		return new Backend();
	}

	private Backend() throws IOException {
		seed();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void seed() throws IOException {
		try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
			JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			JSONArray a = data.getJSONArray("users");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				User u = new User();
				u.id = o.getString("id");
				u.mail = o.getString("mail");
				u.password = o.getString("password");
				u.name = o.getString("name");
				u.surname = o.getString("surname");
				u.birthdate = LocalDate.parse(o.getString("birthdate"));
				u.gender = o.getString("gender");
				users.put(u.id, u);
			}
			a = data.getJSONArray("places");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Place p = new Place();
				p.id = o.getString("id");
				p.name = o.getString("name");
				p.address = o.getString("address");
				p.lat = o.getDouble("lat");
				p.lng = o.getDouble("lng");
				p.phone = o.getString("phone");
				p.url = o.getString("url");
				p.category = o.getString("category_id");
				p.tags = o.getString("tags");
				p.offers = o.getJSONArray("offers");
				places.put(p.id, p);
			}
			a = data.getJSONArray("recommendations");
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				Place p = places.get(o.getString("place"));
				byte[] photo = o.has("photo") ? Base64.getDecoder().decode(o.getString("photo")) : null;
				add(o.getString("user"), p.id, p.name, p.address, p.lat, p.lng, o.getString("text"), o.getString("tags"), photo, false);
			}
			a = data.getJSONArray("follows");
			for (int i = 0; i < a.length(); i++)
				users.get(a.getJSONArray(i).getString(0)).follows.add(a.getJSONArray(i).getString(1));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private Recommendation add(String user, String placeId, String placeName, String placeAddress, double lat, double lng,
			String text, String tags, byte[] photo, boolean rr) {
		Recommendation r = new Recommendation();
		r.id = "r" + (++sequence);
		r.user = user;
		r.placeId = placeId;
		r.placeName = placeName;
		r.placeAddress = placeAddress;
		r.lat = lat;
		r.lng = lng;
		r.text = text;
		r.tags = tags;
		r.photo = photo;
		r.rr = rr;
		recommendations.add(r);
		return r;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Map<String, String> p = params(exchange);
			String path = exchange.getRequestURI().getPath();
			synchronized (this) {
				if (path.startsWith("/v2.1/"))
					reply = rest(path.substring(6), p);
				else if (path.startsWith("/gae/"))
					reply = gae(path.substring(5), p);
				else
					throw new Refused(404, "No existe " + path);
			}
		} catch (Refused e) {
			reply = new Reply(e.status, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException | JSONException e) {
			reply = new Reply(400, "text/plain; charset=utf-8", ("Petición no válida: " + e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = exchange.getRequestURI().getRawQuery();
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) // a repeated parameter keeps its first value, as most servers read it
				p.putIfAbsent(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	private static Reply json(Object o) {
		return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String need(Map<String, String> p, String key) throws Refused {
		String v = p.get(key);
		if (v == null || v.trim().length() == 0)
			throw new Refused(400, "Falta " + key);
		return v;
	}

	private User user(String id) throws Refused {
		User u = users.get(id);
		if (u == null)
			throw new Refused(404, "No existe el usuario " + id);
		return u;
	}

	/** Metres between two points on the earth. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double number(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? 0 : Double.parseDouble(v);
	}

	private static LocalDate date(String ymd) {
		String[] f = ymd.split("-");
		return LocalDate.of(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
	}

	// ---------------------------------------------------------------- REST: accounts and places

	private Reply rest(String con, Map<String, String> p) throws Refused, JSONException {
		if (con.equals("account/login"))
			return login(p);
		String id = tokens.get(p.get("token"));
		if (id == null)
			throw new Refused(401, "Sesión no válida");
		User me = user(id);
		if (con.equals("account/new-user")) {
			String mail = need(p, "mail");
			for (User u : users.values())
				if (u.mail.equalsIgnoreCase(mail))
					throw new Refused(409, "El correo " + mail + " ya está registrado");
			if (need(p, "password").length() < 6)
				throw new Refused(400, "La contraseña es demasiado corta");
			User u = new User();
			u.id = "u" + (++sequence);
			u.mail = mail;
			u.password = p.get("password");
			u.name = p.getOrDefault("name", "");
			u.surname = p.getOrDefault("surname", "");
			if (p.containsKey("birthdate"))
				u.birthdate = date(p.get("birthdate"));
			users.put(u.id, u);
			return json(new JSONObject().put("user_id", u.id));
		}
		if (con.equals("account/configure"))
			return configure(me, p);
		if (con.equals("people/me"))
			return json(account(me));
		if (con.equals("places/search")) {
			double lat = number(p, "lat"), lng = number(p, "lng");
			String query = p.getOrDefault("query", "").toLowerCase();
			List<Place> found = places.values().stream()
					.filter(pl -> (pl.name + " " + pl.address + " " + pl.tags).toLowerCase().contains(query))
					.sorted(Comparator.comparingDouble(pl -> distance(lat, lng, pl.lat, pl.lng))).collect(Collectors.toList());
			int offset = (int) number(p, "offset"), limit = p.containsKey("limit") ? (int) number(p, "limit") : 10;
			JSONArray list = new JSONArray();
			for (int i = offset; i < Math.min(found.size(), offset + limit); i++)
				list.put(place(found.get(i), lat, lng));
			return json(new JSONObject().put("places", list));
		}
		if (con.startsWith("places/place/")) {
			Place pl = places.get(con.substring("places/place/".length()));
			if (pl == null)
				throw new Refused(404, "No existe el lugar");
			double lat = number(p, "lat"), lng = number(p, "lng");
			JSONObject o = place(pl, lat, lng);
			Map<String, Long> authors = recommendations.stream().filter(r -> r.placeId.equals(pl.id))
					.collect(Collectors.groupingBy(r -> r.user, Collectors.counting()));
			o.put("visitors", authors.size()).put("visits", authors.values().stream().mapToLong(Long::longValue).sum())
					.put("leader_count", authors.values().stream().mapToLong(Long::longValue).max().orElse(0));
			JSONObject answer = new JSONObject().put("place", o);
			if ("true".equals(p.get("include_offers"))) {
				JSONArray offers = new JSONArray();
				for (int i = 0; i < pl.offers.length(); i++)
					offers.put(offer(pl.offers.getJSONObject(i), o));
				answer.put("offers", offers);
			}
			return json(answer);
		}
		if (con.equals("places/save")) {
			Place pl = new Place();
			pl.id = "p" + (++sequence);
			pl.name = need(p, "name");
			pl.lat = number(p, "lat");
			pl.lng = number(p, "lng");
			pl.address = p.getOrDefault("address", "");
			pl.url = p.getOrDefault("url", "");
			pl.phone = p.getOrDefault("phone", "");
			pl.tags = p.getOrDefault("description", "");
			pl.category = "0";
			places.put(pl.id, pl);
			return json(new JSONObject().put("place", new JSONObject().put("place_id", pl.id)));
		}
		throw new Refused(404, "No existe " + con);
	}

	private Reply login(Map<String, String> p) throws Refused, JSONException {
		String login = p.getOrDefault("login", ""), password = p.getOrDefault("password", "");
		User me = null;
		if (login.length() == 0 && password.length() == 0) {
			me = new User();
			me.id = "a" + (++sequence);
			me.name = "Anónimo";
			me.type = "an";
			users.put(me.id, me);
		} else {
			for (User u : users.values())
				if (u.mail.equalsIgnoreCase(login) && u.password.equals(password))
					me = u;
			if (me == null)
				throw new Refused(401, "Usuario o contraseña incorrectos");
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, me.id);
		return json(account(me).put("token", token));
	}

	private Reply configure(User me, Map<String, String> p) throws Refused, JSONException {
		if (p.containsKey("password") && p.get("password").length() < 6)
			throw new Refused(400, "La contraseña es demasiado corta");
		if (p.containsKey("mail")) {
			String mail = p.get("mail");
			if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				throw new Refused(400, "Correo no válido");
			for (User u : users.values())
				if (u != me && u.mail.equalsIgnoreCase(mail))
					throw new Refused(409, "El correo " + mail + " ya está registrado");
			me.mail = mail;
		}
		me.name = p.getOrDefault("name", me.name);
		me.surname = p.getOrDefault("surname", me.surname);
		me.gender = p.getOrDefault("gender", me.gender);
		me.password = p.getOrDefault("password", me.password);
		if (p.containsKey("birthdate"))
			me.birthdate = date(p.get("birthdate"));
		if (p.containsKey("avatar")) {
			me.avatarImage = Base64.getDecoder().decode(p.get("avatar").replaceAll("\\s", ""));
			me.avatar = me.id;
		}
		return json(new JSONObject());
	}

	private static JSONObject account(User u) throws JSONException {
		return new JSONObject().put("user_id", u.id).put("name", u.name).put("surname", u.surname).put("avatar", u.avatar)
				.put("user_type", u.type).put("birthdate", u.birthdate.toString()).put("gender", u.gender);
	}

	private JSONObject place(Place pl, double lat, double lng) throws JSONException {
		return new JSONObject().put("place_id", pl.id).put("name", pl.name).put("lat", pl.lat).put("lng", pl.lng)
				.put("address", pl.address).put("url", pl.url).put("tags", pl.tags).put("category_id", pl.category)
				.put("favorite", "F").put("phone", pl.phone)
				.put("distance", String.valueOf(Math.round(distance(lat, lng, pl.lat, pl.lng))))
				.put("offer_count", pl.offers.length()).put("bookable", "f");
	}

	private static JSONObject offer(JSONObject o, JSONObject place) throws JSONException {
		JSONObject provider = new JSONObject().put("banner_url", "").put("max_discount", 0).put("name", o.getString("provider"))
				.put("provider_id", o.getString("provider").toLowerCase().replace(' ', '-')).put("small_banner_url", "")
				.put("supports", new JSONArray()).put("terms", "");
		JSONObject offer = new JSONObject().put("offer_id", o.getString("offer_id")).put("name", o.getString("name"))
				.put("description", o.getString("description")).put("value", o.getString("value"))
				.put("start_date", o.getLong("start_date")).put("favorite", "f").put("category_id", o.getString("category_id"))
				.put("place", place).put("requires_booking", "f").put("provider", provider)
				.put("advertiser_name", o.getString("provider")).put("advertiser_banner_url", "").put("conditions", "");
		offer.put("end_date", o.getLong("end_date") == 0 ? "null" : String.valueOf(o.getLong("end_date")));
		for (String key : new String[] { "back_image", "background_color", "coupon_type", "redemption_code", "redemption_image",
				"redemption_text", "redemption_code_image", "front_image" })
			offer.put(key, "");
		return offer;
	}

	// ---------------------------------------------------------------- recommendations backend

	private Reply gae(String con, Map<String, String> p) throws Refused, JSONException {
		List<Recommendation> newest = new ArrayList<Recommendation>(recommendations);
		java.util.Collections.reverse(newest);
		int offset = (int) number(p, "offset");
		switch (con) {
		case "recommendations": {
			if (p.containsKey("query")) {
				String q = p.get("query").toLowerCase();
				newest.removeIf(r -> !(r.text + " " + r.tags + " " + r.placeName).toLowerCase().contains(q));
			}
			if ("true".equals(p.get("followers"))) {
				User me = users.get(p.get("user_request"));
				newest.removeIf(r -> me == null || !me.follows.contains(r.user));
			}
			if ("true".equals(p.get("geomodel"))) {
				double lat = number(p, "lat"), lng = number(p, "lng");
				newest.sort(Comparator.comparingDouble(r -> distance(lat, lng, r.lat, r.lng)));
			}
			return list(newest, offset);
		}
		case "recommendation":
			return json(new JSONObject().put("recommendation", recommendation(find(need(p, "id")))));
		case "images": {
			Recommendation r = find(need(p, "id"));
			if (r.photo == null)
				throw new Refused(404, "Sin foto");
			return new Reply(200, "image/jpeg", r.photo);
		}
		case "addrecommendation": {
			String username = need(p, "user_username");
			if (!users.containsKey(username)) {
				User u = new User();
				u.id = username;
				users.put(u.id, u);
			}
			byte[] photo = p.containsKey("media") ? Base64.getDecoder().decode(p.get("media").replaceAll("\\s", "")) : null;
			add(username, need(p, "place_id"), p.getOrDefault("place_name", ""), p.getOrDefault("place_address", ""),
					number(p, "place_lat"), number(p, "place_lng"), need(p, "detail"), need(p, "tags"), photo, false);
			return json(new JSONObject());
		}
		case "rrecommend": {
			Recommendation r = find(need(p, "id"));
			String by = user(need(p, "user_rr")).id;
			boolean done = recommendations.stream().anyMatch(o -> o.rr && o.user.equals(by) && o.text.equals(r.text) && o.placeId.equals(r.placeId));
			if (!done)
				add(by, r.placeId, r.placeName, r.placeAddress, r.lat, r.lng, r.text, r.tags, r.photo, true);
			return json(new JSONObject());
		}
		case "getuserrecommendations":
		case "getplacerecommendations": {
			String id = need(p, "id");
			boolean byUser = con.equals("getuserrecommendations");
			newest.removeIf(r -> !id.equals(byUser ? r.user : r.placeId));
			return list(newest, offset);
		}
		case "createuser": {
			User u = users.get(need(p, "username"));
			if (u == null) {
				u = new User();
				u.id = p.get("username");
				users.put(u.id, u);
			}
			u.name = p.getOrDefault("name", u.name);
			u.surname = p.getOrDefault("surname", u.surname);
			u.avatar = p.getOrDefault("avatar_url", u.avatar);
			return json(new JSONObject());
		}
		case "getuser": {
			User u = user(need(p, "follower"));
			User viewer = users.get(p.get("username"));
			newest.removeIf(r -> !r.user.equals(u.id));
			JSONObject o = new JSONObject().put("is_follower", viewer != null && viewer.follows.contains(u.id))
					.put("recommends_count", newest.size()).put("user", gaeUser(u));
			if (newest.size() > 0)
				o.put("recommends", recommendation(newest.get(0)));
			return json(new JSONObject().put("follower", o));
		}
		case "follow": {
			User me = user(need(p, "username"));
			String other = user(need(p, "user_id")).id;
			if (other.equals(me.id))
				throw new Refused(400, "No puedes seguirte a ti mismo");
			if ("true".equals(p.get("follow")))
				me.follows.add(other);
			else
				me.follows.remove(other);
			return json(new JSONObject());
		}
		case "getfollowers": {
			JSONArray a = new JSONArray();
			for (String id : user(need(p, "username")).follows)
				a.put(gaeUser(users.get(id)));
			return json(new JSONObject().put("followers", a));
		}
		case "getexperts": {
			JSONArray a = new JSONArray();
			for (User u : experts())
				a.put(gaeUser(u));
			return json(new JSONObject().put("experts", a));
		}
		case "getranking": {
			JSONArray guru = new JSONArray(), expert = new JSONArray();
			for (User u : experts())
				(guru.length() < 3 ? guru : expert).put(new JSONObject().put("value", count(u.id)).put("user", gaeUser(u)));
			return json(new JSONObject().put("ranking", new JSONObject().put("guru_list", guru).put("expert_list", expert)));
		}
		case "doquestion": {
			Question q = new Question();
			q.id = ++sequence;
			q.text = need(p, "question");
			q.asker = user(need(p, "username")).id;
			questions.put(q.id, q);
			for (User u : experts())
				if (!u.id.equals(q.asker))
					u.inbox.add(q.id);
			return json(new JSONObject());
		}
		case "getquestions": {
			JSONArray a = new JSONArray();
			for (long id : user(need(p, "username")).inbox) {
				Question q = questions.get(id);
				a.put(new JSONObject().put("id", q.id).put("question", q.text).put("user", gaeUser(users.get(q.asker))));
			}
			return json(new JSONObject().put("questions", a));
		}
		case "getquestionscount":
			return json(new JSONObject().put("count", user(need(p, "username")).inbox.size()));
		case "deletefrom":
			if (!user(need(p, "username")).inbox.remove(Long.valueOf(need(p, "id"))))
				throw new Refused(404, "No tienes esa pregunta");
			return json(new JSONObject());
		default:
			throw new Refused(404, "No existe " + con);
		}
	}

	private Recommendation find(String id) throws Refused {
		for (Recommendation r : recommendations)
			if (r.id.equals(id))
				return r;
		throw new Refused(404, "No existe la recomendación " + id);
	}

	private long count(String user) {
		return recommendations.stream().filter(r -> !r.rr && r.user.equals(user)).count();
	}

	/** Users with recommendations of their own, most first. */
	private List<User> experts() {
		return users.values().stream().filter(u -> count(u.id) > 0)
				.sorted(Comparator.comparingLong((User u) -> -count(u.id))).collect(Collectors.toList());
	}

	private static JSONObject gaeUser(User u) throws JSONException {
		return new JSONObject().put("user_id", u.id).put("name", u.name).put("surname", u.surname).put("avatar_url", u.avatar);
	}

	private JSONObject recommendation(Recommendation r) throws JSONException {
		JSONObject place = new JSONObject().put("id", r.placeId).put("name", r.placeName).put("address", r.placeAddress)
				.put("lat", r.lat).put("lng", r.lng);
		return new JSONObject().put("recommendation_id", r.id).put("name", r.text).put("tags", r.tags)
				.put("image_url", r.photo != null).put("rerecommendation", r.rr).put("place", place)
				.put("user", gaeUser(users.get(r.user)));
	}

	private Reply list(List<Recommendation> found, int offset) throws JSONException {
		JSONArray page = new JSONArray();
		for (int i = offset; i < Math.min(found.size(), offset + 10); i++)
			page.put(recommendation(found.get(i)));
		return json(new JSONObject().put("recommendations",
				new JSONObject().put("recommendations_count", found.size()).put("recommendations_list", page)));
	}
}
