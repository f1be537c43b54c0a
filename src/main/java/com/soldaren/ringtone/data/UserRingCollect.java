/*
 * Keeps the user's collection of favorite rings as a process-wide singleton, stored in an XML
 * file, an SQLite table and, when a uid is saved in preferences, an online list. On construction,
 * init prepares storage: with no table yet, the XML file is parsed into userRings and copied into
 * a new table; otherwise the table is read and the phone, alarm and notification selections come
 * back from preferences. With a saved uid, a cached online list is then merged in and a background
 * sync is started. addRing and removeRing change ringList under a lock on LOG_TAG. They mirror the
 * change into userRings, the table and the XML file, push it online when logged in, and notify the
 * listener. onResult records which collected ring was set as a phone, alarm or notification sound.
 */
package com.soldaren.ringtone.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Xml;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppDirManager;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.FileUtils;
import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.ringtone.util.RingSetter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * ringList (inherited) is what callers see, while userRings holds only the local collection. They
 * are the same object after a table read, after a non-empty XML load and after logout, but differ
 * once an online merge replaces ringList.
 */
public class UserRingCollect extends RingDataSource implements LoginListener, ResultCallback{

	public static final String COLLECT_NAME = "userring_collect";
	/**
	 * Besides tagging logs, this String object is the monitor for every synchronized block here,
	 * so singleton creation and all list changes share one lock.
	 */
	static final String LOG_TAG = UserRingCollect.class.getSimpleName();
	/**
	 * Cleared by release; the next getInstance then builds a fresh object that reads storage
	 * again.
	 */
	private static UserRingCollect instance = null;
	private static final String USER_RING_FILE_PATH = AppDirManager.getConfigPath(AppDirManager.ConfigFile.USER_RING);
	private ArrayList<RingData> userRings;
	private UserRingDbHelper dbHelper;

	public String getPhoneRingId() {
		return phoneRingId;
	}

	/**
	 * These three hold a ring's rid or notSetValue. They come from XML attributes on the first run
	 * and from preferences afterwards, and onResult and deleteFromLocal update them.
	 */
	private String phoneRingId;

	public String getAlarmRingId() {
		return alarmRingId;
	}

	private String alarmRingId;

	public String getNotifRingId() {
		return notifRingId;
	}

	private String notifRingId;

	/**
	 * Preference keys under which the selected rids persist; readAllRings reads them on later
	 * starts, and loadFromXml and onResult write them.
	 */
	private final String phoneSelectKey = "user_ring_phone_select";
	private final String alarmSelectKey = "user_ring_alarm_select";
	private final String notifSelectKey = "user_ring_notification_select";
	/**
	 * Marker stored in a slot when no collected ring is selected for it.
	 */
	private final String notSetValue = "ringtoneduoduo_not_set";

	public final static int TYPE_DEFAULT = 0;
	public final static int TYPE_PHONE = 1;
	public final static int TYPE_NOTIFICATION = 2;

	private UserRingCollect() {
		AppLogger.verbose(LOG_TAG, "\r\n\r\n");
		AppLogger.verbose(LOG_TAG, "UserRingCollect initializer in");
		long begin = System.currentTimeMillis();
		init();
		AppLogger.verbose(LOG_TAG, "UserRingCollect initializer finish!  cost time:" + (System.currentTimeMillis() - begin));
	}

	/**
	 * Both lists must exist before initStorage, because loadFromXml and readAllRings append into
	 * userRings. Listener registration is skipped when peekInstance returns null.
	 */
	private void init() {
		ringList = new ArrayList<RingData>();
		userRings = new ArrayList<RingData>();

		initStorage();

		if (RingSetter.peekInstance() != null) {
			RingSetter.peekInstance().addListener(this);
		}

		// 检查程序是否已经登录，若已登录，则处理在线的收藏信息
		String uid = PrefsHelper.getStringWithDefault(AppInfoUtils.getContext(), "user_uid", "");
		if (!TextUtils.isEmpty(uid)) {
			AppLogger.verbose(LOG_TAG, "user is in login state, do merge work");
			// The cache merge runs synchronously before the sync thread starts, so ringList
			// already shows the cached online list while OnlineRingMerger runs.
			mergeFromCache(uid);
			syncUserRings(uid);
		}
	}

	public void release() {
		listener = null;
		instance = null;
	}

