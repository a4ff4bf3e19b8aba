// Stand-in for the discount API server (ServiceURLs.HOST_URL, "/index/f?fn=<name>"), for its image host and for the
// reverse-geocoding service that com.syledex.core.android.lang.GeoService asks; test scope, on this machine only.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The discount API: cities, business areas (type 1 circle, 2 mall), brands, shops and coupons come from the data file
 * (coupon start/end are day offsets from today); users, favorites, follows and praise live in memory. Lists are paged
 * by 8. Settings: system properties {@code api.port} (18765) and {@code api.data} (stubs/server/data.json).
 */
public class ApiServer implements HttpHandler {
	public static final int DEFAULT_PORT = 18765;
	public static final String DEFAULT_DATA = "stubs/server/data.json";
	/**
	 * handle matches requests against this exact path and getGeocodeUrl builds its URL from it, so
	 * the two cannot drift apart.
	 */
	public static final String GEOCODE_PATH = "/maps/api/geocode/xml";
	private static final int PAGE_SIZE = 8;
	/** A position farther than this from every city of the data lies in no city. */
	private static final double NEAR_KM = 100;
	/**
	 * Built once when the class loads; every /img/ request gets these same bytes, whatever file
	 * name the URL asks for.
	 */
	private static final byte[] PLACEHOLDER = png(64, 64, 0xD0D4DA);

	private final HttpServer server;
	/**
	 * Kept after loading because config, about, share and notices are read from it on each call,
	 * and praise changes coupon objects inside it.
	 */
	private final JSONObject data;
	/**
	 * Each maps an entry's "id" to the entry, in file order; the maps hold the same objects that
	 * sit inside data, so a change through one shows in both.
	 */
	private final Map<Integer, JSONObject> cities, areas, brands, shops, coupons;
	/**
	 * Only grows: the user at position i has id i+1, which user and optUser rely on to find a user
	 * by index.
	 */
	private final List<User> users = new ArrayList<User>();

	/**
	 * The sets keep insertion order so newestFirst can list the most recently added ids first;
	 * adding an id already present leaves its place unchanged.
	 */
	private static class User {
		int id;
		String key, token, nickname, sinaId, qqId;
		Integer cityId;
		long loginTime;
		final LinkedHashSet<Integer> favorites = new LinkedHashSet<Integer>(), brands = new LinkedHashSet<Integer>(),
				areas = new LinkedHashSet<Integer>();
	}

	/** Answered as {"status": status, "exception": code}; status 200 for the codes the app counts as success. */
	private static class ApiException extends RuntimeException {
		/**
		 * Goes into the body's "status"; the HTTP status of an API reply is 200 either way.
		 */
		final int status;

		ApiException(String code, int status) {
			super(code);
			this.status = status;
		}
	}

	public static ApiServer start() throws Exception {
		// Integer.getInteger falls back to 18765 when api.port is absent or not a number; a
		// relative api.data path resolves against the working directory.
		return start(Integer.getInteger("api.port", DEFAULT_PORT), new File(System.getProperty("api.data", DEFAULT_DATA)));
	}

	public static ApiServer start(int port, File dataFile) throws Exception {
		// Port 0 lets the system pick a free port, which getPort then reports.
		ApiServer api = new ApiServer(port, dataFile);
		api.server.start();
		return api;
	}

