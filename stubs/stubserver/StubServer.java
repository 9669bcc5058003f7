/*
 * Stand-in for the app's server (the gtravel back end: its JSON API under /api/, the images it
 * names and the web pages the app opens), which cannot be had here. A plain Java program: the
 * JDK HTTP server and org.json (from the android-all jar). Answers are computed from data.json
 * (read again when the file changes) and from the request; comments, added lines and
 * favourites are kept in memory. Every answer is JSON with "res" 1, or res 0 and "msg".
 *
 * Run:  java -cp <classes>:<android-all jar> [-Dgtravel.port=8765] [-Dgtravel.data=...] stubserver.StubServer
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer implements HttpHandler {

	/** A bad request: answered with res 0 and the message. */
	static class Bad extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Bad(String msg) {
			super(msg);
		}
	}

	static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	HttpServer server;
	File dataFile, imageDir;
	long dataTime = -1;
	JSONObject data;

	// Changed by requests, kept when the data file is read again
	List<JSONObject> addedComments = new ArrayList<JSONObject>();
	Map<String, JSONObject> addedLines = new HashMap<String, JSONObject>(); // user_id -> line
	Map<String, Set<String>> favorites = new HashMap<String, Set<String>>(); // user_id -> poi_ids

	// The request being answered (handle is synchronized)
	String base;
	Map<String, String> params;

	public static StubServer start(int port) {
		StubServer s = new StubServer();
		s.dataFile = findFile(System.getProperty("gtravel.data"), "data.json");
		s.imageDir = findFile(System.getProperty("gtravel.images"), "images");
		try {
			s.server = HttpServer.create(new InetSocketAddress(port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		s.server.createContext("/", s);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://localhost:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		StubServer s = start(Integer.parseInt(System.getProperty("gtravel.port", "8765")));
		System.out.println("gtravel stub server: " + s.baseUrl() + " (data " + s.dataFile + ")");
	}

	/** The given path, else stubs/stubserver/NAME under the working dir or a parent of the class's location. */
	static File findFile(String given, String name) {
		if (given != null) {
			return new File(given);
		}
		File f = new File("stubs/stubserver/" + name);
		if (f.exists()) {
			return f.getAbsoluteFile();
		}
		try {
			File dir = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (; dir != null; dir = dir.getParentFile()) {
				if (new File(dir, "stubs/stubserver/" + name).exists()) {
					return new File(dir, "stubs/stubserver/" + name);
				}
				if (new File(dir, "stubserver/" + name).exists()) {
					return new File(dir, "stubserver/" + name);
				}
			}
		} catch (Exception e) {
			// no code source: keep the relative path
		}
		return f.getAbsoluteFile();
	}

	// ---- HTTP ----

	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			base = host != null ? "http://" + host : baseUrl();
			params = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery());
			parseForm(new String(readAll(ex.getRequestBody()), "UTF-8"));
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/api/")) {
				JSONObject answer;
				int status = 200;
				try {
					loadData();
					answer = api(path.substring(5));
					if (answer == null) {
						status = 404;
						answer = fail("没有这个接口: " + path);
					}
				} catch (Bad e) {
					answer = fail(e.getMessage());
				}
				send(ex, status, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
			} else if (path.startsWith("/images/")) {
				File f = new File(imageDir, path.substring(8));
				if (path.indexOf("..") >= 0 || !f.isFile()) {
					send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
				} else {
					String type = f.getName().endsWith(".png") ? "image/png" : "image/jpeg";
					send(ex, 200, type, readAll(new FileInputStream(f)));
				}
			} else {
				loadData();
				send(ex, 200, "text/html; charset=utf-8", page(path).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	void parseForm(String s) throws IOException {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// One request a connection: no client waits on a kept-alive connection the server dropped.
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Reads data.json again when it changed. */
	void loadData() throws IOException, JSONException {
		long time = dataFile.lastModified();
		if (data == null || time != dataTime) {
			data = new JSONObject(new String(readAll(new FileInputStream(dataFile)), "UTF-8"));
			dataTime = time;
		}
	}

	// ---- API ----

	JSONObject api(String name) throws JSONException {
		if (name.equals("launchimages")) {
			return ok().put("version", version("launch_images")).put("images", images(list("launch_images")));
		} else if (name.equals("banners")) {
			return ok().put("version", version("banners")).put("banners", images(list("banners")));
		} else if (name.equals("cityids")) {
			JSONArray out = new JSONArray();
			for (JSONObject c : list("cities")) {
				out.put(new JSONObject().put("city_id", c.optString("city_id")).put("name_zh", c.optString("name"))
						.put("wel_msg", c.optString("wel_msg")));
			}
			return ok().put("list", out);
		} else if (name.equals("tools")) {
			return tools();
		} else if (name.equals("tags")) {
			JSONArray tags = new JSONArray(), filters = new JSONArray();
			for (JSONObject t : list("tags")) {
				tags.put(new JSONObject().put("cat_id", t.optString("cat_id")).put("title", t.optString("title"))
						.put("thumbnail", image(t.optString("thumbnail"))).put("user_id", t.optString("user_id", "0")));
			}
			for (JSONObject f : list("filters")) {
				filters.put(new JSONObject().put("filter_id", f.optString("filter_id")).put("title", f.optString("title")));
			}
			return ok().put("tags", tags).put("filters", filters);
		} else if (name.equals("login")) {
			return login();
		} else if (name.equals("cities") || name.equals("townlists")) {
			boolean cities = name.equals("cities");
			List<JSONObject> places = new ArrayList<JSONObject>();
			for (JSONObject c : list(cities ? "cities" : "towns")) {
				if (!cities || !c.optString("hot", "1").equals("0")) {
					places.add(c);
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject c : page(places)) {
				out.put(new JSONObject().put("city_id", c.optString("city_id")).put("name", c.optString("name"))
						.put("thumbnail", image(c.optString("thumbnail")))
						.put("detail", base + (cities ? "/city/detail/" : "/great_town/") + c.optString("city_id")));
			}
			return ok().put("title", titles(cities ? "cities" : "towns")).put(cities ? "cities" : "lists", out);
		} else if (name.equals("hotlines")) {
			return hotlines();
		} else if (name.equals("cityusers")) {
			String city_id = need("city_id");
			JSONArray out = new JSONArray();
			for (JSONObject u : list("users")) {
				if (city_id.equals("0") || city_id.equals(u.optString("city_id"))) {
					out.put(userBrief(u));
				}
			}
			return ok().put("city_id", city_id).put("users", out);
		} else if (name.equals("arounduser")) {
			return aroundUsers();
		} else if (name.equals("points")) {
			return points();
		} else if (name.equals("commentlists")) {
			return comments(need("poi_id"));
		} else if (name.equals("comments")) {
			JSONObject u = knownUser(need("user_id"));
			String poi_id = need("poi_id");
			addedComments.add(new JSONObject().put("poi_id", poi_id).put("user_id", u.optString("user_id"))
					.put("comment", need("comment")).put("ctime", new SimpleDateFormat(TIME_FORMAT).format(new Date())));
			return ok().put("msg", "评论成功");
		} else if (name.equals("addline")) {
			return addLine();
		} else if (name.equals("favorite")) {
			return favorite();
		} else if (name.equals("address")) {
			double lat = number("latitude"), lon = number("longitude");
			JSONObject best = null;
			double bestDistance = 0;
			for (JSONObject c : list("cities")) {
				double d = distance(lat, lon, c);
				if (best == null || d < bestDistance) {
					best = c;
					bestDistance = d;
				}
			}
			if (best == null) {
				throw new Bad("没有城市");
			}
			return ok().put("country_name", best.optString("country")).put("city_id", best.optString("city_id"))
					.put("city_name", best.optString("name"));
		}
		return null;
	}

	/**
	 * tools: groups {tools_id, tools_title, tools_image, tools_thumbnail, tools_item: [{title, thumbnail, detail, image, isindex}]}.
	 * Main opens a tip as type 3, which appends "&userid=...": the detail URLs carry a query.
	 */
	JSONObject tools() throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject t : list("tools")) {
			JSONArray items = new JSONArray();
			JSONArray in = t.optJSONArray("tools_item");
			for (int i = 0; in != null && i < in.length(); i++) {
				JSONObject it = in.getJSONObject(i);
				items.put(new JSONObject().put("title", it.optString("title")).put("thumbnail", image(it.optString("thumbnail")))
						.put("detail", url(it.optString("detail")) + "?from=tools").put("image", image(it.optString("image")))
						.put("isindex", it.optString("isindex")));
			}
			out.put(new JSONObject().put("tools_id", t.optString("tools_id")).put("tools_title", t.optString("tools_title"))
					.put("tools_image", image(t.optString("tools_image")))
					.put("tools_thumbnail", image(t.optString("tools_thumbnail"))).put("tools_item", items));
		}
		return ok().put("version", version("tools")).put("tools", out);
	}

	/** id = the user's union_id: the user's fields at top level and the user's line. */
	JSONObject login() throws JSONException {
		String id = need("id");
		JSONObject u = null;
		for (JSONObject x : list("users")) {
			if (id.equals(x.optString("union_id"))) {
				u = x;
			}
		}
		if (u == null) {
			throw new Bad("用户不存在");
		}
		JSONObject line = lineOf(u);
		JSONObject l = new JSONObject().put("line_id", "").put("title", "").put("description", "").put("detail", "");
		if (line != null) {
			l = lineBrief(line);
		}
		return ok().put("user_id", u.optString("user_id")).put("city", u.optString("city"))
				.put("head_image", image(u.optString("head_image"))).put("nick_name", u.optString("nick_name"))
				.put("province", u.optString("province")).put("sex", u.optString("sex"))
				.put("union_id", u.optString("union_id")).put("wechat_id", u.optString("wechat_id")).put("line", l);
	}

	/**
	 * The curated lines (line_type 0) and the users' lines (line_type 1), newest (highest line_id) first.
	 * Their pages open as type 3, which appends "&userid=...": the detail URLs carry a query.
	 */
	JSONObject hotlines() throws JSONException {
		final List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject l : list("lines")) {
			all.add(new JSONObject().put("line_type", "0").put("line_id", l.optString("line_id"))
					.put("title", l.optString("title")).put("description", l.optString("description"))
					.put("thumbnail", image(l.optString("thumbnail"))).put("days", l.optString("days"))
					.put("detail", base + "/line/detail/sys/" + l.optString("line_id") + "?from=hotline"));
		}
		for (JSONObject u : list("users")) {
			JSONObject l = lineOf(u);
			if (l == null) {
				continue;
			}
			JSONArray photos = new JSONArray();
			for (JSONObject p : list("points")) {
				if (p.optString("is_ugc").equals("1") && p.optString("user_id").equals(u.optString("user_id"))) {
					photos.put(image(p.optString("image")));
				}
			}
			String thumbnail = l.optString("thumbnail").length() > 0 ? image(l.optString("thumbnail"))
					: photos.length() > 0 ? photos.getString(0) : image(u.optString("head_image"));
			all.add(new JSONObject().put("line_type", "1").put("line_id", l.optString("line_id"))
					.put("title", l.optString("title")).put("description", l.optString("description"))
					.put("thumbnail", thumbnail).put("days", l.optString("days", "1"))
					.put("detail", lineBrief(l).getString("detail") + "?from=hotline").put("user", userBrief(u))
					.put("photos", photos));
		}
		Collections.sort(all, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("line_id"), a.optLong("line_id"));
			}
		});
		return ok().put("title", titles("lines")).put("lines", array(page(all)));
	}

	/** Users other than user_id, by sex (0 = all), nearest first, with the distance in metres. */
	JSONObject aroundUsers() throws JSONException {
		double lat = number("latitude"), lon = number("longitude");
		String sex = opt("sex", "0"), me = opt("user_id", "");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject u : list("users")) {
			if (!u.optString("user_id").equals(me) && (sex.equals("0") || sex.equals(u.optString("sex")))) {
				found.add(userBrief(u).put("distance", metres(lat, lon, u)));
			}
		}
		return ok().put("users", array(byDistance(found)));
	}

	/**
	 * Points by cat_id and filter_id (0 or empty = all); optional city_town_id (a city's or town's
	 * points) and line_user_id (that user's points); nearest first, then index/count. The pages
	 * open as type 5 or 7, which add no user: the detail URLs carry the user_id sent (?userid=).
	 */
	JSONObject points() throws JSONException {
		double lat = number("latitude"), lon = number("longitude");
		String cat_id = opt("cat_id", "0"), filter_id = opt("filter_id", "0");
		String city = opt("city_town_id", ""), lineUser = opt("line_user_id", "");
		Set<String> favs = favoritesOf(opt("user_id", ""));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : list("points")) {
			boolean ugc = p.optString("is_ugc").equals("1");
			if (!cat_id.equals("0") && !cat_id.equals(p.optString("cat_id"))
					|| !filter_id.equals("0") && !contains(p.optJSONArray("filters"), filter_id)
					|| city.length() > 0 && !city.equals(p.optString("city_id"))
					|| lineUser.length() > 0 && !(ugc && lineUser.equals(p.optString("user_id")))) {
				continue;
			}
			JSONObject o = new JSONObject().put("is_ugc", ugc ? "1" : "0").put("poi_id", p.optString("poi_id"))
					.put("wp_post_id", p.optString("wp_post_id", "0")).put("cat_id", p.optString("cat_id"))
					.put("title", p.optString("title")).put("description", p.optString("description"))
					.put("image", image(p.optString("image")))
					.put("favorite", favs.contains(p.optString("poi_id")) ? "1" : "0")
					.put("longitude", p.optString("longitude")).put("latitude", p.optString("latitude"))
					.put("address", p.optString("address"))
					.put("detail", base + (ugc ? "/image_screen/user/" : "/poi/detail/") + p.optString("poi_id") + "?userid=" + opt("user_id", ""))
					.put("distance", metres(lat, lon, p));
			if (ugc) {
				JSONObject u = user(p.optString("user_id"));
				o.put("ctime", p.optString("ctime")).put("user", u != null ? userBrief(u)
						: new JSONObject().put("user_id", "").put("head_image", "").put("nick_name", "").put("sex", ""));
			}
			found.add(o);
		}
		return ok().put("points", array(page(byDistance(found))));
	}

	/** The comments on poi_id, newest first; difftime says how long ago. */
	JSONObject comments(String poi_id) throws JSONException {
		List<JSONObject> all = new ArrayList<JSONObject>(list("comments"));
		all.addAll(addedComments);
		final Map<JSONObject, Long> times = new HashMap<JSONObject, Long>();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : all) {
			if (poi_id.equals(c.optString("poi_id"))) {
				found.add(c);
				times.put(c, time(c.optString("ctime")));
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(times.get(b), times.get(a));
			}
		});
		JSONArray out = new JSONArray();
		for (JSONObject c : found) {
			JSONObject u = user(c.optString("user_id"));
			out.put(new JSONObject().put("user_id", c.optString("user_id"))
					.put("head_image", u != null ? image(u.optString("head_image")) : "")
					.put("nick_name", u != null ? u.optString("nick_name") : "").put("comment", c.optString("comment"))
					.put("difftime", ago(times.get(c))));
		}
		return ok().put("list", out);
	}

	/** Creates the user's line, or renames the one the user has. */
	JSONObject addLine() throws JSONException {
		JSONObject u = knownUser(need("user_id"));
		String title = need("title"), description = opt("description", "");
		JSONObject line = lineOf(u);
		if (line == null) {
			long max = 0;
			for (JSONObject l : list("lines")) {
				max = Math.max(max, l.optLong("line_id"));
			}
			for (JSONObject x : list("users")) {
				if (lineOf(x) != null) {
					max = Math.max(max, lineOf(x).optLong("line_id"));
				}
			}
			line = new JSONObject().put("line_id", String.valueOf(max + 1)).put("days", "1");
		} else {
			line = new JSONObject(line.toString());
		}
		line.put("title", title).put("description", description);
		addedLines.put(u.optString("user_id"), line);
		return ok().put("line", lineBrief(line));
	}

	JSONObject favorite() throws JSONException {
		JSONObject u = knownUser(need("user_id"));
		String poi_id = need("poi_id"), is_ugc = need("is_ugc");
		boolean found = false;
		for (JSONObject p : list("points")) {
			found |= p.optString("poi_id").equals(poi_id) && p.optString("is_ugc").equals(is_ugc);
		}
		if (!found) {
			throw new Bad("没有这个地点");
		}
		Set<String> favs = favoritesOf(u.optString("user_id"));
		if (favs.remove(poi_id)) {
			return ok().put("favorite", "0").put("msg", "已取消收藏");
		}
		favs.add(poi_id);
		return ok().put("favorite", "1").put("msg", "收藏成功");
	}

	// ---- web pages: a tiny page for every other GET (detail pages, profiles, partners) ----

	String page(String path) throws JSONException {
		String[] seg = path.split("/");
		String last = seg.length > 0 ? seg[seg.length - 1] : "";
		String title = path, text = "", link = "", pic = "";
		JSONObject o;
		if (path.startsWith("/city/detail/") && (o = find("cities", "city_id", last)) != null) {
			title = o.optString("name");
			text = o.optString("wel_msg");
		} else if (path.startsWith("/great_town/") && (o = find("towns", "city_id", last)) != null) {
			title = o.optString("name");
		} else if (path.startsWith("/profiles/") && (o = user(last)) != null) {
			title = o.optString("nick_name");
			text = lineOf(o) != null ? lineOf(o).optString("title") : "";
		} else if (path.startsWith("/line/detail/sys/") && (o = find("lines", "line_id", last)) != null) {
			title = o.optString("title");
			text = o.optString("description");
		} else if (path.startsWith("/line/detail/user/")) {
			for (JSONObject u : list("users")) {
				if (lineOf(u) != null && lineOf(u).optString("line_id").equals(last)) {
					title = lineOf(u).optString("title");
					text = lineOf(u).optString("description");
					// Activity_Web opens the map of the user's points for a locationmap link
					link = "<a href=\"locationmap://?line_user_id=" + u.optString("user_id") + "\">地图</a>";
				}
			}
		} else if ((path.startsWith("/poi/detail/") || path.startsWith("/image_screen/"))
				&& (o = find("points", "poi_id", last)) != null) {
			title = o.optString("title");
			text = o.optString("description");
			pic = image(o.optString("image"));
			// Activity_Web opens Activity_Comments for a /comments/ link
			link = "<a href=\"" + base + "/comments/?postid=" + last + "&userid=" + esc(opt("userid", "")) + "\">评论</a>";
		} else if (path.endsWith("lufthansagroup")) {
			title = "汉莎航空";
		} else if (path.endsWith("germany-travel")) {
			title = "德国旅游局";
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1><p>" + esc(text) + "</p>" + link
				// read by the share script of Activity_Web / Activity_Web1 (initShareInfos)
				+ "<input type=\"hidden\" id=\"show_title\" value=\"" + esc(title) + "\"><input type=\"hidden\" id=\"show_desc\" value=\""
				+ esc(text) + "\"><input type=\"hidden\" id=\"show_pic\" value=\"" + esc(pic) + "\"></body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- helpers ----

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("res", 1);
	}

	static JSONObject fail(String msg) {
		try {
			return new JSONObject().put("res", 0).put("msg", msg);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** A request field that must be there and not empty. */
	String need(String name) {
		String v = params.get(name);
		if (v == null || v.trim().length() == 0) {
			throw new Bad("缺少参数 " + name);
		}
		return v.trim();
	}

	String opt(String name, String def) {
		String v = params.get(name);
		return v == null || v.trim().length() == 0 ? def : v.trim();
	}

	double number(String name) {
		try {
			return Double.parseDouble(need(name));
		} catch (NumberFormatException e) {
			throw new Bad("参数不是数字: " + name);
		}
	}

	/** index/count paging (count -1 = all); index and count default to 0 and all. */
	<T> List<T> page(List<T> all) {
		int index, count;
		try {
			index = Integer.parseInt(opt("index", "0"));
			count = Integer.parseInt(opt("count", "-1"));
		} catch (NumberFormatException e) {
			throw new Bad("index/count 不是数字");
		}
		int from = Math.min(Math.max(index, 0), all.size());
		int to = count < 0 ? all.size() : Math.min(all.size(), from + count);
		return all.subList(from, to);
	}

	List<JSONObject> list(String key) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = data.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optJSONObject(i) != null) {
				out.add(a.optJSONObject(i));
			}
		}
		return out;
	}

	JSONObject find(String key, String field, String value) {
		for (JSONObject o : list(key)) {
			if (o.optString(field).equals(value)) {
				return o;
			}
		}
		return null;
	}

	JSONObject user(String user_id) {
		return find("users", "user_id", user_id);
	}

	JSONObject knownUser(String user_id) {
		JSONObject u = user(user_id);
		if (u == null) {
			throw new Bad("用户不存在");
		}
		return u;
	}

	JSONObject userBrief(JSONObject u) throws JSONException {
		return new JSONObject().put("user_id", u.optString("user_id")).put("head_image", image(u.optString("head_image")))
				.put("nick_name", u.optString("nick_name")).put("sex", u.optString("sex"));
	}

	/** The user's line (added or from the data), or null. */
	JSONObject lineOf(JSONObject u) {
		JSONObject l = addedLines.get(u.optString("user_id"));
		if (l == null) {
			l = u.optJSONObject("line");
		}
		return l != null && l.optString("line_id").length() > 0 ? l : null;
	}

	JSONObject lineBrief(JSONObject l) throws JSONException {
		return new JSONObject().put("line_id", l.optString("line_id")).put("title", l.optString("title"))
				.put("description", l.optString("description"))
				.put("detail", base + "/line/detail/user/" + l.optString("line_id"));
	}

	Set<String> favoritesOf(String user_id) {
		Set<String> s = favorites.get(user_id);
		if (s == null) {
			s = new HashSet<String>();
			JSONObject u = user(user_id);
			JSONArray a = u != null ? u.optJSONArray("favorites") : null;
			for (int i = 0; a != null && i < a.length(); i++) {
				s.add(a.optString(i));
			}
			if (u != null) {
				favorites.put(user_id, s);
			}
		}
		return s;
	}

	static JSONArray array(List<JSONObject> in) {
		JSONArray out = new JSONArray();
		for (JSONObject o : in) {
			out.put(o);
		}
		return out;
	}

	static boolean contains(JSONArray a, String value) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** [{image, detail}] with the image and page URLs made absolute. */
	JSONArray images(List<JSONObject> in) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject o : in) {
			out.put(new JSONObject().put("image", image(o.optString("image"))).put("detail", url(o.optString("detail"))));
		}
		return out;
	}

	/** A data file's version: changes with the data and with the server's address. */
	String version(String key) {
		JSONArray a = data.optJSONArray(key);
		return Integer.toHexString((base + (a == null ? "" : a.toString())).hashCode());
	}

	String titles(String key) {
		JSONObject t = data.optJSONObject("titles");
		return t != null ? t.optString(key) : "";
	}

	String image(String file) {
		return file.length() == 0 || file.startsWith("http") ? file : base + "/images/" + file;
	}

	String url(String s) {
		return s.startsWith("/") ? base + s : s;
	}

	String metres(double lat, double lon, JSONObject o) {
		return String.valueOf(Math.round(distance(lat, lon, o)));
	}

	/** Metres between a position and an object's latitude/longitude (haversine). */
	static double distance(double lat, double lon, JSONObject o) {
		double lat2 = o.optDouble("latitude", 0), lon2 = o.optDouble("longitude", 0);
		double dLat = Math.toRadians(lat2 - lat), dLon = Math.toRadians(lon2 - lon);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static List<JSONObject> byDistance(List<JSONObject> in) {
		Collections.sort(in, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.optLong("distance"), b.optLong("distance"));
			}
		});
		return in;
	}

	static long time(String s) {
		try {
			return new SimpleDateFormat(TIME_FORMAT).parse(s).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	static String ago(long time) {
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return minutes / (24 * 60) + "天前";
	}
}
