// Stand-in for China Mobile's "mm" ring-back tone proxy (billing: order, gift, exchange, membership) and its SMS-auth (sign-in) server.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The tones are the catalogue's rings with a cid (rings.txt): the cid is the tone's musicId, the
 * MD5 of it (32 hex digits) its toneID in a ring box; either names it. A caller is known by its
 * token (the number it was issued to), else by the IMSI of its Authorization header (the number
 * that SIM signed in with, or the IMSI itself); with neither every mm request answers 999003.
 * Billing answers unpaid: order, gift and exchange give 301001 and open always fails; only a
 * test's own makeSubscriber makes a user a subscriber. Not billing: prelisten, user info, and the
 * ring box of a subscriber. The SMS code of a number is kept for lastCode (no SMS is sent here).
 */
public class MmServer {
	static final int BOX_SIZE = 10;

	static String base;
	/** toneID, name, singer, rid; by musicId and by toneID. */
	static final Map<String, String[]> tones = new HashMap<String, String[]>();
	static final Map<String, User> users = new HashMap<String, User>();
	static final Map<String, String> codes = new HashMap<String, String>();
	static final Map<String, String> tokens = new HashMap<String, String>();
	static final Map<String, String> imsis = new HashMap<String, String>();
	static final Random random = new Random();

	static class User {
		boolean subscriber;
		/** toneID to its valid day. */
		Map<String, String> box = new LinkedHashMap<String, String>();
		String current;
	}

	/** After AppServer.register: its catalogue and address are the tones' and the audio's. */
	public static void register(HttpServer server) {
		base = AppServer.base;
		for (Map<String, String> ring : AppServer.rings) {
			String cid = ring.get("cid");
			if (cid.length() > 0 && !tones.containsKey(cid)) {
				String[] tone = { md5(cid), ring.get("name"), ring.get("artist"), ring.get("rid") };
				tones.put(cid, tone);
				tones.put(tone[0], tone);
			}
		}
		server.createContext("/mm/", MmServer::handle);
		server.createContext("/wapServer/", MmServer::handle);
		System.setProperty("ringtone.mm.api", base + "mm/");
		System.setProperty("ringtone.mm", base + "mm/");
		System.setProperty("ringtone.wap", base);
	}

	/** Makes the user (a number, or the IMSI of a phone never signed in) a CRBT subscriber. */
	public static synchronized void makeSubscriber(String user) {
		user(user).subscriber = true;
	}

	/** The SMS code last issued to the number, or null. */
	public static synchronized String lastCode(String number) {
		return codes.get(number);
	}

