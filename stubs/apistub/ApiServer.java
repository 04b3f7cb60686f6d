// Stand-in for the xoso app's API server (the real PHP server can't be had). A small HTTP server on
// 127.0.0.1 that answers the app's *.php calls from its own in-memory members, bets and draws.
// POST calls carry one form field "data" holding a JSON object; GET calls use the query string.
package apistub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ApiServer {
	private static final class Member {
		String id, pass, name, androidId, registerDate, loginDate = "", apiKey = "", gcmRegId = "";
	}

	private final HttpServer http;
	private final Map<String, Member> members = new HashMap<>();
	/** user_id -> draw date -> No -> the Buy as sent, plus CancelDateTime once cancelled. */
	private final Map<String, TreeMap<String, TreeMap<Integer, JsonObject>>> bets = new HashMap<>();
	private LocalDate today; // the open draw date; null follows the system clock

	private ApiServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} finally {
				ex.close();
			}
		});
	}

	public static ApiServer start(int port) {
		try {
			ApiServer s = new ApiServer(port);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	/** The open draw date (yyyy-MM-dd): bets go on it; bets of earlier dates count as drawn. */
	public synchronized String getToday() {
		return (today != null ? today : LocalDate.now()).toString();
	}

	/** Moves the open draw date (yyyy-MM-dd); null goes back to the system clock. */
	public synchronized void setToday(String date) {
		today = date == null ? null : LocalDate.parse(date);
	}

	public static void main(String[] args) throws IOException {
		int port;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		} else {
			String xml = Files.readString(Path.of("src/main/res/values/strings.xml"));
			Matcher m = Pattern.compile("name=\"app_api_path\">([^<]*)<").matcher(xml);
			if (!m.find()) throw new IllegalStateException("no app_api_path in strings.xml");
			port = URI.create(m.group(1).trim()).getPort();
		}
		start(port);
		System.out.println("API stand-in listening on 127.0.0.1:" + port);
	}

	// ------------------------------------------------------------------ HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String file = path.substring(path.lastIndexOf('/') + 1);
		JsonObject p = new JsonObject();
		JsonElement reply;
		int status = 200;
		try {
			parseForm(ex.getRequestURI().getRawQuery()).forEach(p::addProperty);
			if ("POST".equals(ex.getRequestMethod())) { // the fields travel inside the form field "data"
				String data = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("data");
				if (data != null) JsonParser.parseString(data).getAsJsonObject().entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
			}
			reply = dispatch(file, p);
			if (reply == null) {
				status = 404;
				reply = err(9);
			}
		} catch (RuntimeException e) { // malformed JSON and the like
			reply = err(2);
		}
		byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static Map<String, String> parseForm(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null || s.isEmpty()) return m;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private synchronized JsonElement dispatch(String file, JsonObject p) {
		if (!file.endsWith(".php")) return null;
		String name = file.substring(0, file.length() - 4);
		switch (name) {
			case "set_member_cust": return register(p);
			case "login": return login(p);
			case "get_menu": return menu();
			case "get_open": return open(s(p, "area"), s(p, "comp"));
			default: break;
		}
		boolean known = List.of("change_pass", "change_name", "gcm_reg", "getSystemBuyTime",
				"getSystemBuyTimeMienNam", "getSystemBuyTimeMienTurn", "getSystemBuyTimeMemBac", "set_buy",
				"set_buy_membac", "set_buy_memturn", "set_buy_cancel", "set_buy_cancel_membac",
				"set_buy_cancel_memturn", "getBuyListData", "getLotteryListData").contains(name);
		if (!known) return null;
		Member m = members.get(s(p, "user_id"));
		if (m == null || m.apiKey.isEmpty() || !m.apiKey.equals(s(p, "api_key"))) return err(6);
		switch (name) {
			case "change_pass": return changePass(m, s(p, "user_key"));
			case "change_name": return changeName(m, s(p, "user_name").trim());
			case "gcm_reg": m.gcmRegId = s(p, "reg_id"); return ok();
			case "getBuyListData": return buyList(m, s(p, "buy_list_date"), s(p, "buy_list_no"), false);
			case "getLotteryListData": return buyList(m, s(p, "lottery_list_date"), s(p, "lottery_list_no"), true);
			default: break;
		}
		if (name.startsWith("getSystemBuyTime")) return buyTime(m);
		if (name.startsWith("set_buy_cancel")) return cancel(m, buyOf(p));
		return buy(m, buyOf(p));
	}

	// ------------------------------------------------------------------ members

	private JsonElement register(JsonObject p) {
		String id = s(p, "user_id").trim(), pass = s(p, "user_key").trim(), name = s(p, "user_name").trim();
		if (id.isEmpty()) return err(2);
		if (members.containsKey(id)) return err(1);
		if (pass.length() < 4 || pass.length() > 16) return err(2);
		if (name.isEmpty()) return err(3);
		Member m = new Member();
		m.id = id;
		m.pass = pass;
		m.name = name;
		m.androidId = s(p, "android_id");
		m.registerDate = now();
		members.put(id, m);
		JsonObject r = ok();
		r.add("data", reg(m));
		return r;
	}

	private JsonElement login(JsonObject p) {
		Member m = members.get(s(p, "user_id").trim());
		if (m == null) return err(4);
		if (!m.pass.equals(s(p, "user_key").trim())) return err(5);
		m.apiKey = UUID.randomUUID().toString().replace("-", "");
		m.loginDate = now();
		m.androidId = s(p, "android_id");
		JsonObject r = ok();
		r.add("data", reg(m));
		r.addProperty("api_key", m.apiKey);
		return r;
	}

	private JsonElement changePass(Member m, String pass) {
		pass = pass.trim();
		if (pass.length() < 4 || pass.length() > 16) return err(2);
		m.pass = pass;
		m.apiKey = ""; // the app clears its key and logs in again
		return ok();
	}

	private JsonElement changeName(Member m, String name) {
		if (name.isEmpty()) return err(3);
		m.name = name;
		JsonObject r = ok();
		r.add("data", reg(m));
		r.addProperty("api_key", m.apiKey);
		return r;
	}

	/** The member as Reg fields. A self-registered customer has no agent (parent_id "") and no
	 *  server rates (d2..t2 left out, so the app uses its own settings). */
	private static JsonObject reg(Member m) {
		JsonObject r = new JsonObject();
		r.addProperty("user_id", m.id);
		r.addProperty("user_name", m.name);
		r.addProperty("android_id", m.androidId);
		r.addProperty("register_date", m.registerDate);
		r.addProperty("login_date", m.loginDate);
		r.addProperty("level", 3);
		r.addProperty("parent_id", "");
		r.addProperty("isActi", true);
		r.addProperty("isFreeze", false);
		return r;
	}

	// ------------------------------------------------------------------ menu and results

	/** Entries 0..2: each area's header row and companies, dated with their latest draw; entry 3:
	 *  the open date's companies of every area with their header rows. */
	private JsonElement menu() {
		JsonArray menu = new JsonArray();
		String drawn = LocalDate.parse(getToday()).minusDays(1).toString();
		JsonArray day = new JsonArray();
		for (String area : Draws.AREAS) {
			JsonArray rows = new JsonArray();
			String header = "," + (area.equals("mien_bac") ? "Miền Bắc" : area) + "," + area;
			rows.add(area + "," + drawn + header);
			day.add(area + "," + getToday() + header);
			for (Draws.Company c : Draws.inArea(area)) {
				rows.add(c.id() + "," + drawn + "," + c.name() + "," + area);
				day.add(c.id() + "," + getToday() + "," + c.name() + "," + area);
			}
			menu.add(children(rows));
		}
		menu.add(children(day));
		return menu;
	}

	private static JsonObject children(JsonArray rows) {
		JsonObject o = new JsonObject();
		o.add("children", rows);
		return o;
	}

	/** area: the menu tab (0..3); comp: a company id, or an area for all its companies. Tab 3
	 *  (the day's companies) gets the latest draw, the others the last seven, newest first. */
	private JsonElement open(String area, String comp) {
		List<Draws.Company> sel = List.of(Draws.AREAS).contains(comp) ? Draws.inArea(comp)
				: Draws.find(comp) == null ? List.of() : List.of(Draws.find(comp));
		JsonArray out = new JsonArray();
		LocalDate open = LocalDate.parse(getToday());
		for (int d = 1; d <= ("3".equals(area) ? 1 : 7); d++) {
			String date = open.minusDays(d).toString();
			for (Draws.Company c : sel) {
				JsonObject o = new JsonObject(), giai = new JsonObject();
				giai.add("giai", Draws.giai(Draws.draw(c, date)));
				o.addProperty("area", c.area());
				o.addProperty("comp", c.name());
				o.addProperty("date", date);
				o.add("open", giai);
				out.add(o);
			}
		}
		return out;
	}

	// ------------------------------------------------------------------ bets

	private TreeMap<Integer, JsonObject> betsOn(Member m, String date) {
		return bets.computeIfAbsent(m.id, k -> new TreeMap<>()).computeIfAbsent(date, k -> new TreeMap<>());
	}

	private JsonElement buyTime(Member m) {
		TreeMap<Integer, JsonObject> day = betsOn(m, getToday());
		JsonObject r = ok();
		r.addProperty("buy_no", String.valueOf(day.isEmpty() ? 1 : day.lastKey() + 1));
		r.addProperty("date", getToday());
		r.addProperty("time", time());
		return r;
	}

	/** The Buy in "data": a JSON string (as the app sends it) or an object. */
	private static JsonObject buyOf(JsonObject p) {
		JsonElement d = p.get("data");
		if (d == null || d.isJsonNull()) throw new IllegalArgumentException("no data");
		return d.isJsonObject() ? d.getAsJsonObject() : JsonParser.parseString(d.getAsString()).getAsJsonObject();
	}

	private JsonElement buy(Member m, JsonObject b) {
		if (!getToday().equals(s(b, "Date"))) return err(7);
		int no;
		try {
			no = Integer.parseInt(s(b, "No").trim());
		} catch (NumberFormatException e) {
			return err(2);
		}
		TreeMap<Integer, JsonObject> day = betsOn(m, getToday());
		if (no < 1 || day.containsKey(no)) return err(8);
		JsonObject kept = b.deepCopy();
		kept.addProperty("Uid", m.id);
		kept.addProperty("No", String.valueOf(no));
		for (String f : new String[] {"lottery", "win_number", "LotteryNo", "CancelDateTime"}) kept.addProperty(f, "");
		day.put(no, kept);
		return ok();
	}

	private JsonElement cancel(Member m, JsonObject b) {
		JsonObject kept;
		try {
			kept = bets.getOrDefault(m.id, new TreeMap<>()).getOrDefault(s(b, "Date"), new TreeMap<>())
					.get(Integer.parseInt(s(b, "No").trim()));
		} catch (NumberFormatException e) {
			kept = null;
		}
		if (kept == null) return err(9);
		if (s(kept, "CancelDateTime").isEmpty()) {
			if (!getToday().equals(s(kept, "Date"))) return err(7); // already drawn
			kept.addProperty("CancelDateTime", now());
		}
		JsonObject r = ok();
		r.addProperty("CancelDateTime", s(kept, "CancelDateTime"));
		return r;
	}

	/** The member's bets after the cursor (date, No), or with drawn, the drawn bets after
	 *  (date, LotteryNo); each a Buy JSON string, oldest first. */
	private JsonElement buyList(Member m, String date, String no, boolean drawn) {
		int cursorNo;
		try {
			cursorNo = Integer.parseInt(no.trim());
		} catch (NumberFormatException e) {
			cursorNo = 0;
		}
		JsonArray data = new JsonArray();
		for (Map.Entry<String, TreeMap<Integer, JsonObject>> day : bets.getOrDefault(m.id, new TreeMap<>()).entrySet()) {
			for (Map.Entry<Integer, JsonObject> e : day.getValue().entrySet()) {
				int cmp = day.getKey().compareTo(date);
				if (cmp < 0 || (cmp == 0 && e.getKey() <= cursorNo)) continue;
				JsonObject b = settled(e.getValue());
				if (!drawn || !s(b, "LotteryNo").isEmpty()) data.add(b.toString());
			}
		}
		JsonObject r = ok();
		r.add("data", data);
		r.addProperty("date", getToday());
		r.addProperty("date_membac", getToday());
		return r;
	}

	/** The bet with its results once drawn (dated before the open date and not cancelled):
	 *  LotteryNo (its No), lottery {"<company>":{"Head","Last","All"}} and, for "T" bets (pairs of
	 *  numbers that must both come out in the bought companies), win_number ["a-b", ...]. */
	private JsonObject settled(JsonObject bet) {
		JsonObject b = bet.deepCopy();
		String date = s(b, "Date");
		if (date.compareTo(getToday()) >= 0 || !s(b, "CancelDateTime").isEmpty()) return b;
		boolean t = "T".equals(s(b, "DT"));
		JsonArray nums = array(s(b, "Num"));
		JsonObject lottery = new JsonObject();
		Set<String> out = new HashSet<>();
		for (JsonElement comp : array(s(b, "Comp"))) {
			Draws.Company c = Draws.find(comp.getAsString());
			JsonObject hits = Draws.hits(c == null ? List.of() : Draws.draw(c, date), nums, t);
			hits.getAsJsonArray("All").forEach(n -> out.add(n.getAsString()));
			lottery.add(comp.getAsString(), hits);
		}
		b.addProperty("lottery", lottery.toString());
		b.addProperty("LotteryNo", s(b, "No"));
		if (t) {
			JsonArray win = new JsonArray();
			for (int i = 0; i < nums.size(); i++)
				for (int j = i + 1; j < nums.size(); j++)
					if (out.contains(nums.get(i).getAsString()) && out.contains(nums.get(j).getAsString()))
						win.add(nums.get(i).getAsString() + "-" + nums.get(j).getAsString());
			b.addProperty("win_number", win.toString());
		}
		return b;
	}

	// ------------------------------------------------------------------ helpers

	private static String s(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static JsonArray array(String json) {
		try {
			return JsonParser.parseString(json).getAsJsonArray();
		} catch (RuntimeException e) {
			return new JsonArray();
		}
	}

	/** The server's clock: the open draw date with the time of day. */
	private String now() {
		return getToday() + " " + time();
	}

	private static String time() {
		return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
	}

	private static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("rtc", true);
		return o;
	}

	private static JsonObject err(int type) {
		JsonObject o = new JsonObject();
		o.addProperty("rtc", false);
		o.addProperty("err_type", type);
		return o;
	}
}