	@Override
	public String getUrl() {
		return null;
	}

	@Override
	public String getSourceName() {
		return COLLECT_NAME;
	}

	private void initStorage() {
		// The helper's onCreate and onUpgrade do nothing, so the table is made by createTable
		// below, not by the version mechanism.
		dbHelper = new UserRingDbHelper(AppInfoUtils.getContext(), "duoduo.ringtone.database", null, 3);

		// 确保user_ring.xml无论如何都存在
		File userRingFile = new File(USER_RING_FILE_PATH);
		if (!userRingFile.exists()) {
			try {
				// A failure here is only printed; loadFromXml then fails to open the file and
				// resets to an empty collection.
				userRingFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// tableExists also returns false if its query throws, which sends that case down the
		// first-run path. In this path the selections come from XML attributes. ringList becomes
		// userRings only when the XML held rings; otherwise it stays the empty list from init.
		if (!dbHelper.tableExists()) {
			AppLogger.verbose(LOG_TAG, "user ring db not exist");
			loadFromXml();

			// 第一次加载时，直接创建数据库
			dbHelper.createTable();

			// 将userRings中的数据全部写入数据库
			if (!dbHelper.insertRings(userRings)) {
				// 写入数据失败，则删除数据库
				dbHelper.dropTable();
			}
		} else {// 不是第一次使用，则读取数据库即可
			AppLogger.verbose(LOG_TAG, "user ring db exist, read db");
			// readAllRings also restores the three selection ids from preferences.
			dbHelper.readAllRings(userRings);
			ringList = userRings;
		}
	}

	public static UserRingCollect getInstance() {
		// The constructor runs inside this lock; mergeFromCache re-enters the same monitor on the
		// same thread.
		synchronized (LOG_TAG) {
			if (null == instance) {
				instance = new UserRingCollect();
			}
			return instance;
		}
	}
	//---- 以下为merge userringdata----//

	/**
	 * 从用户在线收藏的铃声列表的本地缓存中加载
	 * @param uid 用户id
     */
	private void mergeFromCache(String uid) {
		AppLogger.verbose(LOG_TAG, "getUserFavoriteRingFromCache begin");
		// The cache file is the uid followed by ".xml", appended to the cache directory path.
		String cachePath = AppDirManager.getDirPath(AppDirManager.DirType.CACHE) + uid + ".xml";
		File file = new File(cachePath);
		if (file.exists()) {
			AppLogger.verbose(LOG_TAG, "user online ring cache exists");
			try {
				// A missing file or an ArrayIndexOutOfBoundsException during parsing is printed
				// and leaves ringList unchanged; a null result only logs a warning.
				RingListResult result = RingListLoader.parseRingList(new FileInputStream(file));
				if (null != result) {
					synchronized (LOG_TAG) {
						AppLogger.verbose(LOG_TAG, "merge user local ring with online cache");
						// mergeRingList may upload local-only rids through NetUtils while this
						// lock is held and on the calling thread.
						ringList = mergeRingList(result.items);

						// 通知数据更新事件
						if (null != listener) {
							listener.onStatusChanged(this, 0);
						}
					}
				} else {
					AppLogger.warn(LOG_TAG, "parse user online ring cache failed!!");
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			AppLogger.verbose(LOG_TAG, "user online ring cache not exists");
		}
	}

	/**
	 * 在后台线程中同步用户在线收藏的铃声列表
	 * @param uid 用户id
     */
	private void syncUserRings(String uid) {
		// Each call starts a separate thread, so every login launches another OnlineRingMerger.
		new Thread(new OnlineRingMerger(this, uid)).start();
	}

	/**
	 * 合并在线收藏的铃声列表和本地的收藏铃声，并将本地独有的铃声上传到服务器
	 * @param onlineRings 在线收藏的铃声列表
	 * @return 合并后的铃声列表
	 */
	ArrayList<RingData> mergeRingList(ArrayList<RingData> onlineRings) {
		AppLogger.verbose(LOG_TAG, "mergeRingdata begin");
		long start = System.currentTimeMillis();

		ArrayList<RingData> newList = onlineRings;
		if (newList == null || newList.size() == 0) {
			// 没有在线铃声列表，直接返回本地铃声列表
			AppLogger.verbose(LOG_TAG, "online list is null, return mdata, size:" + ringList.size());
			return ringList;
		} else if (ringList == null || ringList.size() == 0) {
			// 在线列表非空，本地为空，则返回在线列表
			AppLogger.verbose(LOG_TAG, "mdata is null, return online list, size:" + newList.size());
			return newList;
		} else {
			if (userRings == null || userRings.size() == 0) {
				// 本地无收藏数据，直接返回在线数据
				AppLogger.verbose(LOG_TAG, "no local ring, return online list, size:" + newList.size());
				return newList;
			}

			// 合并userring数据
			HashMap<String, RingData> onlineRingMap = new HashMap<String, RingData>();// 记录在线收藏的铃声rid
			ArrayList<RingData> rings = new ArrayList<RingData>();// 保存合并结果
			ArrayList<RingData> notOnlineRings = new ArrayList<RingData>(); // 保存本地有而在线没有的数据
			AppLogger.verbose(LOG_TAG, "local ring size:" + ringList.size());
			AppLogger.verbose(LOG_TAG, "online ring size:" + newList.size());
			for (RingData onlineRing : newList) {
				// Keys are getRidNumber() rendered as a string, and local rings are matched the
				// same way, not by the rid field. Duplicate online rings stay in the result
				// because addAll copies newList whole.
				onlineRingMap.put(onlineRing.getRidNumber() + "", onlineRing);
			}
			rings.addAll(newList);

			for (RingData localRing : ringList) {
				if (!onlineRingMap.containsKey(localRing.getRidNumber()+"")) {
					// 这首曲子在线列表不存在，需要将它加入到最终结果和添加到服务器
					rings.add(localRing);
					notOnlineRings.add(localRing);
				}
			}

			if (notOnlineRings.size() > 0) {
				// 上传收藏当前用户没有，但本地已保存的铃声
				StringBuilder rids = new StringBuilder();
				for (RingData ring : notOnlineRings) {
					rids.append(ring.rid + "|");
				}
				// Drops the trailing separator, e.g. "7|9|" becomes "7|9". The buffer cannot be
				// empty here because notOnlineRings has at least one ring.
				String ridList = rids.substring(0, rids.length() - 1);
				AppLogger.verbose(LOG_TAG, "add user favorite, rid:" + ridList);
				// The reply is only logged; local-only rings stay in the merged list whether or
				// not the upload worked.
				byte[] ret = NetUtils.addUserFavorite(ridList);
				if (ret == null) {
					AppLogger.verbose(LOG_TAG, "add user favorite, return null");
				} else {
					AppLogger.verbose(LOG_TAG, "add user favorite, return:" + new String(ret));
				}
			}
			AppLogger.verbose(LOG_TAG, "merge ring size:" + rings.size());
			AppLogger.verbose(LOG_TAG, "mergeRingdata end, cost time:" + (System.currentTimeMillis() - start));

			return rings;
		}
	}

	//---- 以下为主要接口 ----//

	public int getCount() {
		synchronized (LOG_TAG) {
			return ringList.size();
		}
	}

	/**
	 * Case-insensitive linear scan that returns the first match, or null.
	 */
	public RingData findRingByRid(String rid) {
		synchronized (LOG_TAG) {
			for (int i = 0; i < ringList.size(); i++) {
				if (rid.equalsIgnoreCase(ringList.get(i).rid)) {
					return ringList.get(i);
				}
			}

			return null;
		}
	}

	public boolean containsRing(RingData ring) {
		return containsRid(ring.rid);
	}

	public boolean containsRingId(int ringId) {
		// The int becomes its decimal string, e.g. 42 gives "42", before the same scan as
		// containsRid.
		return containsRid("" + ringId);
	}

	public boolean containsRid(String rid) {
		synchronized (LOG_TAG) {
			for (int i = 0; i < ringList.size(); i++) {
				if (rid.equalsIgnoreCase(ringList.get(i).rid)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * A slot holding notSetValue never equals a decimal number string, so unset slots never match.
	 */
	public boolean isSelectedRingId(int ringId) {
		String sRing = String.valueOf(ringId);
		if (phoneRingId.equalsIgnoreCase(sRing) || alarmRingId.equalsIgnoreCase(sRing)
				|| notifRingId.equalsIgnoreCase(sRing)) {
			return true;
		} else {
			return false;
		}
	}

	//---- 以下为辅助函数 ----//
	private ArrayList<RingData> loadFromXml() {
		AppLogger.verbose(LOG_TAG, "UserRingCollect: read begin");
		boolean isError = false;
		try {
			FileInputStream fis = new FileInputStream(USER_RING_FILE_PATH);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(fis);
			Element rootElement = doc.getDocumentElement();

			int phoneSel = -1;
			int alarmSel = -1;
			int notificationSel = -1;

			// 判断老版本值的类型
			phoneRingId = rootElement.getAttribute("phone_ring_id");
			alarmRingId = rootElement.getAttribute("alarm_ring_id");
			notifRingId = rootElement.getAttribute("notif_ring_id");
			// getAttribute yields an empty string for an absent attribute, so only a file lacking
			// all three id attributes is read in the index format. There, a missing or non-numeric
			// phone_sel, alarm_sel or notification_sel makes parseInt throw, and the whole load
			// resets.
			if (TextUtils.isEmpty(phoneRingId) && TextUtils.isEmpty(alarmRingId) && TextUtils.isEmpty(notifRingId)) {
				// 找不到rid，说明老版本存的为选中位置
				phoneSel = Integer.parseInt(rootElement.getAttribute("phone_sel"));
				alarmSel = Integer.parseInt(rootElement.getAttribute("alarm_sel"));
				notificationSel = Integer.parseInt(rootElement.getAttribute("notification_sel"));
			}

			NodeList list = rootElement.getElementsByTagName("ring");
			for (int i = 0; i < list.getLength(); i++) {
				Node node = list.item(i);
				NamedNodeMap attrs = node.getAttributes();
				RingData ring = new RingData();

				ring.name = AppInfoUtils.getAttributeValue(attrs, "name");// 查询attrs得到对应的属性值
				ring.artist = AppInfoUtils.getAttributeValue(attrs, "artist");
				// A value that parseInt rejects becomes 0 for that field instead of aborting the
				// load; the same holds for score, playcnt, price and hasmedia.
				try {
					ring.duration = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs, "duration"));
				} catch (NumberFormatException e) {
					ring.duration = 0;
				}

				try {
					ring.score = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs, "score"));
				} catch (NumberFormatException e) {
					ring.score = 0;
				}

				try {
					ring.playCount = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs, "playcnt"));
				} catch (NumberFormatException e) {
					ring.playCount = 0;
				}
				ring.cailingId = AppInfoUtils.getAttributeValue(attrs, "cid");
				ring.validDate = AppInfoUtils.getAttributeValue(attrs, "valid");
				ring.singerId = AppInfoUtils.getAttributeValue(attrs, "singerId");
				try {
					ring.price = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs, "price"));
				} catch (NumberFormatException e) {
					ring.price = 0;
					e.printStackTrace();
				}
				try {
					ring.hasMedia = Integer.parseInt(AppInfoUtils.getAttributeValue(attrs, "hasmedia"));
				} catch (NumberFormatException e) {
					ring.hasMedia = 0;
					e.printStackTrace();
				}
				ring.rid = AppInfoUtils.getAttributeValue(attrs, "rid");
				// The bdurl attribute fills album, and writeRingsToXml writes album back under
				// that name; readAllRings always sets album to "".
				ring.album = AppInfoUtils.getAttributeValue(attrs, "bdurl");
				userRings.add(ring);
			}

			// With no rings, ringList stays the separate empty list made in init.
			if (userRings.size() > 0) {
				ringList = userRings;
			}

			HashMap<String, String> attributes = new HashMap<String, String>();
			// Reports the collected count as the event's value, with no attributes.
			AppInfoUtils.reportEventWithDuration(AppInfoUtils.getContext(), "COLLECT_RING_NUM", attributes,
					ringList.size());

			// Converts each stored index into a rid. Example: phone_sel "2" with five rings
			// selects the third ring's rid; -1 or an index at or past the size gives notSetValue.
			// Each result is saved under its preference key so later starts, which read the table,
			// restore it.
			if (TextUtils.isEmpty(phoneRingId) && TextUtils.isEmpty(alarmRingId) && TextUtils.isEmpty(notifRingId)) {
				// 旧版本存的为选中位置的情况，需要进行一次转换
				if (phoneSel >= 0 && phoneSel < ringList.size()) {
					phoneRingId = ringList.get(phoneSel).rid;
					PrefsHelper.putString(null, phoneSelectKey, phoneRingId);
				} else {
					phoneRingId = notSetValue;
					PrefsHelper.putString(null, phoneSelectKey, notSetValue);
				}

				if (alarmSel >= 0 && alarmSel < ringList.size()) {
					alarmRingId = ringList.get(alarmSel).rid;
					PrefsHelper.putString(null, alarmSelectKey, alarmRingId);
				} else {
					alarmRingId = notSetValue;
					PrefsHelper.putString(null, alarmSelectKey, notSetValue);
				}

				if (notificationSel >= 0 && notificationSel < ringList.size()) {
					notifRingId = ringList.get(notificationSel).rid;
					PrefsHelper.putString(null, notifSelectKey, notifRingId);
				} else {
					notifRingId = notSetValue;
					PrefsHelper.putString(null, notifSelectKey, notSetValue);
				}
			}

			AppLogger.verbose(LOG_TAG, "read " + getCount() + " rings.");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			isError = true;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			isError = true;
		} catch (SAXException e) {
			e.printStackTrace();
			isError = true;
		} catch (IOException e) {
			e.printStackTrace();
			isError = true;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			isError = true;
		} catch (NullPointerException e) {
			e.printStackTrace();
			isError = true;
		} catch (DOMException e) {
			e.printStackTrace();
			isError = true;
		}

		// Leaves an empty collection with every slot unset, whatever was partly read before the
		// failure.
		if (isError) {
			ringList.clear();
			userRings.clear();
			phoneRingId = notSetValue;
			alarmRingId = notSetValue;
			notifRingId = notSetValue;
		}
		return ringList;
	}