	private ApiServer(int port, File dataFile) throws Exception {
		// All five lists must be in the data file: index fails on a missing one, so a broken file
		// stops construction before the socket is opened.
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		cities = index("cities");
		areas = index("areas");
		brands = index("brands");
		shops = index("shops");
		coupons = index("coupons");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// One context for every path; handle tells the paths apart itself.
		server.createContext("/", this);
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The value for ServiceURLs.HOST_URL (the manifest's HOST_URL at the default port). */
	public String getHostUrl() {
		// Callers append the function name, e.g. getHostUrl() + "get_city_list" asks for
		// /index/f?fn=get_city_list.
		return "http://127.0.0.1:" + getPort() + "/index/f?fn=";
	}

	/** The value for GeoService.setGetServiceUrl. */
	public String getGeocodeUrl() {
		// The %s takes "lat,lng", which geocode splits on the comma.
		return "http://127.0.0.1:" + getPort() + GEOCODE_PATH + "?latlng=%s&sensor=true&language=zh-CN";
	}

	public static void main(String[] args) throws Exception {
		System.out.println("API stand-in at " + start().getHostUrl());
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			// Parameters are parsed before any path check, so a malformed query or body answers
			// 400 on every path, images included.
			Map<String, String> p = params(ex);
			if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", PLACEHOLDER);
			} else if (path.equals(GEOCODE_PATH)) {
				// A missing latlng makes geocode fail, which the outer catch answers with 400.
				send(ex, 200, "text/xml; charset=UTF-8", geocode(p.get("latlng")).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/index/f")) {
				JSONObject reply;
				try {
					// A missing fn becomes the text "null", which matches no case and ends as
					// param_exception.
					reply = call(String.valueOf(p.get("fn")), p);
				} catch (ApiException e) {
					reply = obj("status", e.status, "exception", e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					// Any other failure, such as an unparsable number, is logged and reported as
					// param_exception with status 500.
					reply = obj("status", 500, "exception", "param_exception");
				}
				// API replies always go out as HTTP 200; the app reads success or failure from the
				// body's status.
				send(ex, 200, "application/json; charset=UTF-8", ascii(reply.toString()).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", path.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			// Reached by failures outside the API call, such as bad parameters, an unknown charset
			// or an unusable latlng.
			send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject call(String fn, Map<String, String> p) throws Exception {
		switch (fn) {
		// reg logs a device in by its key: the first call creates the user and token, later calls
		// with the same key return that user and token and only refresh loginTime.
		case "reg": {
			String key = p.get("key");
			if (isEmpty(key)) {
				throw error("reg_exception");
			}
			User u = users.stream().filter(x -> key.equals(x.key)).findFirst().orElse(null);
			if (u == null) {
				u = new User();
				// Ids count from 1 in order of registration, matching the list position user()
				// reads.
				u.id = users.size() + 1;
				u.key = key;
				// 32 hex digits; later calls compare it with access_token or at.
				u.token = UUID.randomUUID().toString().replace("-", "");
				users.add(u);
			}
			u.loginTime = System.currentTimeMillis() / 1000;
			return record(userJson(u));
		}
		case "user_upgrade":
		case "switch_account": {
			User u = user(p, "uid");
			// Only these two calls check the token; the others take the uid they are given.
			if (!u.token.equals(p.get("access_token"))) {
				throw error("user_invalid_exception");
			}
			// type 2 means Sina Weibo; any other value means QQ.
			boolean sina = "2".equals(p.get("type"));
			String snsId = p.get(sina ? "sina_id" : "qq_openid");
			if (isEmpty(snsId)) {
				throw error("param_exception");
			}
			User owner = users.stream().filter(x -> snsId.equals(sina ? x.sinaId : x.qqId)).findFirst().orElse(null);
			// Example: user 1 upgrades with sina_id X, binding X to user 1; user 2 then gets
			// upgrade_exception for X, while switch_account with X answers user 1's record and
			// token.
			if (owner != null && owner != u && fn.equals("user_upgrade")) {
				throw error("upgrade_exception");
			}
			// Switching to an account nobody has bound yet binds it to this user, as an upgrade does.
			u = owner != null ? owner : u;
			if (sina) {
				u.sinaId = snsId;
			} else {
				u.qqId = snsId;
			}
			String nickname = p.get(sina ? "sina_nickname" : "qq_nickname");
			// An absent or empty nickname keeps the one stored before.
			u.nickname = isEmpty(nickname) ? u.nickname : nickname;
			return record(userJson(u));
		}
		case "get_sys_conf": {
			JSONObject config = data.getJSONObject("config");
			List<JSONObject> list = new ArrayList<JSONObject>();
			// Keys come in the order the JSONObject iterates them, which need not be the file's
			// order.
			for (String key : keys(config)) {
				list.add(obj("key", key, "value", config.getString(key)));
			}
			return obj("status", 200, "recordset", new JSONArray(list));
		}
		case "about_shengsheng":
			return record(data.getJSONObject("about"));
		case "get_share_content":
			return record(obj("message", data.getString("share")));
		case "get_city_list":
			// Only cities marked open are listed; lat and lng go out as strings.
			return obj("status", 200, "recordset", new JSONArray(cities.values().stream().filter(c -> c.optBoolean("open"))
					.map(c -> obj("id", c.opt("id"), "name", c.opt("name"), "pname", c.opt("pname"), "latitude",
							c.optString("lat"), "longitude", c.optString("lng")))
					.collect(Collectors.toList())));
		case "get_current_city": {
			// A missing lat or lon fails parsing and ends as param_exception.
			JSONObject c = nearest(Double.parseDouble(p.get("lat")), Double.parseDouble(p.get("lon")));
			if (c == null) {
				// Status codes: "01" a city that is open, "02" one that is not, "03" no city
				// within NEAR_KM.
				return record(obj("status", "03"));
			}
			boolean open = c.optBoolean("open");
			User u = optUser(p.get("uid"));
			// Only an open city is stored, and only for a registered user; unknown or absent uids
			// still get an answer.
			if (open && u != null) {
				u.cityId = c.optInt("id");
			}
			return record(obj("id", c.opt("id"), "city_name", c.opt("name"), "p_city_name", c.opt("pname"), "status",
					open ? "01" : "02"));
		}
		case "change_city": {
			User u = user(p, "uid");
			JSONObject c = cities.get(num(p, "city_id"));
			// An absent or unknown city_id, which num reads as 0 when absent, and a closed city
			// both fail.
			if (c == null || !c.optBoolean("open")) {
				throw error("change_city_exception");
			}
			u.cityId = c.optInt("id");
			return ok();
		}
		case "get_hot_brand": {
			List<JSONObject> list = new ArrayList<JSONObject>(brands.values());
			// Highest fans first; List.sort is stable, so ties keep file order, and at most nine
			// are sent.
			list.sort(Comparator.comparingInt((JSONObject b) -> fans(b)).reversed());
			return obj("status", 200, "recordset", new JSONArray(list.subList(0, Math.min(9, list.size())).stream()
					.map(b -> brandJson(b, null)).collect(Collectors.toList())));
		}
		case "update_recommend_brand_notice": {
			User u = user(p, "uid");
			JSONObject c = cities.get(num(p, "city_id"));
			// The city changes only when it exists and is open; the brands are stored either way.
			if (c != null && c.optBoolean("open")) {
				u.cityId = c.optInt("id");
			}
			// A missing brand_ids becomes "null", which isEmpty treats as empty, so nothing is
			// added; unknown ids are skipped and a non-number fails with param_exception.
			for (String id : String.valueOf(p.get("brand_ids")).split(",")) {
				if (!isEmpty(id.trim()) && brands.containsKey(toInt(id.trim()))) {
					u.brands.add(toInt(id.trim()));
				}
			}
			return ok();
		}
		case "get_discount_list": {
			int city = num(p, "city_id");
			User u = optUser(p.get("uid"));
			// A coupon belongs to the city of its first shop; order=rate sorts by praise count,
			// anything else by start day.
			return page(couponList(c -> cityOf(c) == city, "rate".equals(p.get("order")), u), p);
		}
		case "get_discount_detail":
			return record(couponJson(coupon(p), optUser(p.get("uid"))));
		case "collect_discount": {
			User u = user(p, "uid");
			// Collecting twice answers discount_is_collect with status 200, which the app takes as
			// success.
			if (!u.favorites.add(coupon(p).optInt("id"))) {
				throw new ApiException("discount_is_collect", 200);
			}
			return ok();
		}
		case "cancel_collect_discount": {
			User u = user(p, "uid");
			if (!u.favorites.remove(coupon(p).optInt("id"))) {
				throw error("nodata_exception");
			}
			return ok();
		}
		case "get_my_discount": {
			// These per-user lists take the user from "id", not "uid", and show the latest
			// collected first.
			User u = user(p, "id");
			return page(newestFirst(u.favorites).stream().map(id -> couponJson(coupons.get(id), u))
					.collect(Collectors.toList()), p);
		}
		case "praise_to_a_discount": {
			JSONObject c = coupon(p);
			// The count lives in the coupon object held in data, so it lasts until the server
			// stops, is not tied to any user, and moves the coupon up in rate-ordered lists.
			c.put("rate", c.optInt("rate") + 1);
			return record(obj("id", c.opt("id"), "rate", c.opt("rate")));
		}
		case "get_my_discount_for_brand": {
			User u = user(p, "id");
			// Coupons of followed brands, limited to the user's city when one is set.
			return page(couponList(c -> u.brands.contains(c.optInt("brand")) && inCity(cityOf(c), u), false, u), p);
		}
		case "get_push_list": {
			User u = user(p, "id");
			int city = num(p, "city_id");
			List<JSONObject> list = new ArrayList<JSONObject>();
			// Coupons come newest first and only the first three become notices, with type 1.
			for (JSONObject c : couponList(c -> u.brands.contains(c.optInt("brand")) && cityOf(c) == city, false, u)) {
				if (list.size() < 3) {
					list.add(obj("id", c.opt("id"), "title", c.opt("brand_name"), "content", c.opt("title"), "type", 1));
				}
			}
			// Without coupons of followed brands there, the city's general notices of the data (they open the main screen).
			if (list.isEmpty()) {
				// The notices list is indexed anew on each call and must exist in the data file
				// when this branch runs.
				index("notices").values().stream().filter(n -> n.optInt("city") == city).forEach(list::add);
			}
			if (list.isEmpty()) {
				throw error("no_push_data");
			}
			return obj("status", 200, "recordset", new JSONArray(list));
		}
		case "get_brand_list": {
			// sex 0 asks for all brands and a brand with sex 0 suits either; e.g. sex=1 lists
			// brands with sex 0 or 1 that have a shop in the city.
			int city = num(p, "city_id"), sex = num(p, "sex");
			User u = optUser(p.get("uid"));
			return page(brands.values().stream()
					.filter(b -> (sex == 0 || b.optInt("sex") == 0 || b.optInt("sex") == sex)
							&& shopsOf(b).stream().anyMatch(s -> areaCity(s) == city))
					.map(b -> brandJson(b, u)).collect(Collectors.toList()), p);
		}
		case "get_brand_detail": {
			JSONObject b = brands.get(num(p, "id"));
			if (b == null) {
				throw error("nodata_exception");
			}
			User u = optUser(p.get("uid"));
			int id = b.optInt("id");
			JSONArray areaList = new JSONArray();
			// Distinct areas in the order of the brand's shops, limited to the user's city when
			// one is set.
			for (int areaId : shopsOf(b).stream().filter(s -> inCity(areaCity(s), u)).map(s -> s.optInt("area"))
					.collect(Collectors.toCollection(LinkedHashSet::new))) {
				areaList.put(obj("id", areaId, "ba_id", areaId, "name", areas.get(areaId).opt("name"), "is_notice",
						u != null && u.areas.contains(areaId) ? 1 : 0));
			}
			// JSONObject.put with a null value removes the key, so a brand with no images gets no
			// imgs field.
			return record(brandJson(b, u).put("content", b.opt("intro")).put("imgs", imgs("brand" + id, b.optInt("imgs")))
					.put("discount_list", new JSONArray(couponList(c -> c.optInt("brand") == id && inCity(cityOf(c), u), false, u)))
					.put("area_list", areaList));
		}
		case "get_market_list": {
			int city = num(p, "city_id");
			User u = optUser(p.get("uid"));
			return page(areas.values().stream().filter(a -> a.optInt("type") == 2 && a.optInt("city") == city)
					.map(a -> marketJson(a, u)).collect(Collectors.toList()), p);
		}
		case "get_market_detail": {
			JSONObject a = areas.get(num(p, "id"));
			if (a == null || a.optInt("type") != 2) {
				throw error("nodata_exception");
			}
			// Only the mall id is sent; the user comes from the access token ("at") every request carries.
			User u = users.stream().filter(x -> x.token.equals(p.get("at"))).findFirst().orElse(null);
			int id = a.optInt("id");
			return record(marketJson(a, u).put("content", a.opt("intro")).put("imgs", imgs("mall" + id, a.optInt("imgs")))
					.put("discount_list", new JSONArray(couponList(c -> shopIds(c).stream()
							.anyMatch(s -> shops.get(s).optInt("area") == id), false, u))));
		}
		case "get_branch_shop": {
			// area_id 0 or absent lists the brand's shops in every area.
			int brand = num(p, "b_id"), area = num(p, "area_id");
			return page(shops.values().stream()
					.filter(s -> s.optInt("brand") == brand && (area == 0 || s.optInt("area") == area))
					.map(s -> obj("id", s.opt("id"), "brand_id", brand, "area_id", s.opt("area"), "shop_name", s.opt("name"),
							"address", s.opt("address"), "tel", s.opt("tel"), "latitude", s.optString("lat"), "longitude",
							s.optString("lng")))
					.collect(Collectors.toList()), p);
		}
		case "get_my_collection": {
			User u = user(p, "id");
			return page(newestFirst(u.brands).stream().map(id -> brandJson(brands.get(id), u)).collect(Collectors.toList()), p);
		}
		case "get_user_notice": {
			User u = user(p, "id");
			int type = num(p, "type");
			// type 0 returns followed brand ids; 1 or 2 returns followed business circles or
			// malls; only ids are sent.
			List<Integer> ids = type == 0 ? new ArrayList<Integer>(u.brands)
					: u.areas.stream().filter(a -> areas.get(a).optInt("type") == type).collect(Collectors.toList());
			return obj("status", 200, "recordset", new JSONArray(ids));
		}
		case "update_brand_to_my_notice": {
			User u = user(p, "id");
			JSONObject b = brands.get(num(p, "b_id"));
			if (b == null) {
				throw error("nodata_exception");
			}
			// Any is_fav but "1" unfollows, and repeating either is accepted silently, unlike
			// update_to_my_notice.
			if ("1".equals(p.get("is_fav"))) {
				u.brands.add(b.optInt("id"));
			} else {
				u.brands.remove(b.optInt("id"));
			}
			return ok();
		}
		case "update_to_my_notice": {
			User u = user(p, "id");
			int areaId = num(p, "ba_id");
			// Any existing area id passes, circle or mall.
			if (!areas.containsKey(areaId)) {
				throw error("ba_is_no_exist_exception");
			}
			// Following an area already followed, or unfollowing one that is not, answers its own
			// code with status 200.
			if ("1".equals(p.get("is_fav")) ? !u.areas.add(areaId) : !u.areas.remove(areaId)) {
				throw new ApiException("1".equals(p.get("is_fav")) ? "my_business_area_is_notice"
						: "my_business_area_is_no_notice", 200);
			}
			return ok();
		}
		default:
			throw error("param_exception");
		}
	}

	// ---- JSON records ----

	private JSONObject userJson(User u) {
		// User 3 gets anonymity_id "880003", and the anonymity name puts a fixed prefix before
		// that number.
		String anonymityId = String.valueOf(880000 + u.id);
		// Times are in epoch seconds; a token expires 30 days (2,592,000 s) after the last login.
		return obj("id", u.id, "anonymity_id", anonymityId, "anonymity_name", "用户" + anonymityId, "access_token", u.token,
				"expire_time", u.loginTime + 30L * 86400, "last_logintime", u.loginTime, "nickname", u.nickname, "sina_id",
				u.sinaId, "qq_id", u.qqId);
	}

	private JSONObject couponJson(JSONObject c, User u) {
		int id = c.optInt("id");
		JSONObject b = brands.get(c.optInt("brand"));
		List<Integer> ids = shopIds(c);
		// The first listed shop decides shop_name, which is its area's name; a coupon with no
		// shops fails here.
		JSONObject first = shops.get(ids.get(0));
		// start and end are day offsets: with start -2 and end 5, the offer runs from local
		// midnight two days ago to 23:59:59 five days ahead.
		long start = day(c.optInt("start"));
		JSONObject json = obj("id", id, "brand_id", b.opt("id"), "brand_name", b.opt("name"), "small_logo",
				img("logo" + b.opt("id")), "title", c.opt("title"), "content", c.opt("content"), "discounting",
				c.opt("discount"), "rate", c.opt("rate"), "shop_name", areas.get(first.optInt("area")).opt("name"),
				"start_promotion_time", start, "end_promotion_time", day(c.optInt("end")) + 86399, "create_time", start,
				"imgs", imgs("coupon" + id, c.optInt("imgs")), "is_collect", u != null && u.favorites.contains(id) ? 1 : 0);
		// One shop: its address and position sit in the record itself; several: a count text and a
		// list of all of them.
		if (ids.size() == 1) {
			return put(put(put(put(json, "address", first.opt("address")), "tel", first.opt("tel")), "latitude",
					first.optString("lat")), "longitude", first.optString("lng"));
		}
		JSONArray partners = new JSONArray();
		for (int shopId : ids) {
			JSONObject s = shops.get(shopId);
			// Each entry puts the shop's own name under "area".
			partners.put(obj("area", s.opt("name"), "address", s.opt("address"), "tel", s.opt("tel"), "latitude",
					s.optString("lat"), "longitude", s.optString("lng")));
		}
		return put(put(json, "discount_shop", ids.size() + "家门店通用"), "discount_shop_list", partners);
	}

	private JSONObject brandJson(JSONObject b, User u) {
		return obj("id", b.opt("id"), "brand_name", b.opt("name"), "small_logo", img("logo" + b.opt("id")), "sex_type",
				b.opt("sex"), "hot", fans(b), "is_notice", u != null && u.brands.contains(b.optInt("id")) ? 1 : 0);
	}

	/** A mall is a business area: its id is also its ba_id. */
	private JSONObject marketJson(JSONObject a, User u) {
		int id = a.optInt("id");
		// Rank adds the users following the mall now to the rank in the data.
		return obj("id", id, "ba_id", id, "area_name", a.opt("name"), "small_logo", img("mall" + id), "rank",
				a.optInt("rank") + users.stream().filter(x -> x.areas.contains(id)).count(), "is_notice",
				u != null && u.areas.contains(id) ? 1 : 0);
	}

	/** Fans: the data's count plus the users following the brand now. */
	private int fans(JSONObject b) {
		return b.optInt("fans") + (int) users.stream().filter(u -> u.brands.contains(b.optInt("id"))).count();
	}

	private String img(String name) {
		// Uses the bound port, so the URLs work even when port 0 was asked for.
		return "http://127.0.0.1:" + getPort() + "/img/" + name + ".png";
	}

	/** "url1|url2|..." as the handlers split it, null (key left out) for none. */
	private String imgs(String prefix, int count) {
		// Example: prefix "coupon5" with count 2 gives
		// .../img/coupon5_1.png|.../img/coupon5_2.png; count 0 gives null.
		List<String> urls = new ArrayList<String>();
		for (int i = 1; i <= count; i++) {
			urls.add(img(prefix + "_" + i));
		}
		return urls.isEmpty() ? null : String.join("|", urls);
	}

	// ---- data queries ----

	/** Coupons passing the filter as JSON for the user, newest (latest start) first or by strength (rate). */
	private List<JSONObject> couponList(Predicate<JSONObject> filter, boolean byRate, User u) {
		// Later start first; among equal starts the higher id comes first, since reversed() flips
		// both keys.
		Comparator<JSONObject> newest = Comparator.comparingInt((JSONObject c) -> c.optInt("start"))
				.thenComparingInt(c -> c.optInt("id")).reversed();
		// With byRate, higher rate comes first and the newest order only breaks ties.
		return coupons.values().stream().filter(filter)
				.sorted(byRate ? Comparator.comparingInt((JSONObject c) -> c.optInt("rate")).reversed().thenComparing(newest)
						: newest)
				.map(c -> couponJson(c, u)).collect(Collectors.toList());
	}

	private JSONObject coupon(Map<String, String> p) {
		JSONObject c = coupons.get(num(p, "id"));
		if (c == null) {
			throw error("nodata_exception");
		}
		return c;
	}

	private List<Integer> shopIds(JSONObject c) {
		List<Integer> ids = new ArrayList<Integer>();
		// A coupon must have a shops array; ids keep the array's order.
		for (int i = 0; i < c.optJSONArray("shops").length(); i++) {
			ids.add(c.optJSONArray("shops").optInt(i));
		}
		return ids;
	}

	private List<JSONObject> shopsOf(JSONObject b) {
		return shops.values().stream().filter(s -> s.optInt("brand") == b.optInt("id")).collect(Collectors.toList());
	}

	private int areaCity(JSONObject shop) {
		return areas.get(shop.optInt("area")).optInt("city");
	}

	private int cityOf(JSONObject coupon) {
		// A coupon's city is that of its first shop's area, so the other shops do not count for
		// city filters.
		return areaCity(shops.get(shopIds(coupon).get(0)));
	}

	/** A user with a city sees that city's coupons and areas; one without sees all. */
	private static boolean inCity(int city, User u) {
		// With no user or no city chosen, every city passes.
		return u == null || u.cityId == null || u.cityId == city;
	}

	private static <T> List<T> newestFirst(LinkedHashSet<T> added) {
		List<T> list = new ArrayList<T>(added);
		Collections.reverse(list);
		return list;
	}

	private JSONObject nearest(double lat, double lng) {
		JSONObject best = null;
		// Starting at NEAR_KM means a city farther than 100 km never matches; <= lets a later city
		// win a tie.
		double bestKm = NEAR_KM;
		for (JSONObject c : cities.values()) {
			double dLat = Math.toRadians(c.optDouble("lat") - lat), dLng = Math.toRadians(c.optDouble("lng") - lng);
			double a = Math.pow(Math.sin(dLat / 2), 2)
					+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(c.optDouble("lat"))) * Math.pow(Math.sin(dLng / 2), 2);
			// Haversine distance with 12742 km, twice the Earth's mean radius; e.g. one degree of
			// latitude apart gives about 111 km, already out of range.
			double km = 12742 * Math.asin(Math.sqrt(a));
			if (km <= bestKm) {
				best = c;
				bestKm = km;
			}
		}
		return best;
	}

	/** Google-style reverse-geocoding XML naming the nearest city of the data as the locality. */
	private String geocode(String latlng) {
		// latlng is "lat,lng"; a value without a comma or with a non-number fails and handle
		// answers 400.
		String[] ll = latlng.split(",");
		JSONObject c = nearest(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
		if (c == null) {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>\n <status>ZERO_RESULTS</status>\n</GeocodeResponse>\n";
		}
		// %1$s, the city name, fills the formatted address and both name fields; lat and lng are
		// the data's strings unchanged.
		return String.format("""
				<?xml version="1.0" encoding="UTF-8"?>
				<GeocodeResponse>
				 <status>OK</status>
				 <result>
				  <type>locality</type>
				  <type>political</type>
				  <formatted_address>中国%1$s</formatted_address>
				  <address_component>
				   <long_name>%1$s</long_name>
				   <short_name>%1$s</short_name>
				   <type>locality</type>
				   <type>political</type>
				  </address_component>
				  <address_component>
				   <long_name>中国</long_name>
				   <short_name>CN</short_name>
				   <type>country</type>
				   <type>political</type>
				  </address_component>
				  <geometry>
				   <location>
				    <lat>%2$s</lat>
				    <lng>%3$s</lng>
				   </location>
				  </geometry>
				 </result>
				</GeocodeResponse>
				""", c.optString("name"), c.optString("lat"), c.optString("lng"));
	}

	// ---- users and parameters ----

	/** The user the parameter names: param_uid_is_null when absent or 0, user_invalid_exception when unknown. */
	private User user(Map<String, String> p, String key) {
		int id = num(p, key);
		if (id == 0) {
			throw error("param_uid_is_null");
		}
		// Ids above the number of users, and negative ones, are unknown; a non-number already
		// failed in num with param_exception.
		if (id < 0 || id > users.size()) {
			throw error("user_invalid_exception");
		}
		return users.get(id - 1);
	}

	/** The user with that id, or null (lists also answer users who have not registered). */
	private User optUser(String id) {
		// Unlike user, an absent, zero or unknown id gives null, but a non-numeric one still
		// throws param_exception.
		int i = isEmpty(id) ? 0 : toInt(id);
		return i > 0 && i <= users.size() ? users.get(i - 1) : null;
	}

	private static int num(Map<String, String> p, String key) {
		return isEmpty(p.get(key)) ? 0 : toInt(p.get(key));
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw error("param_exception");
		}
	}

	private static boolean isEmpty(String value) {
		// The literal text "null" also counts as empty, so uid=null reads as no user.
		return value == null || value.isEmpty() || value.equals("null");
	}

	private static ApiException error(String code) {
		return new ApiException(code, 500);
	}

	/** Query string and form body, decoded (the body in the charset its Content-Type names, else UTF-8). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, p);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		// The charset name runs from "charset=" to the next ";"; an unknown name throws and the
		// request gets 400.
		Charset charset = type != null && type.contains("charset=")
				? Charset.forName(type.substring(type.indexOf("charset=") + 8).split(";")[0].trim())
				: StandardCharsets.UTF_8;
		// Read as ISO-8859-1, one char per byte, so percent escapes decode in the named charset;
		// body values replace query values of the same key.
		decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset, p);
		return p;
	}

	private static void decode(String form, Charset charset, Map<String, String> p) {
		if (form != null) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				// Empty pieces, as between "&&", are skipped; a name without "=" gets the value
				// "".
				if (!pair.isEmpty()) {
					p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
							eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
				}
			}
		}
	}

	// ---- replies ----

	private static JSONObject ok() {
		return obj("status", 200);
	}

	private static JSONObject record(JSONObject record) {
		return obj("status", 200, "record", record);
	}

	/** One page (the "page" parameter, from 1) of 8 with its paging node. */
	private static JSONObject page(List<JSONObject> items, Map<String, String> p) {
		// A page below 1 becomes 1; e.g. 20 items: page 3 gives items 17 to 20 and pages 3, and
		// page 5 gives an empty recordset with the same paging.
		int page = Math.max(1, num(p, "page")), from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
		return obj("status", 200, "recordset",
				new JSONArray(items.subList(from, Math.min(items.size(), from + PAGE_SIZE))), "paging",
				obj("page", page, "page_size", PAGE_SIZE, "pages", (items.size() + PAGE_SIZE - 1) / PAGE_SIZE, "records",
						items.size()));
	}

	/** A JSON object of key/value pairs; a null value leaves its key out. */
	private static JSONObject obj(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		// Arguments alternate key and value; an odd count fails on the missing value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			put(json, (String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return json;
	}

	private static JSONObject put(JSONObject json, String key, Object value) {
		try {
			// JSONException is checked in some org.json builds; wrapping it lets obj and put run
			// inside the stream lambdas.
			return json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private Map<Integer, JSONObject> index(String name) {
		Map<Integer, JSONObject> map = new LinkedHashMap<Integer, JSONObject>();
		JSONArray items = data.optJSONArray(name);
		// A duplicated id keeps the later entry; an entry with no id sits under 0.
		for (int i = 0; i < items.length(); i++) {
			map.put(items.optJSONObject(i).optInt("id"), items.optJSONObject(i));
		}
		return map;
	}

	private static List<String> keys(JSONObject json) {
		List<String> keys = new ArrayList<String>();
		json.keys().forEachRemaining(keys::add);
		return keys;
	}

	/** JSON text with every non-ASCII character as a \\u escape, so the client's charset does not matter. */
	private static String ascii(String json) {
		StringBuilder out = new StringBuilder();
		for (char c : json.toCharArray()) {
			out.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return out.toString();
	}

	private static long day(int offset) {
		// Local midnight of today plus offset days, in the system time zone, as epoch seconds.
		return LocalDate.now().plusDays(offset).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** A plain one-colour RGB PNG, the placeholder for every image URL handed out. */
	private static byte[] png(int width, int height, int rgb) {
		try {
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
				for (int y = 0; y < height; y++) {
					// Each scanline starts with filter type 0, no filtering, as PNG requires.
					deflater.write(0);
					for (int x = 0; x < width; x++) {
						// Three bytes per pixel, red, green, blue, taken from bits 23 to 16, 15 to
						// 8 and 7 to 0 of rgb.
						deflater.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			// Width, height, then bit depth 8, colour type 2 (RGB) and compression, filter and
			// interlace methods 0.
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			// The deflater was closed above, which finishes the zlib stream before its bytes are
			// used.
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		DataOutputStream stream = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		// The CRC covers type and data but not the length field.
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(body);
		stream.writeInt(body.length);
		// writeBytes writes the low byte of each char, enough for the ASCII chunk names.
		stream.writeBytes(type);
		stream.write(body);
		stream.writeInt((int) crc.getValue());
	}
}
