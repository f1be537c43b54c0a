/*
 * Every request goes through buildUrl, which fills in the common parameters if needed, appends the
 * type and the caller's parameters, and percent-encodes each value. get fetches synchronously on
 * the calling thread, send does the same on a new thread and drops the result, and post sends a
 * Base64 body. Many public methods are thin aliases that forward to one another. downloadFile
 * stands apart: it fetches any URL into a file and resumes from a byte offset when the server
 * answers with partial content.
 */
package com.soldaren.ringtone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.kernel.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用服务器的客户端。每个请求都是 服务器地址?user=…&prod=…&isrc=…&type=操作&参数 的形式
 * （与 RingDownloadDatabase 的 geturlv1 请求相同），服务器地址在生成请求时从系统属性
 * ringtone.server 读取。返回数据的方法在失败时返回 null。
 */
public class NetUtils {
	private static final String TAG = NetUtils.class.getSimpleName();

	// user、prod、isrc 三个公共参数
	private static String commonParams = null;

	/**
	 * 每次启动app时生成公共参数
	 */
	public static void init() {
		// The values are built once and cached. buildUrl calls this itself when it has not yet
		// run, so an explicit call only matters to refresh them.
		commonParams = "user=" + AppInfoUtils.getUserId() + "&prod=" + AppInfoUtils.getAppVersionName()
				+ "&isrc=" + AppInfoUtils.getVersionWithChannel();
	}

	public static String getServerUrl() {
		// When the property is unset, string concatenation produces the text null followed by ?,
		// so the property must be set before the first request.
		return System.getProperty("ringtone.server") + "?";
	}

	/**
	 * 对 key=value&key=value 形式的参数串逐个编码参数值
	 */
	public static String urlEncode(String query) {
		StringBuilder sb = new StringBuilder();
		for (String param : query.split("&")) {
			// Empty pieces from a leading, trailing or doubled '&' are dropped, so params that
			// begin with '&' join cleanly.
			if (param.length() == 0) {
				continue;
			}
			// pos is one past the first '=', so the key and '=' are kept as they are and only the
			// value is encoded. A piece without '=' gives pos 0 and is encoded whole. Example:
			// key=a b becomes key=a%20b.
			int pos = param.indexOf('=') + 1;
			sb.append(sb.length() == 0 ? "" : "&").append(param.substring(0, pos)).append(Uri.encode(param.substring(pos)));
		}
		return sb.toString();
	}

	private static String buildUrl(String type, String params) {
		if (commonParams == null) {
			init();
		}
		// commonParams has no leading '&', and every params string passed in starts with '&' or is
		// empty, so the parts join into one query string that is then encoded piece by piece.
		return getServerUrl() + urlEncode(commonParams + "&type=" + type + params);
	}

	private static byte[] get(String type, String params) {
		// Blocks on the caller's thread until HttpUtils returns.
		return HttpUtils.httpGet(buildUrl(type, params));
	}

	// 不需要结果的上报：界面线程也会调用，在后台线程发送
	private static void send(final String type, final String params) {
		new Thread() {
			public void run() {
				get(type, params);
			}
		}.start();
	}

	// 文本内容先做Base64编码，再以表单字段content提交
	private static boolean post(String type, String params, String content) {
		// content is Base64-encoded from its UTF-8 bytes before HttpUtils sends it, and the
		// boolean is whatever httpPost reports.
		return HttpUtils.httpPost(buildUrl(type, params), Base64Codec.encodeToString(content, "UTF-8", null));
	}

	private static String uid() {
		// Reads the saved user_uid preference and falls back to an empty string, so requests made
		// with no stored uid carry uid= with nothing after it.
		return "&uid=" + PrefsHelper.getStringWithDefault(null, "user_uid", "");
	}