	// 数据更新写回文件
	private void saveRingsAsync(){
		new Thread(new SaveCollectRingsTask(this)).start();
	}
	/**
	 * Builds the whole document in memory under the lock, then writes it in one call. It writes
	 * userRings, so rings that exist only in a merged ringList never reach the file. The root
	 * carries the three ids, so the next loadFromXml reads the rid format, not indexes. Any
	 * exception returns false.
	 */
	final boolean writeRingsToXml() {
		synchronized (LOG_TAG) {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();

			try {
				serializer.setOutput(writer);
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "list");
				// num is written for completeness; loadFromXml counts ring elements instead of
				// reading it.
				serializer.attribute("", "num", String.valueOf(userRings.size()));
				serializer.attribute("", "phone_ring_id", phoneRingId);
				serializer.attribute("", "alarm_ring_id", alarmRingId);
				serializer.attribute("", "notif_ring_id", notifRingId);

				for (int i = 0; i < userRings.size(); i++) {
					RingData curData = userRings.get(i);
					serializer.startTag("", "ring");
					serializer.attribute("", "name", curData.name);
					serializer.attribute("", "artist", curData.artist);

					serializer.attribute("", "duration", String.valueOf(curData.duration));
					serializer.attribute("", "score", String.valueOf(curData.score));
					serializer.attribute("", "playcnt", String.valueOf(curData.playCount));
					serializer.attribute("", "rid", curData.rid);
					serializer.attribute("", "bdurl", curData.album);
					serializer.attribute("", "cid", curData.cailingId);
					serializer.attribute("", "valid", curData.validDate);
					serializer.attribute("", "hasmedia", String.valueOf(curData.hasMedia));
					serializer.attribute("", "singerId", curData.singerId);
					serializer.attribute("", "price", String.valueOf(curData.price));
					serializer.endTag("", "ring");
				}
				serializer.endTag("", "list");
				serializer.endDocument();

				FileUtils.writeTextFile(USER_RING_FILE_PATH, writer.toString());
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
	}

	/**
	 * cur indexes ringList; an index outside [0, size) returns false and changes nothing.
	 */
	public boolean removeRing(int cur) {
		synchronized (LOG_TAG) {
			if (cur < ringList.size() && cur >= 0) {
				String rid = ringList.get(cur).rid;
				ringList.remove(cur);

				deleteFromLocal(rid);
				deleteOnline(rid);

				// 通知数据更新事件
				if (null != listener) {
					listener.onStatusChanged(this, 0);
				}
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Selection ids are compared case-insensitively and reset in memory only; the new values reach
	 * storage through the XML rewrite below, not through preferences.
	 */
	private void deleteFromLocal(String rid) {
		// 删除本地列表
		AppLogger.verbose(LOG_TAG, "delete from local data, rid:" + rid);
		if (phoneRingId.equalsIgnoreCase(rid)) {
			phoneRingId = notSetValue;
		}
		if (alarmRingId.equalsIgnoreCase(rid)) {
			alarmRingId = notSetValue;
		}
		if (notifRingId.equalsIgnoreCase(rid)) {
			notifRingId = notSetValue;
		}

		// This match is case-sensitive and removes only the first ring with that rid.
		for (RingData ring : userRings) {
			if (ring.rid.equals(rid)) {
				AppLogger.verbose(LOG_TAG, "found in local, delete success");
				userRings.remove(ring);
				// Leaving the loop right after remove keeps the for-each iterator from running
				// over the changed list.
				break;
			}
		}
		// 重新将ring列表写回到文件（ringList与userRings为同一列表时，铃声已在removeRing中移除）
		saveRingsAsync();

		// Deletes every table row with that rid, using a bound parameter.
		dbHelper.deleteByRid(rid);
	}

	private void deleteOnline(final String rid) {
		// Without a saved uid the removal stays local.
		if (isLoggedIn()) {
			new Thread(new DeleteOnlineRingTask(this, rid)).start();
		}
	}


	/**
	 * There is no rid check, so a ring already in the list is added again; containsRing lets
	 * callers check first.
	 */
	public boolean addRing(RingData ring) {
		synchronized (LOG_TAG) {
			boolean ret;
			ret = ringList.add(ring);
			appendToLocal(ring);
			addOnline(ring);

			if (null != listener) {
				listener.onStatusChanged(this, 0);
			}
			return ret;
		}
	}

	private void appendToLocal(RingData ring) {
		AppLogger.verbose(LOG_TAG, "append to local data, name:" + ring.name);
		// When both names refer to one list, the ring was already added by addRing, and adding
		// again would duplicate it.
		if (ringList != userRings) {
			userRings.add(ring);
		}
		// insertRing ignores failures, so the table can miss a ring that the list and XML file
		// hold.
		dbHelper.insertRing(ring);
		saveRingsAsync();
	}

	private void addOnline(RingData ring) {
		if (isLoggedIn()) {
			new Thread(new AppendOnlineRingTask(this, ring)).start();
		}
	}

	private boolean isLoggedIn() {
		return !TextUtils.isEmpty(PrefsHelper.getStringWithDefault(AppInfoUtils.getContext(), "user_uid", ""));
	}


	@Override
	public void onLogout() {
		// 用户logout，替换回本地缓存的数据
		AppLogger.verbose(LOG_TAG, "user is logout");

		// Online-only rings from a merge disappear from view; userRings was never changed by the
		// merge.
		ringList = userRings;
		if (null != listener) {
			listener.onStatusChanged(this, 0);
		}
	}

	@Override
	public void onLogin() {
		// 用户登录，判断同步本地缓存数据到在线服务器
		AppLogger.verbose(LOG_TAG, "user is login");
		// Only the background sync runs here; unlike init, the cached online list is not merged
		// first.
		String uid = PrefsHelper.getStringWithDefault(AppInfoUtils.getContext(), "user_uid", "");
		if (!TextUtils.isEmpty(uid)) {
			syncUserRings(uid);
		}
	}

	@Override
	public void onFailure() {

	}

	/**
	 * type is a bitmask. Example: TYPE_CALL together with TYPE_ALARM, with rid found in ringList,
	 * stores rid in the phone and alarm slots and their preferences. If rid is not collected,
	 * those same slots are set to notSetValue instead. The loop does not stop at a match, so
	 * duplicate entries just repeat the same writes.
	 */
	@Override
	public void onResult(int type, String name, String rid) {

		synchronized (LOG_TAG) {
			boolean foundIt = false;
			for (int i = 0; i < ringList.size(); i++) {
				if (ringList.get(i).rid.equalsIgnoreCase(rid)) {
					foundIt = true;
					AppLogger.verbose(LOG_TAG, "updateRingSel: found the selected ring: pos = " + i);

					if ((type & RingSetter.TYPE_CALL) != 0) {
						phoneRingId = rid;
						PrefsHelper.putString(null, phoneSelectKey, rid);
					}
					if ((type & RingSetter.TYPE_MESSAGE) != 0) {
						notifRingId = rid;
						PrefsHelper.putString(null, notifSelectKey, rid);
					}
					if ((type & RingSetter.TYPE_ALARM) != 0) {
						alarmRingId = rid;
						PrefsHelper.putString(null, alarmSelectKey, rid);
					}
				}
			}

			if (!foundIt) {
				if ((type & RingSetter.TYPE_CALL) != 0) {
					phoneRingId = notSetValue;
					PrefsHelper.putString(null, phoneSelectKey, notSetValue);
				}
				if ((type & RingSetter.TYPE_MESSAGE) != 0) {
					notifRingId = notSetValue;
					PrefsHelper.putString(null, notifSelectKey, notSetValue);
				}
				if ((type & RingSetter.TYPE_ALARM) != 0) {
					alarmRingId = notSetValue;
					PrefsHelper.putString(null, alarmSelectKey, notSetValue);
				}
			}

			if (null != listener) {
				listener.onStatusChanged(this, 0);
			}

			// 类型为8或16时不写回文件
			if (type != RingSetter.TYPE_CONTACT && type != RingSetter.TYPE_NOTIFICATION) {
				saveRingsAsync();
			}
		}
	}

	/**
	 * Non-static so readAllRings can set the outer selection ids and read its preference keys.
	 */
	private class UserRingDbHelper extends SQLiteOpenHelper {

		private static final String TABLE_NAME = "user_ring_table";
		private final String TAG = UserRingDbHelper.class.getSimpleName();

		public UserRingDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

		}

		/**
		 * Column indexes follow createTable's order: 0 id, 1 rid, 2 name, 3 artist, 4 duration, 5
		 * score, 6 play_count, 7 cailing_id, 8 cailing_valid_date, 9 has_media, 10 singer_id, 11
		 * price. Sorting by id returns rings in insertion order.
		 */
		public void readAllRings(ArrayList<RingData> rings) {
			if (null == rings) {
				return;
			}

			SQLiteDatabase db = null;
			Cursor cursor = null;

			db = getReadableDatabase();
			if (null == db) {
				return;
			}
			String sql = "SELECT * FROM " + TABLE_NAME + " ORDER BY id ASC";
			cursor = db.rawQuery(sql, null);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					RingData ring = new RingData();

					// 读取数据库中的内容
					ring.name = cursor.getString(2);
					ring.artist = cursor.getString(3);
					ring.album = "";
					ring.cailingId = cursor.getString(7);
					ring.duration = cursor.getInt(4);
					ring.hasMedia = cursor.getInt(9);
					ring.playCount = cursor.getInt(6);
					ring.price = cursor.getInt(11);
					ring.rid = cursor.getString(1);
					ring.score = cursor.getInt(5);
					ring.singerId = cursor.getString(10);
					ring.validDate = cursor.getString(8);

					rings.add(ring);
				}

				cursor.close();
			}

			db.close();

			// 读取选中状态
			phoneRingId = PrefsHelper.getStringWithDefault(null, phoneSelectKey, notSetValue);
			alarmRingId = PrefsHelper.getStringWithDefault(null, alarmSelectKey, notSetValue);
			notifRingId = PrefsHelper.getStringWithDefault(null, notifSelectKey, notSetValue);
		}

		public void deleteByRid(String rid) {
			// 数据库操作
			SQLiteDatabase db = null;

			try {
				db = getWritableDatabase();
				String sql = "delete from " + TABLE_NAME + " where rid=?";
				db.execSQL(sql, new Object[] { rid });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != db) {
					db.close();
				}
			}
		}

		public void insertRing(RingData ring) {
			// 数据库操作
			SQLiteDatabase db = null;

			try {
				db = getWritableDatabase();
				String sql = "insert into " + TABLE_NAME
						+ " (rid, name, artist, duration, score, play_count, cailing_id, cailing_valid_date, has_media, singer_id, price)";
				sql += "VALUES (";
				// sqlEscapeString quotes each text value; numbers are written as plain integers.
				sql += DatabaseUtils.sqlEscapeString(ring.rid) + ",";
				sql += DatabaseUtils.sqlEscapeString(ring.name) + ",";
				sql += DatabaseUtils.sqlEscapeString(ring.artist) + ",";
				sql += Integer.toString(ring.duration) + ",";
				sql += Integer.toString(ring.score) + ",";
				sql += Integer.toString(ring.playCount) + ",";
				sql += DatabaseUtils.sqlEscapeString(ring.cailingId) + ",";
				sql += DatabaseUtils.sqlEscapeString(ring.validDate) + ",";
				sql += Integer.toString(ring.hasMedia) + ",";
				sql += DatabaseUtils.sqlEscapeString(ring.singerId) + ",";
				sql += Integer.toString(ring.price) + ");";

				db.execSQL(sql);
			} catch (Exception e) {
				// 插入失败时忽略
			} finally {
				if (null != db) {
					db.close();
				}
			}
		}

		/**
		 * Counts sqlite_master rows naming the table. Any exception yields false, which
		 * initStorage treats as a first run.
		 */
		public boolean tableExists() {
			boolean ret = false;
			SQLiteDatabase database = null;
			try {
				database = getReadableDatabase();
				String checkTable = "select count(*) as c from sqlite_master" + " where type ='table' and name ='" + TABLE_NAME + "' ";
				Cursor cursor = database.rawQuery(checkTable, null);
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						ret = true;
					}
				}
			} catch (Exception e) {
			}
			if (null != database) {
				database.close();
			}