	static synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String token = find(auth, "Token=\"([^\"]*)\"");
		String imsi = find(auth, "IMSI=\"([^\"]*)\"");
		String reply;
		if (path.startsWith("/wapServer/")) {
			reply = auth(path.substring(path.lastIndexOf('/') + 1), body, imsi);
		} else {
			String cmd = URLDecoder.decode(String.valueOf(find(ex.getRequestURI().getRawQuery(), "cmd=([^&]*)")), "UTF-8");
			String caller = token != null ? tokens.get(token)
					: imsi == null || imsi.length() == 0 ? null : imsis.getOrDefault(imsi, imsi);
			reply = mm((path.endsWith("mm_send.php") ? "send:" : "") + cmd, body, caller);
		}
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + reply + "</response>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	static String mm(String cmd, String body, String caller) {
		if (caller == null) {
			return result("999003", "用户未登录，请先登录");
		}
		User user = user(caller);
		String id = find(body, "<(?:musicId|crbtId)>([^<]*)<");
		String[] tone = id == null ? null : tones.get(id);
		if (cmd.equals("/user/query")) {
			return result("000000", "查询成功") + "<UserInfo><memLevel>" + (user.subscriber ? "1" : "0") + "</memLevel></UserInfo>";
		} else if (cmd.equals("/crbt/prelisten")) {
			return tone == null ? result("302001", "彩铃不存在") : result("000000", "查询成功") + "<streamUrl>" + audio(tone) + "</streamUrl>";
		} else if (cmd.equals("/crbt/open")) {
			return result("302011", "开通失败：未支付（模拟的计费服务不收费，也不开通业务）");
		} else if (!user.subscriber) {
			return result("301001", "您还未开通中国移动彩铃业务");
		} else if (cmd.equals("/crbt/box/query") || cmd.equals("/crbt/msisdn/query")) {
			StringBuilder list = new StringBuilder();
			for (Map.Entry<String, String> e : user.box.entrySet()) {
				if (cmd.equals("/crbt/box/query") || e.getKey().equals(user.current)) {
					String[] t = tones.get(e.getKey());
					list.append("<ToneInfo><toneID>").append(t[0]).append("</toneID><toneName>").append(AppServer.esc(t[1]))
							.append("</toneName><singerName>").append(AppServer.esc(t[2])).append("</singerName><price>200</price><toneValidDay>")
							.append(e.getValue()).append("</toneValidDay><tonePreListenAddress>").append(audio(t))
							.append("</tonePreListenAddress><toneType>1</toneType></ToneInfo>");
				}
			}
			return cmd.equals("/crbt/msisdn/query") && user.current == null ? result("302004", "您还没有设置默认彩铃")
					: result("000000", "查询成功") + list;
		} else if (tone == null) {
			return result("302001", "彩铃不存在");
		} else if (cmd.equals("/crbt/order")) {
			if (!user.box.containsKey(tone[0]) && user.box.size() >= BOX_SIZE) {
				return result("303023", "彩铃库已满");
			}
			user.box.putIfAbsent(tone[0], validDay());
			return result("000000", "订购成功");
		} else if (cmd.endsWith("/crbt/present")) {
			String to = find(body, "<receivemdn>([^<]*)<");
			if (to == null || !to.matches("1\\d{10}")) {
				return result("302002", "手机号码不正确");
			} else if (user(to).box.containsKey(tone[0])) {
				return result("999002", "该号码已拥有这首彩铃");
			}
			user(to).box.put(tone[0], validDay());
			return result("000000", cmd.startsWith("send:") ? "兑换成功" : "赠送成功");
		} else if (!user.box.containsKey(tone[0])) {
			return result("302003", "您的彩铃库中没有这首彩铃");
		} else if (cmd.equals("/crbt/box/default")) {
			user.current = tone[0];
			return result("000000", "设置成功");
		} else if (cmd.equals("/crbt/box/delete")) {
			user.box.remove(tone[0]);
			if (tone[0].equals(user.current)) {
				user.current = null;
			}
			return result("000000", "删除成功");
		}
		return result("999999", "不支持的请求：" + cmd);
	}

	static String auth(String op, String body, String imsi) {
		String number = find(body, "<msisdn>([^<]*)<");
		if (op.equals("wapinit2")) {
			String bound = imsis.get(find(body, "<imsi>([^<]*)<"));
			return bound == null ? result("100001", "无法识别本机号码，请用短信验证码登录") : result("000000", "初始化成功") + "<token>" + token(bound) + "</token>";
		} else if (op.equals("getValidateCode")) {
			if (number == null || !number.matches("1\\d{10}")) {
				return result("200001", "手机号码不正确");
			}
			codes.put(number, String.format("%06d", random.nextInt(1000000)));
			return result("000000", "验证码已发送");
		} else if (op.equals("smsLoginAuthNew")) {
			String code = number == null ? null : codes.get(number);
			if (code == null || !code.equals(find(body, "<validateCode>([^<]*)<"))) {
				return result("200002", "验证码错误");
			}
			codes.remove(number);
			if (imsi != null && imsi.length() > 0) {
				imsis.put(imsi, number);
			}
			return result("000000", "登录成功") + "<token>" + token(number) + "</token>";
		}
		return result("999999", "不支持的请求：" + op);
	}

	static User user(String key) {
		if (!users.containsKey(key)) {
			users.put(key, new User());
		}
		return users.get(key);
	}

	static String token(String number) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, number);
		return token;
	}

	// a tone is valid for a year from when it lands in a box
	static String validDay() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
	}

	static String audio(String[] tone) {
		return base + "ring/" + tone[3] + ".mp3";
	}

	static String result(String code, String msg) {
		return "<resCode>" + code + "</resCode><resMsg>" + AppServer.esc(msg) + "</resMsg>";
	}

	static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex).matcher(text == null ? "" : text);
		return m.find() ? m.group(1) : null;
	}

	static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
