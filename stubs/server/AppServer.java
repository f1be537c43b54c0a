// Stand-in for the app's own server: answers NetUtils' requests (?type=<op>&...) from the files in stubs/server/data and its own state.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * rings.txt is the catalogue (one ring per line, columns named by its first line; lists = the list
 * ids the ring is on, area = its area list). The other *.txt files are XML replies written one
 * element per line. Audio is served from tone1..3.mp3/.aac with Range support.
 */
public class AppServer {
	private static final int PAGE_SIZE = 25;

	/** Reports, logs and feedback as received (type and parameters; a POST's text under "content"). */
	public static final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Files PUT by the upload (BcsUploader), by path. */
	public static final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	/** Favourite rids and made rings per signed-in user (uid). */
	public static final Map<String, List<String>> favourites = new ConcurrentHashMap<String, List<String>>();
	public static final Map<String, List<Map<String, String>>> madeRings = new ConcurrentHashMap<String, List<Map<String, String>>>();
	/** Random cailing switch per user (device id): "1" or "0". */
	public static final Map<String, String> randomCailing = new ConcurrentHashMap<String, String>();

	static File dataDir;
	static String base, host;
	static List<Map<String, String>> rings = new ArrayList<Map<String, String>>();
	static int nextRid = 900001;

	public static void register(HttpServer server, String baseUrl) throws IOException {
		base = baseUrl;
		host = baseUrl.substring("http://".length(), baseUrl.length() - 1);
		dataDir = new File(System.getProperty("stub.data", "stubs/server/data"));
		String[] columns = null;
		for (String line : Files.readAllLines(new File(dataDir, "rings.txt").toPath(), StandardCharsets.UTF_8)) {
			if (columns == null) {
				columns = line.substring(1).split("\t");
			} else if (line.trim().length() > 0) {
				String[] f = line.split("\t", -1);
				Map<String, String> ring = new HashMap<String, String>();
				for (int i = 0; i < columns.length; i++) {
					ring.put(columns[i], f[i]);
				}
				rings.add(ring);
			}
		}
		Collections.sort(rings, (a, b) -> Integer.parseInt(b.get("playcnt")) - Integer.parseInt(a.get("playcnt")));
		server.createContext("/", AppServer::handle);
	}