			return ret;
		}

		/**
		 * 将给定列表中的铃声全部写入数据表中
		 */
		public boolean insertRings(ArrayList<RingData> rings) {
			if (null == rings) {
				return false;
			}

			if (rings.size() == 0) {
				return true;
			}

			@SuppressWarnings("resource")
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction(); // 手动设置开始事务
			try {
				for (RingData ring : rings) {
					String sql = "insert into " + TABLE_NAME
							+ " (rid, name, artist, duration, score, play_count, cailing_id, cailing_valid_date, has_media, singer_id, price)";
					sql += "VALUES (";
					sql += DatabaseUtils.sqlEscapeString(ring.rid) + ",";
					sql += DatabaseUtils.sqlEscapeString(ring.name) + ",";
					sql += DatabaseUtils.sqlEscapeString(ring.artist) + ",";
					sql += Integer.toString(ring.duration) + ",";
					sql += Integer.toString(ring.score) + ",";
					sql += Integer.toString(ring.playCount) + ",";
					sql += DatabaseUtils.sqlEscapeString(ring.cailingId) + ",";
					sql += DatabaseUtils.sqlEscapeString(ring.validDate) + ",";
					sql += Integer.toString(ring.hasMedia) + ",";
					sql += DatabaseUtils.sqlEscapeString(ring.singerId) + ",";
					sql += Integer.toString(ring.price) + ");";
					db.execSQL(sql);
				}
				db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (Exception e) {
				return false;
			} finally {
				db.endTransaction(); // 处理完成
				db.close();
			}

			return true;
		}

		/**
		 * IF NOT EXISTS makes a repeat call harmless; an SQL failure is only logged, and the
		 * database is closed either way.
		 */
		public void createTable() {
			SQLiteDatabase db = getWritableDatabase();
			try {

				String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME;
				sql += "(";
				sql += "id INTEGER PRIMARY KEY AUTOINCREMENT, ";
				sql += "rid VARCHAR, ";
				sql += "name VARCHAR, ";
				sql += "artist VARCHAR, ";
				sql += "duration INTEGER, ";
				sql += "score INTEGER, ";
				sql += "play_count INTEGER, ";
				sql += "cailing_id VARCHAR, ";
				sql += "cailing_valid_date VARCHAR, ";
				sql += "has_media INTEGER, ";
				sql += "singer_id VARCHAR, ";
				sql += "price INTEGER);";
				db.execSQL(sql);
				AppLogger.verbose(TAG, "Create cailing_id_table");
			} catch (SQLException e) {
				e.printStackTrace();
				AppLogger.warn(TAG, "Create cailing_id_table failed!");
			}

			db.close();
		}

		/**
		 * Called only when the first bulk insert fails, so the next start treats storage as new
		 * and reloads from XML.
		 */
		public void dropTable() {
			SQLiteDatabase db = null;
			try {
				db = getWritableDatabase();
				String sql;
				sql = "DROP TABLE " + TABLE_NAME + ";";
				db.execSQL(sql);
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (null != db) {
					db.close();
				}
			}
		}
	}
}