	/**
	 * 0 没有网络，1 wifi，2 移动网络
	 */
	public static int getNetworkType() {
		NetworkInfo info = AppInfoUtils.getActiveNetworkInfo();
		// A null info means there is no active network. Any connected network that is not wifi
		// counts as mobile (2).
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	public static int getNetType() {
		return getNetworkType();
	}

	// 铃声列表的一页，page 从0开始
	public static byte[] getRingListData(int listId, int page, int pageSize) {
		// The overloads default tag to empty and rand to 0, and all of them build the same list
		// request.
		return getRingListData(listId, page, pageSize, "", 0);
	}

	public static byte[] getRingListData(int listId, int page, int pageSize, int rand) {
		return getRingListData(listId, page, pageSize, "", rand);
	}

	public static byte[] getRingListData(int listId, int page, int pageSize, String tag) {
		return getRingListData(listId, page, pageSize, tag, 0);
	}

	public static byte[] getRingListData(int listId, int page, int pageSize, String tag, int rand) {
		return get("list", "&listid=" + listId + "&page=" + page + "&pagesize=" + pageSize + "&tag=" + tag + "&rand=" + rand);
	}

	// 搜索：key 为关键字，后面可带 &rid=…、&src=…
	public static byte[] getSearchData(String key, int page, int pageSize) {
		// Because buildUrl splits on '&' before encoding, any extra &name=value pairs embedded in
		// key become separate parameters.
		return get("search", "&key=" + key + "&page=" + page + "&pagesize=" + pageSize);
	}

	// 彩铃（cailingId）的下载地址
	public static byte[] getUrlByCailingId(String cailingId, boolean retry, String type) {
		// retry chooses the reason sent: failconnect after a failed connection, nolink otherwise.
		// type becomes the request type, so the caller picks the server operation.
		return get(type, "&cid=" + cailingId + "&reason=" + (retry ? "failconnect" : "nolink"));
	}

	// 与 geturlv1 相同：返回 "比特率\t格式\t地址"
	public static byte[] getRingUrl(String rid, int network, String format, String from, String reason) {
		return get("geturlv1", "&rid=" + rid + "&network=" + network + "&format=" + format + "&from=" + from + "&reason=" + reason);
	}

	public static byte[] getConfigData() {
		return get("config", "");
	}

	public static boolean download(String url, String path, boolean resume) {
		return downloadFile(url, path, resume);
	}

	public static boolean downloadFile(String url, String path, boolean resume) {
		// With resume, the existing file length is the start offset, and File.length returns 0 for
		// a missing file. Without resume, the download starts at byte 0.
		return downloadFile(null, url, path, resume ? new File(path).length() : 0, null);
	}

	/**
	 * 断点续传下载，与 DownloadManager.DownloadTask.downloadFile 相同；服务器不支持 Range 时从头下载
	 */
	public static boolean downloadFile(Context context, String url, String path, long start, DownloadListener dl) {
		AppLogger.verbose(TAG, "download: url = " + url + ", path = " + path + ", start = " + start);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Asks for everything from start onward. A server that ignores the header answers 200
			// with the whole file.
			conn.setRequestProperty("RANGE", "bytes=" + start + "-");
			conn.connect();
			int filesize = conn.getContentLength();
			// Any non-2xx status, or a content length that is unknown (-1) or zero, is reported as
			// error 0 and returns false before the file is touched.
			if (conn.getResponseCode() / 100 != 2 || filesize <= 0) {
				if (dl != null)
					dl.onDownloadError(0);
				return false;
			}
			// Only 206 means the range was honoured. Any other 2xx body is the whole file, so
			// writing restarts at offset 0.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				start = 0;
			}
			if (dl != null)
				dl.onTotalLength(filesize + start);

			InputStream input = conn.getInputStream();
			RandomAccessFile savedFile = new RandomAccessFile(path, "rw");
			// Truncating to start discards any bytes past the resume point, or the whole old file
			// when start was reset to 0.
			savedFile.setLength(start);
			savedFile.seek(start);
			byte[] b = new byte[1024 * 10];
			long pos = start;
			int nRead;
			while ((nRead = input.read(b, 0, b.length)) > 0) {
				savedFile.write(b, 0, nRead);
				pos += nRead;
				if (dl != null) {
					dl.onBytesReceived(pos);
					// Cancellation is checked only when dl is set, after each buffer is written
					// and reported. Breaking out still closes the file and returns true.
					if (UpdateTask.cancelled) {
						dl.onDownloadCancelled();
						break;
					}
				}
			}
			savedFile.close();
			conn.disconnect();
			// Completion is reported only when UpdateTask.cancelled is clear, so a cancelled
			// download gets onDownloadCancelled and no completion.
			if (dl != null && !UpdateTask.cancelled)
				dl.onDownloadComplete();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			if (dl != null)
				dl.onDownloadError(0);
			return false;
		}
	}

	// 实时上报，如激活和播放
	public static boolean sendRequest(String msg) {
		// Posts msg as the Base64 body of a realact request and returns whether the post
		// succeeded.
		return post("realact", "", msg);
	}

	public static boolean sendLogFile(String content, String type) {
		return post(type, "", content);
	}

	public static void uploadLog(String content, String type) {
		sendLogFile(content, type);
	}

	public static boolean postAdvice(String advice, String contact) {
		// The advice text travels in the body, and contact goes as a query parameter.
		return post("advice", "&contact=" + contact, advice);
	}

	/**
	 * Runs get on the calling thread and discards the response, so the caller is blocked until the
	 * request finishes.
	 */
	public static void logEvent(String act, String status, String detail) {
		get("event", "&act=" + act + "&status=" + status + "&detail=" + detail);
	}

	public static void report(String act, String status, String detail) {
		logEvent(act, status, detail);
	}

	public static void reportAdAction(String act) {
		get("adaction", "&act=" + act);
	}

	public static void logRingAction(int rid, int action, String src) {
		// Sent from a new thread, so this returns at once and the response is ignored.
		send("ringaction", "&rid=" + rid + "&act=" + action + "&src=" + src);
	}

	public static void reportRingAction(int rid, int action, String src) {
		logRingAction(rid, action, src);
	}

	/**
	 * Sends the same ringaction request as reportRingAction, and only the action code tells the
	 * two apart.
	 */
	public static void reportCollect(int rid, int action, String src) {
		logRingAction(rid, action, src);
	}

	public static void logRingId(int rid) {
		send("ringid", "&rid=" + rid);
	}

	public static void reportSdkInitError(String msg) {
		get("sdkerror", "&msg=" + msg);
	}

	public static void logNotFound(String msg) {
		get("notfound", "&msg=" + msg);
	}

	// type: 1 来电 2 短信 3 闹钟 4 联系人
	public static void setRing(int rid, int type, String from) {
		get("setring", "&rid=" + rid + "&settype=" + type + "&from=" + from);
	}

	// 随机彩铃开关，返回 "1" 或 "0"
	public static byte[] getRandomCailingState() {
		return get("getrandomcailing", "");
	}

	public static byte[] getRandomCailingSwitch() {
		return getRandomCailingState();
	}

	/**
	 * enabled maps to enable=1 or enable=0, and the response is discarded.
	 */
	public static void setRandomCailingEnabled(boolean enabled) {
		get("setrandomcailing", "&enable=" + (enabled ? 1 : 0));
	}

	// 来电时让服务器随机换一首已购彩铃
	public static void requestRandomCailing() {
		get("randomcailing", "");
	}

	public static byte[] getHotKeyData() {
		return get("hotkey", "");
	}

	public static byte[] getFamilyData() {
		return get("family", "");
	}

	public static byte[] getOtherFamilyData() {
		return get("otherfamily", "");
	}

	public static byte[] getCategoryData() {
		return get("category", "");
	}

	public static byte[] getBannerData() {
		return get("banner", "");
	}

	// 当前登录用户的收藏
	public static byte[] getOnlineRingData() {
		// The uid is read from preferences on every call, so the result follows whatever uid is
		// stored at that moment.
		return get("fav", uid());
	}

	// rids 形如 "12|34"
	public static byte[] addUserFavorite(String rids) {
		// rids is passed as given, and its '|' separators are encoded by buildUrl along with the
		// rest of the value.
		return get("favadd", uid() + "&rids=" + rids);
	}

	public static void appendOnlineRing(String rid) {
		// A single rid goes through the same favadd request as a one-item list.
		addUserFavorite(rid);
	}

	public static void deleteOnlineRing(String rid) {
		get("favdel", uid() + "&rid=" + rid);
	}

	// 当前登录用户上传的自制铃声
	public static byte[] fetchUserRingBytes() {
		return get("userring", uid());
	}

	public static void deleteCachedRing(String rid) {
		send("delring", uid() + "&rid=" + rid);
	}

	public static String genRid() {
		byte[] rid = get("genrid", uid());
		// A failed request yields an empty string rather than null. The body is decoded with the
		// platform default charset.
		return rid == null ? "" : new String(rid);
	}

	// 铃声文件上传后登记到当前用户名下
	public static boolean informServer(RingData ring, String category) {
		byte[] ret = get("inform", uid() + "&rid=" + ring.rid + "&name=" + ring.name + "&artist=" + ring.artist
				+ "&duration=" + ring.duration + "&cat=" + category);
		// Success only when the body is exactly the text 1. A null response or any other text,
		// including trailing whitespace, counts as failure.
		return ret != null && "1".equals(new String(ret));
	}
}