	/** What arrived for one report type, e.g. "clog", "realact", "advice", "setring". */
	public static List<Map<String, String>> received(String type) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		synchronized (received) {
			for (Map<String, String> q : received) {
				if (type.equals(q.get("type")))
					list.add(q);
			}
		}
		return list;
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
			if (method.equals("PUT")) {
				uploads.put(path, readAll(ex.getRequestBody()));
				send(ex, 200, "text/plain", "ok".getBytes());
			} else if (method.equals("POST")) {
				String content = parseQuery(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).get("content");
				q.put("content", new String(Base64.getDecoder().decode(content), StandardCharsets.UTF_8));
				received.add(q);
				send(ex, 200, "text/plain", "ok".getBytes());
			} else if (path.startsWith("/ring/")) {
				String[] name = path.substring(6).split("\\.");
				Map<String, String> ring = find(rings, "rid", name[0]);
				sendRange(ex, "audio/" + name[1], ring == null ? null : read("tone" + (Integer.parseInt(name[0]) % 3 + 1) + "." + name[1]));
			} else if (path.startsWith("/img/")) {
				sendRange(ex, "image/png", read("pic.png"));
			} else if (path.startsWith("/apk/")) {
				byte[] apk = new byte[40 * 1024 + path.length()];
				new Random(path.hashCode()).nextBytes(apk);
				sendRange(ex, "application/vnd.android.package-archive", apk);
			} else if (path.startsWith("/web/")) {
				send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + path.substring(5) + "</h1></body></html>").getBytes());
			} else if (uploads.containsKey(path)) {
				sendRange(ex, "audio/mpeg", uploads.get(path));
			} else {
				String body = q.containsKey("type") ? answer(q) : null;
				send(ex, body == null ? 404 : 200, body != null && body.startsWith("<") ? "text/xml; charset=utf-8" : "text/plain; charset=utf-8",
						body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	static String answer(Map<String, String> q) throws IOException {
		String type = q.get("type"), uid = q.get("uid"), rid = q.get("rid");
		switch (type) {
		case "config": case "push": case "banner": case "hotkey": case "family": case "otherfamily": case "category":
			return xmlFile(type + ".txt");
		case "list":
			return listPage(q, listRings(q));
		case "search":
			List<Map<String, String>> found = new ArrayList<Map<String, String>>();
			String key = q.getOrDefault("key", "").toLowerCase();
			for (Map<String, String> r : rings) {
				if (rid != null ? r.get("rid").equals(rid)
						: key.length() > 0 && (r.get("name").toLowerCase().contains(key) || r.get("artist").toLowerCase().contains(key)))
					found.add(r);
			}
			return listPage(q, found);
		case "geturlv1":
			// the reply names the format asked for; no format gets the mp3 (a made ring: its own file)
			String format = q.getOrDefault("format", ""), ext = format.equalsIgnoreCase("aac") ? "aac" : "mp3";
			Map<String, String> ring = find(rings, "rid", rid), made = findMade(rid);
			String url = made != null ? made.get("url") : ring != null ? base + "ring/" + rid + "." + ext : null;
			return url == null ? null : (ext.equals("aac") ? "24000" : "32000") + "\t" + format + "\t" + url;
		case "ring":
			ring = find(rings, "cid", q.get("cid"));
			for (Map<String, String> r : rings) // a ring box names its tones by the MD5 of the cid
				if (ring == null && r.get("cid").length() > 0 && MmServer.md5(r.get("cid")).equals(q.get("cid")))
					ring = r;
			return ring == null ? null : base + "ring/" + ring.get("rid") + ".mp3";
		case "fav":
			List<Map<String, String>> favs = new ArrayList<Map<String, String>>();
			for (String id : userList(favourites, uid)) {
				favs.add(find(rings, "rid", id) != null ? find(rings, "rid", id) : findMade(id));
			}
			favs.removeAll(Collections.singleton(null));
			return listXml(favs, false, "");
		case "favadd":
			for (String id : q.get("rids").split("\\|")) {
				if (!userList(favourites, uid).contains(id))
					userList(favourites, uid).add(id);
			}
			return "ok";
		case "favdel":
			userList(favourites, uid).remove(rid);
			return "ok";
		case "genrid":
			synchronized (AppServer.class) {
				return String.valueOf(nextRid++);
			}
		case "inform":
			for (String path : uploads.keySet()) {
				if (path.startsWith("/duoduo-ring-user-upload/") && path.substring(path.lastIndexOf('/') + 1).startsWith(rid + ".")) {
					Map<String, String> r = new HashMap<String, String>(q);
					r.put("playcnt", "0");
					r.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
					r.put("url", base + path.substring(1));
					userList(madeRings, uid).remove(find(userList(madeRings, uid), "rid", rid));
					userList(madeRings, uid).add(r);
					return "1";
				}
			}
			return "0";
		case "userring":
			return listXml(userList(madeRings, uid), false, "");
		case "delring":
			made = find(userList(madeRings, uid), "rid", rid);
			if (made != null) {
				userList(madeRings, uid).remove(made);
				uploads.remove(made.get("url").substring(base.length() - 1));
			}
			return "ok";
		case "getrandomcailing":
			return randomCailing.getOrDefault(q.get("user"), "0");
		case "setrandomcailing":
			randomCailing.put(q.get("user"), q.get("enable"));
			received.add(q);
			return "ok";
		case "event": case "adaction": case "ringaction": case "ringid": case "sdkerror": case "notfound": case "setring": case "randomcailing":
			received.add(q);
			return "ok";
		default:
			return null;
		}
	}

	// A list by id (sorted by play count), an area list (24/25, area from tag), shuffled by rand when given.
	static List<Map<String, String>> listRings(Map<String, String> q) {
		String id = q.getOrDefault("listid", "0");
		boolean areaList = id.equals("24") || id.equals("25");
		String area = q.getOrDefault("tag", "");
		for (int i = 0; areaList && area.length() == 0; i++) {
			area = rings.get(i).get("area");
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : rings) {
			if (areaList ? r.get("area").equals(area) : Arrays.asList(r.get("lists").split(",")).contains(id))
				list.add(r);
		}
		q.put("area", areaList ? area : "");
		int rand = Integer.parseInt(q.getOrDefault("rand", "0"));
		if (rand > 0)
			Collections.shuffle(list, new Random(rand));
		return list;
	}

	static String listPage(Map<String, String> q, List<Map<String, String>> list) {
		int size = Integer.parseInt(q.getOrDefault("pagesize", "" + PAGE_SIZE));
		int from = Math.min(list.size(), Integer.parseInt(q.getOrDefault("page", "0")) * size);
		int to = Math.min(list.size(), from + size);
		return listXml(list.subList(from, to), to < list.size(), q.getOrDefault("area", ""));
	}

	static String listXml(List<Map<String, String>> list, boolean hasMore, String area) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<list hasmore=\"" + hasMore + "\" area=\"" + esc(area)
				+ "\" baseurl=\"" + base + "\">\n");
		for (Map<String, String> r : list) {
			String rid = r.get("rid");
			String mp3 = r.containsKey("url") ? r.get("url") : base + "ring/" + rid + ".mp3";
			String aac = r.containsKey("url") ? "" : base + "ring/" + rid + ".aac";
			String cid = r.getOrDefault("cid", "");
			sb.append("<ring name=\"").append(esc(r.get("name"))).append("\" artist=\"").append(esc(r.get("artist")))
					.append("\" duration=\"").append(r.get("duration")).append("\" score=\"0\" playcnt=\"").append(r.get("playcnt"))
					.append("\" rid=\"").append(rid).append("\" bdurl=\"\" hbr=\"32000\" hurl=\"").append(mp3)
					.append("\" lbr=\"").append(aac.length() > 0 ? "24000" : "0").append("\" lurl=\"").append(aac)
					.append("\" mp3br=\"32000\" mp3url=\"").append(mp3).append("\" isnew=\"").append(r.getOrDefault("isnew", "0"))
					.append("\" cid=\"").append(cid).append("\" valid=\"\" singerId=\"\" price=\"").append(cid.length() > 0 ? "200" : "0")
					.append("\" hasmedia=\"1\" date=\"").append(r.getOrDefault("date", "")).append("\"/>\n");
		}
		return sb.append("</list>\n").toString();
	}

	// First line: the root element; then one child per line: tag, then name=value fields (text= is the element's text).
	static String xmlFile(String file) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		String root = null;
		for (String line : Files.readAllLines(new File(dataDir, file).toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().length() == 0)
				continue;
			String[] f = fill(line).split("\t");
			String text = null;
			sb.append('<').append(f[0]);
			for (int i = 1; i < f.length; i++) {
				String name = f[i].substring(0, f[i].indexOf('=')), value = f[i].substring(name.length() + 1);
				if (name.equals("text"))
					text = value;
				else
					sb.append(' ').append(name).append("=\"").append(esc(value)).append('"');
			}
			boolean isRoot = root == null;
			if (isRoot)
				root = f[0];
			sb.append(isRoot ? ">" : text == null ? "/>" : ">" + esc(text) + "</" + f[0] + ">").append('\n');
		}
		return sb.append("</").append(root).append(">\n").toString();
	}

	static String fill(String line) {
		line = line.replace("{base}", base).replace("{host}", host);
		Matcher m = Pattern.compile("\\{day([+-]\\d+)\\}").matcher(line);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, Integer.parseInt(m.group(1)));
			m.appendReplacement(sb, new SimpleDateFormat("yyyyMMddHH").format(c.getTime()));
		}
		return m.appendTail(sb).toString();
	}

	static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
		for (Map<String, String> r : list) {
			if (r.get(key).equals(value))
				return r;
		}
		return null;
	}

	static Map<String, String> findMade(String rid) {
		for (List<Map<String, String>> list : madeRings.values()) {
			if (find(list, "rid", rid) != null)
				return find(list, "rid", rid);
		}
		return null;
	}

	static <T> List<T> userList(Map<String, List<T>> map, String uid) {
		return map.computeIfAbsent(uid == null ? "" : uid, k -> Collections.synchronizedList(new ArrayList<T>()));
	}

	static void sendRange(HttpExchange ex, String type, byte[] data) throws IOException {
		if (data == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		int start = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (start >= data.length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, type, new byte[0]);
		} else if (start > 0) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
			send(ex, 206, type, Arrays.copyOfRange(data, start, data.length));
		} else {
			send(ex, 200, type, data);
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static Map<String, String> parseQuery(String query) throws IOException {
		Map<String, String> q = new LinkedHashMap<String, String>();
		for (String param : query == null ? new String[0] : query.split("&")) {
			int eq = param.indexOf('=');
			if (eq > 0)
				q.put(param.substring(0, eq), URLDecoder.decode(param.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	static byte[] read(String file) throws IOException {
		File f = new File(dataDir, file);
		return f.exists() ? Files.readAllBytes(f.toPath()) : null;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
