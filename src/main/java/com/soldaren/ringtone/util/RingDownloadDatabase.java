/*
 * Keeps a SQLite table of ringtone download records keyed by rid, and runs one background thread
 * per rid that finds a media URL, resumes the transfer with an HTTP Range request and writes the
 * bytes into the record's cache file. getInstance builds a single shared instance. Its constructor
 * creates the table and, if a legacy download table still exists, starts TableMigrateThread to
 * fold that table's rows into the current one. requestDownload is the entry point: it looks up or
 * inserts the record, cancels ready threads for other rids, and starts a DownloadThread unless the
 * file is already complete. Each thread reports start, progress, finish, cancel and error codes to
 * the registered listeners and writes sizes and link details back through updateSongInfo. Database
 * work is serialized by locking on the TAG string, and the thread map by locking on the map
 * itself.
 */
package com.soldaren.ringtone.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.data.UserRingCollect;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.kernel.FileLogger;
import com.soldaren.ringtone.kernel.HttpUtils;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.videoringtone.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/*
    铃声下载管理：用一张数据库表记录下载信息，并管理下载线程
 */
public class RingDownloadDatabase extends SQLiteOpenHelper {
    /**
     * Besides tagging log lines, this constant is the monitor for every synchronized block that
     * touches the database, so the outer class and both inner thread classes share one lock; the
     * lock is reentrant, which lets locked methods call each other.
     */
    private static final String TAG = RingDownloadDatabase.class.getSimpleName();

    // 铃声资源表
    private static final String RESOURCE_TABLE = "ringtoneduoduo_resourcetable_3";

    // 旧版本的下载表，会迁移到新表中
    private static final String OLD_DOWNLOAD_TABLE = "ringtoneduoduo_downloadtable";
    /**
     * The constructor checks for these two tables in order and migrates only the first one it
     * finds; onUpgrade copies rows from one of them according to the old schema version.
     */
    private static final String OLD_DOWNLOAD_TABLE_2 = "ringtoneduoduo_downloadtable_2";

    public static final String DATABASE_NAME = "duoduo.ringtone.database";
    /**
     * Opening a database file created at version 1 or 2 makes SQLiteOpenHelper call onUpgrade with
     * that oldVersion the first time a connection is obtained.
     */
    public static final int DATABASE_VERSION = 3;
    // 最近一次请求下载的铃声 id
    private static int currentRid = 0;

    /**
     * Kept from the first getInstance call for the life of the singleton; used for resources, the
     * content resolver and ringtone lookups.
     */
    private Context context;
    /**
     * Optional; when set, cleanInvalidRecords keeps the playing rid and requestDownloadUrl adds
     * the play source to the request.
     */
    private PlayerService player = null;
    /**
     * Holds the migration thread only when the constructor found a legacy table, and stays null
     * otherwise.
     */
    private TableMigrateThread migrateThread = null;
    // 下载错误码与状态码
    private static int ERR_NO_NETWORK = -1;
    private static int ERR_GET_URL = -2;
    private static int ERR_PARSE_URL = -3;
    private static int ERR_ANTI_STEALING_LINK = -4;
    private static int ERR_CONNECTION = -5;
    private static int ERR_RESPONSE_CODE = -6;
    private static int ERR_ZERO_LENGTH = -7;
    private static int ERR_SONG_INVALID = -8;
    private static int ERR_DISK_WRITE = -9;
    private static int ERR_NOT_FOUND = -10;
    private static int ERR_FORMAT_MISMATCH = -11;
    private static int ERR_NO_SPACE = -12;
    private static int ERR_INDEX_OUT_OF_BOUNDS = -13;
    /**
     * Non-negative values select onCancel, onStart, onProgress or onFinish in notifyListeners;
     * STATUS_CANCEL is also carried as the code of a DownloadException when requestDownloadUrl
     * sees the cancelled flag.
     */
    private static int STATUS_CANCEL = 0;
    private static int STATUS_START = 1;
    private static int STATUS_PROGRESS = 2;
    private static int STATUS_FINISH = 3;



    /**
     * Maps each rid to its current DownloadThread and is guarded by synchronizing on the map
     * itself. A thread inserts itself at the start of run and removes itself only while the entry
     * still points to it.
     */
    private HashMap<Integer, DownloadThread> downloadThreads;
    // 下载监听器列表
    private ArrayList<RingDownloadListener> listeners;
    private int initialCapacity;

    private static RingDownloadDatabase instance = null;

    /**
     * Performs the full start-up sequence: the table is created first, then the legacy tables are
     * detected, and only then is the migration thread started, because that thread reads and
     * updates RESOURCE_TABLE.
     */
    private RingDownloadDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        String oldTableName = null;


        // downloadThreads 的初始容量
        initialCapacity = 10;
        player = null;
        this.migrateThread = null;

        downloadThreads = new HashMap<Integer, DownloadThread>(initialCapacity);

        listeners = new ArrayList<RingDownloadListener>();

        this.context = context;
        AppLogger.verbose(TAG, "DownloadManager constructor begins.");


        // 先建立数据表
        createTables();



        // 如果存在旧表，启动线程把旧表的记录迁移到新表
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            // sqlite_master lists every table in the file, so a non-empty result means the legacy
            // table still exists; OLD_DOWNLOAD_TABLE_2 is only probed when the first name is
            // absent.
            Cursor cursor = db.rawQuery(
                    "select DISTINCT tbl_name from sqlite_master where tbl_name = '"
                            + OLD_DOWNLOAD_TABLE + "'", null);
            if (cursor != null && cursor.getCount() > 0)
                oldTableName = OLD_DOWNLOAD_TABLE;
            else {
                if (cursor != null)
                    cursor.close();
                cursor = db.rawQuery(
                        "select DISTINCT tbl_name from sqlite_master where tbl_name = '"
                                + OLD_DOWNLOAD_TABLE_2 + "'", null);
                if (cursor != null && cursor.getCount() > 0)
                    oldTableName = OLD_DOWNLOAD_TABLE_2;
            }

            if (cursor != null)
                cursor.close();
            // This closes the helper's shared connection; later getWritableDatabase calls,
            // starting with the one in TableMigrateThread.run, reopen it.
            db.close();
        }
        if (oldTableName != null) {
            AppLogger
                    .verbose(TAG, "DownloadManager: rename thread start!");

            // 这个 thread 会去掉已经设置为铃声的 record，
            // 同时，如果某个 record 对应的本地文件名称不是我们程序生成的，就会执行重新命名的环节
            migrateThread = new TableMigrateThread(oldTableName);
            // Runs in the background so that renaming files and querying contacts never block
            // construction; a stop request leaves unprocessed rows in the legacy table, and the
            // next construction finds that table again.
            migrateThread.start();
        }
        AppLogger
                .verbose(TAG, "DownloadManager constructor ends.");
    }

    /**
     * 获取最近一次请求下载的 rid
     *
     * @return 最近一次请求下载的 rid，没有则为 0
     */
    public static int getCurrentRid() {
        // Returns 0 until requestDownload has been called at least once in this process.
        return currentRid;
    }


    public void addListener(RingDownloadListener listener) {
        // A null listener is ignored. The same listener may be added twice, and it then receives
        // every event twice.
        if (listener != null)
            listeners.add(listener);
    }

    public void removeListener(RingDownloadListener listener) {
        // a new list, so a download thread still going through the old one is not disturbed
        ArrayList<RingDownloadListener> rest = new ArrayList<RingDownloadListener>(listeners);
        // ArrayList.remove drops only the first matching entry, so a listener that was added twice
        // stays registered once.
        rest.remove(listener);
        listeners = rest;
    }

    /**
     * 设置播放服务
     *
     * @param p Player service object
     */

    public void setPlayer(PlayerService p) {
        // Nothing is called on the service here; it is only read later by cleanInvalidRecords and
        // requestDownloadUrl, and reset clears it.
        player = p;
    }

    /**
     * Creates the instance lazily under the TAG lock so that two callers cannot both construct it.
     * Later calls ignore their context argument and return the first instance.
     */
    public static RingDownloadDatabase getInstance(Context context) {
        AppLogger.verbose(TAG, "enter DownloadManger.getInstance.");
        synchronized (TAG) {
            if (instance == null)
                instance = new RingDownloadDatabase(context, DATABASE_NAME,
                        null, DATABASE_VERSION);
            else
                AppLogger.verbose(TAG, "mThis = " + instance.toString());

            return instance;
        }
    }

    /**
     * Uses CREATE TABLE IF NOT EXISTS, so calling it on every construction is harmless. The column
     * order is load-bearing, because every cursor in this class reads by position: 1 rid, 2 name,
     * 3 artist, 4 album, 5 down_size, 6 total_size, 7 bitrate, 8 format, 9 url, 10 path.
     */
    private void createTables() {
        AppLogger.verbose(TAG, "DownloadManager CreateTable begins.");

        synchronized (TAG) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                AppLogger.verbose(TAG, "DownloadManager CreateTable 1");

                try {
                    // rid carries no UNIQUE constraint, so nothing stops two rows with the same
                    // rid; getDownloadInfo handles that case by deleting both rows.
                    String sqliteString = "CREATE TABLE IF NOT EXISTS " + RESOURCE_TABLE
                            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + "rid INTEGER, name VARCHAR, artist VARCHAR, album VARCHAR,"
                            + " down_size INTEGER, total_size INTEGER,"
                            + " bitrate INTEGER, format VARCHAR, url VARCHAR, path VARCHAR);";
                    db.execSQL(sqliteString);


                    AppLogger.verbose(TAG, "Create " + RESOURCE_TABLE);
                } catch (SQLException e) {

                    // A failed create is only logged; the constructor still goes on to check for
                    // legacy tables.
                    e.printStackTrace();
                    AppLogger.warn(TAG, "Create " + RESOURCE_TABLE + " failed!");
                }
            }
        }
        AppLogger
                .verbose(TAG, "DownloadManager CreateTable ends.");
    }


    // 往数据库中插入一条数据记录
    public DownloadSongInfo addDownloadInfo(int rid, String name, String artist, String album,
                                            int downSize, int totalSize, int bitrate, String format, String url) {
        // Inserts a new record and returns an info object that mirrors it, including the generated
        // cache path. It returns null when no database is available or the insert fails, and
        // requestDownload then returns null as well. Text values are escaped with
        // DatabaseUtils.sqlEscapeString, and format passes through String.valueOf first, so a null
        // format is stored as the text null.
        synchronized (TAG) {
            DownloadSongInfo info;
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                AppInfoUtils.reportEvent("addDownloadInfo returns null because mDB is null!");
                info = null;
            } else {
                // The path is chosen before the insert so that isPathFree compares it only against
                // existing rows and never against the row being added.
                String path = buildCachePath(db, name, artist, rid, format);

                String sqliteString = "insert into " + RESOURCE_TABLE +
                        " (rid, name, artist, album, down_size, total_size, bitrate, format, url, path)" +
                        "VALUES (" + rid + "," + DatabaseUtils.sqlEscapeString(name) + ","
                        + DatabaseUtils.sqlEscapeString(artist) + "," + DatabaseUtils.sqlEscapeString(album) + ","
                        + Integer.toString(downSize) + "," + Integer.toString(totalSize) + "," + bitrate + ","
                        + DatabaseUtils.sqlEscapeString(String.valueOf(format)) + "," + DatabaseUtils.sqlEscapeString(url) + "," + DatabaseUtils.sqlEscapeString(path) + ");";
                AppLogger.verbose(TAG, "SQLITE: " + sqliteString);
                try {
                    db.execSQL(sqliteString);
                    AppLogger.verbose(TAG, "Success: Add new ring to the table.");
                } catch (SQLException e) {
                    e.printStackTrace();
                    AppInfoUtils.reportEvent("addDownloadInfo returns null because fail to insert into resource table!\n"
                            + FileLogger.stackTraceToString(e));
                    AppLogger.warn(TAG, "Database: insert into table FAILED!");
                    return null;
                }

                // Only the constructor fields and the path are filled in here; the cailingId and
                // the aac, mp3 and ring link fields are copied in afterwards by requestDownload.
                info = new DownloadSongInfo(name, artist, rid, downSize,
                        totalSize, bitrate, format, url);
                info.setFilePath(path);
            }
            return info;
        }
    }

    /**
     * Deletes every row with this rid, so duplicate rows disappear together. The quoted value is
     * converted by the INTEGER affinity of the rid column and therefore matches numeric rids.
     * Failures are only logged, and the caller cannot tell whether anything was deleted.
     */
    public void deleteDownloadInfo(int rid) {
        synchronized (TAG) {
            SQLiteDatabase db = getWritableDatabase();
            if (db != null) {
                String sqliteString = "delete from " + RESOURCE_TABLE + " where rid='"
                        + rid + "'";
                try {
                    db.execSQL(sqliteString);
                    AppLogger.verbose(TAG, "Success: delete ring record from the table.");
                } catch (SQLException e) {

                    e.printStackTrace();
                    AppLogger.warn(TAG,
                            "Database: exec \"" + sqliteString + "\" FAILED!");

                }
            }
        }
    }

    /**
     * Maps the single row for a rid to a DownloadSongInfo. rid 0 is treated as "no song" and
     * returns null without a query. No row returns null. More than one row deletes them all and
     * returns null, so requestDownload starts over with a fresh record.
     */
    public DownloadSongInfo getDownloadInfo(int rid) {
        if (rid == 0)
            return null;
        synchronized (TAG) {
            // A writable connection is used because the duplicate branch deletes rows while this
            // lock is held.
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return null;
            }

            Cursor c;
            try {
                String sqliteStr = "select * from " + RESOURCE_TABLE + " where rid=" + rid
                        + " order by rid;";
                AppLogger.verbose(TAG, sqliteStr);

                c = db.rawQuery(sqliteStr, null);
                if (c == null || c.getCount() == 0) {
                    if (c != null) {
                        c.close();
                    }

                    AppLogger.warn(TAG, "searchSongById: c == null"
                            + " || c.getCount() == 0");

                    return null;
                } else if (c.getCount() != 1) {
                    c.close();
                    // Re-entering the TAG monitor inside deleteDownloadInfo is allowed because
                    // Java monitors are reentrant; the cursor is closed first so that no open
                    // cursor remains on the rows being removed.
                    deleteDownloadInfo(rid);
                    AppLogger.warn(TAG,
                            "searchSongById: c.getCount() != 1");

                    return null;
                } else {
                    // The cursor starts before the first row, so one moveToNext lands on the only
                    // row, which the branch above has guaranteed.
                    c.moveToNext();
                    int songRid = c.getInt(1);
                    int downSize = c.getInt(5);
                    int totalSize = c.getInt(6);
                    int bitrate = c.getInt(7);
                    String format = c.getString(8);
                    String name = c.getString(2);
                    String artist = c.getString(3);
                    String url = c.getString(9);
                    String path = c.getString(10);
                    c.close();

                    AppLogger.verbose(TAG, "" + songRid + "," + "down_size=" + downSize
                            + "," + "total_size=" + totalSize + "bitrate=" + bitrate + "format=" + format
                            + "url=" + url + ", path = " + path);

                    DownloadSongInfo info = new DownloadSongInfo(name, artist, songRid, downSize, totalSize, bitrate,
                            format, url);
                    info.setFilePath(path);
                    return info;
                }
            } catch (SQLiteException e) {

                e.printStackTrace();
                AppLogger.warn(TAG,
                        "searchSongById: database query failed!");
            }

            AppLogger.warn(TAG,
                    "searchSongById: return null");

            return null;
        }
    }

    public void onDownloadEvent(String umengEvent, String key, int rid,
                                int showFloat) {

    }

    /**
     * Deletes every download record and its file except three kinds of rid: the one the player is
     * playing, the most recently requested one (currentRid), and any that UserRingCollect
     * contains. All rows are read into a list and the cursor is closed before any deletion, so no
     * rows are removed while the query is still being iterated.
     */
    public void cleanInvalidRecords() {
        synchronized (TAG) {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null) {
                return;
            }

            Cursor c;
            try {
                String sqliteStr = "select * from " + RESOURCE_TABLE + ";";
                AppLogger.verbose(TAG, sqliteStr);

                c = db.rawQuery(sqliteStr, null);
                if (c == null || c.getCount() == 0) {
                    if (c != null) {
                        c.close();
                    }

                    AppLogger.warn(TAG, "searchSongById: c == null"
                            + " || c.getCount() == 0");

                    return;
                } else {
                    ArrayList<DownloadSongInfo> list = new ArrayList<DownloadSongInfo>();
                    while (c.moveToNext()) {
                        int rid = c.getInt(1);      // rid
                        int downSize = c.getInt(5);
                        int totalSize = c.getInt(6);
                        String format = c.getString(8);
                        String name = c.getString(2);
                        String artist = c.getString(3);
                        String path = c.getString(10);

                        AppLogger.verbose(TAG, "searchSongById: i1=" + rid
                                + "" + downSize
                                + "" + totalSize);

                        // The player is optional; without it, this check is skipped and only the
                        // other two exclusions apply.
                        if (player != null && player.getPlayingRid() == rid) {
                            continue;
                        }
                        if (rid == currentRid) {
                            continue;
                        }
                        if (UserRingCollect.getInstance().containsRingId(rid)) {
                            continue;
                        }

                        // Only rid and path are needed for deletion, so bitrate and url are filled
                        // with placeholders.
                        DownloadSongInfo info = new DownloadSongInfo(name, artist, rid, downSize, totalSize,
                                0, format, "");
                        info.setFilePath(path);
                        list.add(info);
                    }
                    c.close();
                    for (int i=0; i < list.size(); i++) {
                        DownloadSongInfo song = list.get(i);
                        deleteDownloadInfo(song.rid);
                        // The kernel FileUtils is named in full here because the unqualified
                        // FileUtils used by TableMigrateThread resolves to a different class.
                        com.soldaren.ringtone.kernel.FileUtils.deletePath(song.getFilePath());
                    }
                }
            } catch (SQLiteException e) {

                e.printStackTrace();
                AppLogger.warn(TAG,
                        "searchSongById: database query failed!");
            }

            AppLogger.warn(TAG,
                    "searchSongById: return null");

            return;
        }
    }

    /**
     * Writes only down_size, and it does so for every row with this rid. It returns false when
     * there is no database or the statement throws, and true otherwise.
     */
    public boolean updateDownloadProgress(int downSize, int rid) {
        synchronized (TAG) {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null)
                return false;

            try {
                String sqliteStr = "UPDATE " + RESOURCE_TABLE + " SET down_size="
                        + downSize + " WHERE rid=" + rid;
                AppLogger.verbose(TAG, sqliteStr);
                db.execSQL(sqliteStr);
            } catch (SQLiteException e) {

                e.printStackTrace();
                AppLogger.warn(TAG,
                        "FAIL:updateDownloadProgress.");

                return false;
            }

            AppLogger.verbose(TAG,
                    "Success:updateDownloadProgress.");

            return true;
        }
    }

    /**
     * Persists the sizes, bitrate, format and url held in memory, but not name, artist or path. A
     * rid of 0 is refused before locking. Callers include notifyListeners on start, finish and a
     * cancelled partial download, and requestDownload when the local file is missing.
     */
    public boolean updateSongInfo(DownloadSongInfo info) {
        if (info.rid == 0)
            return false;
        synchronized (TAG) {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null)
                return false;

            try {
                String sqliteStr = "UPDATE " + RESOURCE_TABLE
                        + " SET down_size=" + info.downSize + ",total_size="
                        + info.totalSize + ",bitrate=" + info.bitrate + ","
                        + "format=" + DatabaseUtils.sqlEscapeString(String.valueOf(info.format)) + ",url=" + DatabaseUtils.sqlEscapeString(info.url) + " WHERE rid=" + info.rid;
                AppLogger.verbose(TAG, sqliteStr);
                db.execSQL(sqliteStr);
            } catch (SQLiteException e) {

                e.printStackTrace();
                AppLogger.warn(TAG,
                        "FAIL:updateSongInfo.");

                return false;
            }

            AppLogger.verbose(TAG,
                    "Success:updateSongInfo.");

            return true;
        }
    }

    /**
     * The table is created by createTables, which the constructor calls, and by onUpgrade for
     * older files, so creation needs no work here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    // 路径在表中没有记录时返回 true
    private boolean isPathFree(SQLiteDatabase db, String path) {
        // Reports whether no record already uses this exact path. A null database or an empty path
        // counts as free. The query runs under the TAG lock, which callers such as addDownloadInfo
        // and TableMigrateThread already hold, and the reentrant monitor allows this.
        if (db == null || path == null || path.length() == 0) {
            return true;
        }

        synchronized (TAG) {
            Cursor c;
            try {
                String sqliteStr = "select * from " + RESOURCE_TABLE + " where path="
                        + DatabaseUtils.sqlEscapeString(path) + " order by rid;";
                AppLogger.verbose(TAG, sqliteStr);

                c = db.rawQuery(sqliteStr, null);
                if (c == null || c.getCount() == 0) {
                    if (c != null) {
                        c.close();
                    }

                    AppLogger.warn(TAG, "searchSongByPath: c == null"
                            + " || c.getCount() == 0");
                    return true;
                }
                c.close();
            } catch (SQLiteException e) {
                e.printStackTrace();
                AppLogger.warn(TAG,
                        "searchSongByPath: database query failed!");
            }

            AppLogger.warn(TAG,
                    "searchSongByPath: return null");

        }
        // A query that throws also ends here, so the caller treats the path as taken and appends
        // the rid, which still gives a distinct name.
        return false;
    }



    /**
     * Replaces forward slash, backslash and NUL with an underscore so that a song name cannot add
     * directory levels; for example, AC/DC becomes AC_DC. A null input stays null.
     */
    private static String stripPathSeparators(String s) {
        if (s == null) {
            return null;
        }
        return s.replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    /**
     * Derives the cache file path from the song metadata. Separators are replaced, the characters
     * : * ? " < > | are removed and runs of whitespace collapse to one space. The result is
     * name_artist cut to 100 characters, placed after the configured prefix inside
     * FileCache.getCacheDir(), with the format as the extension. Example: name Hello: World,
     * artist A  B, rid 42, format mp3 gives prefix_Hello World_A B.mp3. If that path is taken it
     * becomes prefix_Hello World_A B_42.mp3, and when both name and artist are empty it becomes
     * 42.mp3.
     */
    private String buildCachePath(SQLiteDatabase db, String name, String artist, int rid, String format) {
        String path;
        name = stripPathSeparators(name);
        artist = stripPathSeparators(artist);
        format = stripPathSeparators(format);
        if (!((name == null || name.length() == 0) && (artist == null || artist.length() == 0))) {
            name = (name == null) ? null : name.replaceAll("[:*?\"<>|]", "");
            name = (name == null) ? null : name.replaceAll("\\s+", " ");
            artist = (artist == null) ? null : artist.replaceAll("[:*?\"<>|]", "");
            artist = (artist == null) ? null : artist.replaceAll("\\s+", " ");

            name = name + "_" + artist;
            // The cut is applied before the rid suffix and the extension are added, so a full path
            // can exceed 100 characters in the name part by the length of the rid suffix.
            if (name.length() > 100)
                name = name.substring(0, 100);

            String namePrefix = context.getResources().getString(
                    R.string.cache_file_prefix);

            path = FileCache.getCacheDir() + namePrefix + "_" + name + "."
                    + ((format == null || format.length() == 0) ? "" : format);
            // A clash is resolved once by appending the rid; the second path is not checked again.
            if (!isPathFree(db, path)) {
                name = name + "_" + rid;
                path = FileCache.getCacheDir() + namePrefix + "_" + name + "."
                        + ((format == null || format.length() == 0) ? "" : format);
            }
        } else {
            path = FileCache.getCacheDir() + rid + "."
                    + ((format == null || format.length() == 0) ? "" : format);
        }
        return path;
    }

    /**
     * Recreates RESOURCE_TABLE and copies rows from the legacy table chosen by oldVersion, reading
     * that table by column position as well. From version 1, only rows with down size equal to
     * total size are copied, without bitrate, format or url. From version 2, every row is copied
     * with those fields. Both take their path from DownloadSongInfo.buildFileName. The legacy
     * tables are not dropped here; TableMigrateThread renames the files and removes the rows
     * later.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppLogger.verbose(TAG, "database upgrade begins!");
        try {
            String sqliteString = "CREATE TABLE IF NOT EXISTS " + RESOURCE_TABLE
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "rid INTEGER, name VARCHAR, artist VARCHAR, album VARCHAR,"
                    + " down_size INTEGER, total_size INTEGER,"
                    + " bitrate INTEGER, format VARCHAR, url VARCHAR, path VARCHAR);";
            db.execSQL(sqliteString);

            AppLogger.verbose(TAG, "onUpgrade: Create " + RESOURCE_TABLE);
        } catch (SQLException e) {

            e.printStackTrace();
            AppLogger.warn(TAG, "Create database failed!");
            // If the target table cannot be created, the copy is skipped entirely, because every
            // insert below would fail.
            return;
        }

        Cursor c;
        if (oldVersion == 1) {
            /*
             * 把旧表中已下载完全的数据转入新表中
             */
            try {
                String sql = "select * from " + OLD_DOWNLOAD_TABLE + ";";
                AppLogger.verbose(TAG, sql);

                // If the legacy table is absent, rawQuery throws SQLiteException, which the outer
                // catch logs, and the upgrade ends without copying.
                c = db.rawQuery(sql, null);
                if (c == null) {
                    AppLogger.warn(TAG, "onUpgrade: c == null");
                } else {
                    while (c.moveToNext()) {
                        int rid = c.getInt(1); // rid
                        String name = c.getString(2); // name
                        String artist = c.getString(3); // artist
                        String album = c.getString(4); // album
                        int downsize = c.getInt(5); // downsize
                        int totalsize = c.getInt(6); // totalsize

                        String filepath = DownloadSongInfo.buildFileName(rid,
                                null);

                        // Version 1 rows only hold sizes, so completeness is judged by equality;
                        // for example, 51200 of 51200 is copied, while 20480 of 51200 is left
                        // behind.
                        if (downsize == totalsize) {
                            String sqliteString = "insert into "
                                    + RESOURCE_TABLE
                                    + " (rid, name, artist, album, down_size, total_size, path)"
                                    + "VALUES ("
                                    + rid
                                    + ","
                                    + DatabaseUtils.sqlEscapeString(name)
                                    + ","
                                    + DatabaseUtils.sqlEscapeString(artist)
                                    + ","
                                    + DatabaseUtils.sqlEscapeString(album)
                                    + ","
                                    + Integer.toString(downsize)
                                    + ","
                                    + Integer.toString(totalsize)
                                    + ","
                                    + DatabaseUtils.sqlEscapeString(filepath)
                                    + ");";

                            AppLogger.verbose(TAG, "SQLITE: " + sqliteString);
                            try {
                                db.execSQL(sqliteString);
                                AppLogger.verbose(TAG,
                                        "onUpgrade: Success: Add new ring to the table.");
                            } catch (SQLException e) {

                                // A failed insert is logged and the loop continues with the next
                                // legacy row.
                                e.printStackTrace();
                                AppLogger.warn(TAG,
                                        "onUpgrade: Database: insert into table FAILED!");
                            }
                        }
                    }
                    c.close();
                }
            } catch (SQLiteException e) {

                e.printStackTrace();
                AppLogger.warn(TAG,
                        "onUpgrade: database operation failed!");
            }
        } else if (oldVersion == 2) {
            /* 将旧表中的数据转入新表中 */
            try {
                String sql = "select * from " + OLD_DOWNLOAD_TABLE_2 + ";";
                AppLogger.verbose(TAG, sql);

                c = db.rawQuery(sql, null);
                if (c == null) {
                    AppLogger.warn(TAG, "onUpgrade: c == null");
                } else {
                    while (c.moveToNext()) {
                        int rid = c.getInt(1); // rid
                        String name = c.getString(2); // name
                        String artist = c.getString(3); // artist
                        String album = c.getString(4); // album
                        int downsize = c.getInt(5); // downsize
                        int totalsize = c.getInt(6); // totalsize
                        int bitrate = c.getInt(7); // bitrate
                        String format = c.getString(8); // format
                        String url = c.getString(9); // url

                        String filepath = DownloadSongInfo.buildFileName(rid,
                                format);

                        String sqliteString = "insert into "
                                + RESOURCE_TABLE
                                + " (rid, name, artist, album, down_size, total_size, bitrate, format, url, path)"
                                + "VALUES (" + rid + ","
                                + DatabaseUtils.sqlEscapeString(name) + ","
                                + DatabaseUtils.sqlEscapeString(artist) + ","
                                + DatabaseUtils.sqlEscapeString(album)
                                + ","
                                + downsize + ","
                                + totalsize + ","
                                + bitrate + ","
                                + DatabaseUtils.sqlEscapeString(format) + ","
                                + DatabaseUtils.sqlEscapeString(url) + ","
                                + DatabaseUtils.sqlEscapeString(filepath)
                                + ");";

                        AppLogger.verbose(TAG, "SQLITE: " + sqliteString);
                        try {
                            db.execSQL(sqliteString);
                            AppLogger.verbose(TAG,
                                    "onUpgrade: Success: Add new ring to the table.");
                        } catch (SQLException e) {

                            e.printStackTrace();
                            AppLogger.warn(TAG,
                                    "onUpgrade: Database: insert into table FAILED!");
                        }
                    }
                    c.close();
                }
            } catch (SQLiteException e) {

                e.printStackTrace();
                AppLogger.warn(TAG,
                        "onUpgrade: database operation failed!");
            }
        }
    }

    /**
     * Scans the keys of downloadThreads for the rid. An entry stays until its thread calls
     * removeSelf, so a thread that has been cancelled but is still winding down also counts as
     * downloading.
     */
    public boolean isDownloading(int rid) {
        synchronized (downloadThreads) {
            Set<Entry<Integer, DownloadThread>> set = downloadThreads.entrySet();
            Iterator<Entry<Integer, DownloadThread>> it = set.iterator();
            while (it.hasNext()) {
                Entry<Integer, DownloadThread> entry = it.next();
                int downloadingRid = entry.getKey();
                if (downloadingRid == rid) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Carries out one download of songInfo. Callers construct it, call start, and afterwards only
     * touch the cancelled and ready flags; run handles registration, link lookup, connection
     * retries, the write loop and every listener notification.
     */
    class DownloadThread extends Thread {
        /**
         * Sentinel used when the server reports no content length. In that case the file is not
         * pre-sized, progress events report a total of -1, and the finish event uses the bytes
         * actually received as the total.
         */
        private static final int UNKNOWN_LENGTH = 1000000000;
        private final String TAG = DownloadThread.class.getSimpleName();
        private DownloadSongInfo songInfo = null;
        /**
         * Set from requestDownload on another thread and polled between stages and after every
         * buffer written. Once it is true, listeners receive no further events, and only record
         * updates still happen.
         */
        private boolean cancelled = false;
        /**
         * requestDownload cancels another rid's thread only while this flag is true.
         */
        private boolean ready = true;

        public DownloadThread(DownloadSongInfo info) {
            songInfo = info;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }

        public boolean isReady() {
            return ready;
        }

        @Override
        public void start() {
            // Only delegates to Thread.start, which runs run on the new thread.
            super.start();
            return;
        }

        /**
         * Turns a status code into listener calls and record updates. A negative code calls
         * onError. STATUS_CANCEL calls onCancel, unless the thread is cancelled, in which case
         * partial progress is saved instead. Progress calls onProgress. Start and finish always
         * call updateSongInfo and then notify listeners unless cancelled. The list argument is the
         * listeners object read at call time.
         */
        private void notifyListeners(ArrayList<RingDownloadListener> list, DownloadSongInfo info, int status) {
            if (list == null) {
                return;
            }

            if (status < 0) {
                if (!cancelled) {
                    for (RingDownloadListener l : list) {
                        l.onError(info, status);
                    }
                }
            } else if (status == STATUS_CANCEL) {
                if (!cancelled) {
                    for (RingDownloadListener l : list) {
                        l.onCancel(info);
                    }
                } else {
                    // For example, a cancel with downSize 20480 and totalSize -1 is saved, so the
                    // next request resumes at 20480; a cancel with downSize 0 and totalSize -1
                    // writes nothing.
                    if (info.totalSize > 0 || info.downSize > 0) { // 已经下载了一部分
                        updateSongInfo(info);   // 更新下载记录
                    }
                }
            } else if (status == STATUS_PROGRESS) {
                if (!cancelled) {
                    for (RingDownloadListener l : list) {
                        l.onProgress(info);
                    }
                }
            } else if (status == STATUS_FINISH) {
                // The finish record stores the final downSize and totalSize; requestDownload later
                // compares these two to decide whether a download is still needed.
                updateSongInfo(info);   // 下载完成，更新下载记录
                if (!cancelled) {
                    for (RingDownloadListener l : list) {
                        l.onFinish(info);
                    }
                }
            } else if (status == STATUS_START) {
                // Saving at start records the resolved url, format and bitrate and the expected
                // total size before any bytes arrive.
                updateSongInfo(info);
                if (!cancelled) {
                    for (RingDownloadListener l : list) {
                        l.onStart(info);
                    }
                }
            }
        }

        /**
         * Removes the map entry only while it still points to this thread. A newer thread for the
         * same rid replaces the entry at the start of its own run, and the identity check keeps
         * this older thread from removing it.
         */
        private void removeSelf() {
            synchronized (downloadThreads) {
                DownloadThread thread = downloadThreads.get(songInfo.rid);
                if (thread == this) {
                    downloadThreads.remove(songInfo.rid);
                }
            }

            return;
        }

        // 下载链接信息
        private class DownloadLink {
            /**
             * url, format and bitrate describe where to fetch the audio. fromCache is true when
             * they came from fields already on songInfo rather than from a server request, and
             * only such links are fetched again from the server after a failed connection.
             */
            String url;
            String format;
            int bitrate;
            boolean fromCache;

            public DownloadLink() {
            }

            public DownloadLink(String url, String format, int bitrate, boolean fromCache) {
                this.url = url;
                this.format = format;
                this.bitrate = bitrate;
                this.fromCache = fromCache;
            }
        }

        /**
         * Asks the server for a media URL and checks the answer. The query carries user, app
         * version, rid, network type, requested format, bitrate (empty when 0), the play source
         * when a player is set, and a reason tag; it is encoded by NetUtils.urlEncode and appended
         * to NetUtils.getServerUrl(). The UTF-8 body must split on tabs into exactly three fields,
         * bitrate, format and url, and the format must equal songInfo.format ignoring case.
         * Example: 128000, MP3, someUrl with mp3 requested yields bitrate 128000 and format mp3.
         */
        private DownloadLink requestDownloadUrl(int networkType, String reason) throws DownloadException {
            String paraString = "";
            int rid = songInfo.rid;
            int bitrate = songInfo.bitrate;

            paraString = "user=" + AppInfoUtils.getUserId() + "&prod="
                    + AppInfoUtils.getAppVersionName() + "&isrc="
                    + AppInfoUtils.getVersionWithChannel()
                    + "&type=geturlv1&rid=" + rid + "&network=" + networkType + "&format="
                    + songInfo.format + "&bitrate="
                    + (bitrate == 0 ? "" : bitrate)
                    + (player != null ? ("&from=" + player.getPlaySource()) : "")
                    + "&reason=" + reason;

            AppLogger.verbose(TAG,
                    "downloadSong: getURL: paraString = " + paraString);

            String url = NetUtils.getServerUrl() + NetUtils.urlEncode(paraString);
            AppLogger.verbose(TAG, "url encoded: " + url);
            byte[] buffer = HttpUtils.httpGet(url);

            if (buffer == null) {
                AppLogger.warn(TAG,
                        "downloadSong(" + rid
                                + "): fail to get ring URL 1.  requese url:" + url);
                throw new DownloadException(ERR_GET_URL);
            }

            // Checked after the network round trip, which is the slow step; STATUS_CANCEL inside
            // the exception makes run report a cancel rather than an error.
            if (cancelled) {
                AppLogger
                        .verbose(TAG,
                                "downloadSong(" + rid
                                        + "): Cancel 1.");
                throw new DownloadException(STATUS_CANCEL);
            }


            String[] result;
            try {
                AppLogger.verbose(TAG, "downloadSong(" + rid
                        + "): getURL return = " +
                        new String(buffer, "UTF-8"));

                // split with a limit of 0 drops trailing empty strings, so a body that ends in a
                // tab with an empty third field gives only two fields and fails the length check
                // below.
                result = new String(buffer, "UTF-8").split("\t", 0);
            }catch (UnsupportedEncodingException e) {
                AppLogger
                        .warn(TAG,
                                "downloadSong(" + rid
                                        + "): fail to get ring URL 2. ");
                throw new DownloadException(ERR_PARSE_URL);
            }

            AppLogger.verbose(TAG, "result length = " + result.length);
            for (int i=0; i<result.length; i++) {
                AppLogger.verbose(TAG, "result " + i +": " + result[i]);
            }

            if (result == null || result.length != 3) {
                AppLogger
                        .warn(TAG,
                                "downloadSong(" + rid
                                        + "): fail to get ring URL 3. ");
                AppInfoUtils.reportEvent("get AntiStealingLink failure!\nparaString = " + paraString
                + "\nurl = " + url + "\nreturn content = " + new String(buffer));
                throw new DownloadException(ERR_ANTI_STEALING_LINK);
            }

            // result[2] 铃声地址
            // result[1] 格式
            // result[0] 比特率
            AppLogger.verbose(TAG,
                    "downloadSong(" + rid
                            + "): url =" + result[2]);
            AppLogger.verbose(TAG,
                    "downloadSong(" + rid
                            + "): bitrate =" + result[0]);
            AppLogger.verbose(TAG,
                    "downloadSong(" + rid
                            + "): format =" + result[1]);
            try {
                // A bitrate field that is not a whole number is reported with the same code as a
                // format mismatch.
                bitrate = Integer.valueOf(result[0]);
            } catch (NumberFormatException e) {
                AppLogger
                        .warn(TAG,
                                "downloadSong(" + rid
                                        + "): fail to get ring URL 4. ");

                AppInfoUtils.reportEvent("parse Error! NumberformatException." + new String(buffer));
                throw new DownloadException(ERR_FORMAT_MISMATCH);
            }
            String format = result[1].toLowerCase();
            if (songInfo.format.compareToIgnoreCase(format) != 0) {
                AppLogger.warn(TAG, "downloadSong(" + rid
                        + "), mData.format:" + songInfo.format);
                AppInfoUtils.reportEvent("format error! \n paraString = " + paraString
                        + "\nurl = " + url + "\nreturn content = " + new String(buffer));
                throw new DownloadException(ERR_FORMAT_MISMATCH);
            }

            // fromCache is false, so if this server-issued URL fails to connect, run retries the
            // same URL instead of requesting another.
            return new DownloadLink(result[2], format, bitrate, false);
        }

        /**
         * Picks the link for this download. With reportFailure set, it always asks the server with
         * reason failconnect. When a format is requested and it is aac, network type 2 uses
         * aacPath and aacBitrate, and other network types use mp3Path and mp3Bitrate; in both
         * cases the link keeps the format label aac. Missing cached values fall back to the server
         * with reason nolink. With no format, ringPath is used when hasRingFile is true, and
         * otherwise the server is asked with reason wantmp3.
         */
        private DownloadLink resolveLink(int networkType, boolean reportFailure)
                throws DownloadException {
            DownloadLink dLink;
            if (reportFailure) {
                // 连接失败后重新获取地址
                dLink = requestDownloadUrl(networkType, "failconnect");
            } else if (songInfo.format != null
                    && !songInfo.format.equalsIgnoreCase("")
                    && songInfo.format.length() != 0) {
                if (songInfo.format.equalsIgnoreCase("aac")) {
                    if (networkType == 2) {
                        if (songInfo.aacPath != null
                                && songInfo.aacPath.length() > 0
                                && songInfo.aacBitrate > 0) {
                            return new DownloadLink(songInfo.aacPath, "aac", songInfo.aacBitrate, true);
                        }
                    } else if (songInfo.mp3Path != null
                            && songInfo.mp3Path.length() > 0
                            && songInfo.mp3Bitrate > 0) {
                        return new DownloadLink(songInfo.mp3Path, "aac", songInfo.mp3Bitrate, true);
                    }
                }
                dLink = requestDownloadUrl(networkType, "nolink");
            } else {
                if (songInfo.hasRingFile()) {
                    dLink = new DownloadLink(songInfo.ringPath, "", songInfo.ringBitrate, true);
                } else {
                    dLink = requestDownloadUrl(networkType, "wantmp3");
                }
            }

            return dLink;
        }

        /**
         * Opens the HTTP connection and reports how it went. It returns the connection for a 2xx
         * status and null for an IOException or a status outside 2xx, in both cases after
         * reportError. Unknown hosts and malformed URLs throw ERR_CONNECTION, and an
         * IndexOutOfBoundsException throws ERR_INDEX_OUT_OF_BOUNDS. The host's addresses are
         * resolved only to fill in the error report.
         */
        private HttpURLConnection openConnection(String url) throws DownloadException  {
            int respCode = -1;
            HttpURLConnection conn = null;

            String hostIP = "";
            String hostNameIP = "";


            // The Range start comes from songInfo.downSize, so a resumed download asks only for
            // the missing tail; for example, 20480 gives bytes=20480-.
            int startPos = songInfo.downSize;



            AppLogger.verbose(TAG, "buildConnection, url = " + url);
            try {
                URL u = new URL(url);

                String hostname = u.getHost();
                InetAddress[] addrArr = InetAddress.getAllByName(hostname);
                for (InetAddress addr : addrArr) {
                    hostNameIP = hostNameIP + (addr == null ? "unknown" : addr.getHostAddress()) + ",";
                }

                InetAddress hostAddr = InetAddress.getByName(hostname);
                hostIP = hostAddr.getHostAddress();
                conn = (HttpURLConnection) u.openConnection();

                AppLogger.verbose(TAG, "downloadSong(" + songInfo.rid
                        + "): conn = " + conn.toString());

                // HTTP header names are case-insensitive, so the upper-case name still works as
                // the standard Range header.
                conn.setRequestProperty("RANGE",
                        "bytes=" + startPos + "-");
                conn.connect();

                respCode = conn.getResponseCode();
            } catch (UnknownHostException e) {
                AppLogger.verbose(TAG, "downloadSong(" + songInfo.rid
                        + "): UnknownHostException!");
                reportError(url, hostIP, hostNameIP, -1, FileLogger.stackTraceToString(e)); // UnknownHostException
                throw new DownloadException(ERR_CONNECTION);
            } catch (IndexOutOfBoundsException e) {
                AppLogger.verbose(TAG, "downloadSong(" + songInfo.rid
                    + "): IndexOutOfBoundsException!");
                reportError(url, hostIP, hostNameIP, -1, FileLogger.stackTraceToString(e));
                throw new DownloadException(ERR_INDEX_OUT_OF_BOUNDS);
            } catch (MalformedURLException e) {
                AppLogger.verbose(TAG, "downloadSong(" + songInfo.rid
                        + "): MalformedURLException!");
                reportError(url, hostIP, hostNameIP, -1,FileLogger.stackTraceToString(e));
                throw new DownloadException(ERR_CONNECTION);
            } catch (IOException e) {
                AppLogger.verbose(TAG, "downloadSong(" + songInfo.rid
                        + "): IOException!" + FileLogger.stackTraceToString(e));
                reportError(url, hostIP, hostNameIP, -1, FileLogger.stackTraceToString(e));
                // After an IOException, respCode is still -1, so the status check below skips it
                // and null is returned; run treats null as a reason to retry.
                conn = null;
            }

            AppLogger.verbose(TAG, "downloadSong(" + songInfo.rid
                    + "): http status code = " + respCode + "url = " + url);

            // For example, 206 Partial Content and 200 pass, while 404 or 416 are reported and
            // give null. The respCode >= 0 condition keeps an error report from being sent twice
            // after an exception.
            if ((respCode < 200 || respCode >= 300) && respCode >= 0) {
                AppLogger.verbose(TAG, "downloadSong(" + songInfo.rid
                        + "): http status code error!");
                reportError(url, hostIP, hostNameIP, respCode,  "status code error!");
                conn = null;
            }

            return conn;
        }

        private void reportError(String url, String ip, String nameIp, int respCode, String reason) {
            com.umeng.a.f.b(AppInfoUtils.getContext(), AnalyticsEvents.CONNECTION_ERROR);



            // Exception paths pass -1, so only a real 404 response reaches NetUtils.logNotFound
            // with the rid and url.
            if (songInfo != null && respCode == 404) {
                NetUtils.logNotFound("" + songInfo.rid + " url:" + url);
            }

            return;
        }

        /**
         * Runs the whole download. The thread registers itself for the rid and waits for any
         * earlier thread on that rid to end. It then checks for cancel and network, picks a link
         * (a cailingId lookup when hasMedia is 0 and a cailingId is set, resolveLink otherwise),
         * and connects with up to three attempts. Finally it streams the body into the cache file
         * at the resume offset. Every exit path calls notifyListeners at most once with a final
         * status and then removeSelf.
         */
        @Override
        public void run() {
            AppLogger.verbose(TAG, "begin running.");
            int rid = songInfo.rid;
            int fileLength = -1;

            // 检查是否有正在下载同rid的线程，有则等到其结束
            DownloadThread oldThread = null;
            synchronized (downloadThreads) {
                if (downloadThreads.containsKey(rid)) {
                    oldThread = downloadThreads.get(rid);
                }

                // Putting itself in the map before waiting means requestDownload already sees this
                // thread, and the older thread's removeSelf will leave this entry alone.
                downloadThreads.put(rid, this);
            }
            AppLogger.verbose(TAG, "run: 1");

            if (oldThread != null) {
                // Polls every 200 ms until the older thread for this rid has ended, so two threads
                // never write the same file at once. An interrupt is only printed, and polling
                // continues.
                while (oldThread.isAlive()) {
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            AppLogger.verbose(TAG, "run: 2");

            // startPos is the resume offset taken from the record; every size reported later is
            // counted from it.
            int startPos = songInfo.downSize;
            int bitrate = songInfo.bitrate;
            String name = songInfo.name;
            String artist = songInfo.artist;

            if (cancelled) {
                AppLogger.verbose(TAG, "downloadSong(" + rid
                        + "): Cancel 1.");
                // A cancel this early has no format or url, and the total is -1; because cancelled
                // is true, notifyListeners only saves the record, and only when startPos is above
                // 0.
                DownloadSongInfo info = new DownloadSongInfo(name, artist,
                        rid, startPos, -1, bitrate, "", "");
                notifyListeners(listeners, info, STATUS_CANCEL);
                removeSelf();
                return;
            }

            int networkType = NetUtils.getNetworkType();
            // A network type of 0 means no network, so the thread stops before making any request.
            if (networkType == 0) {
                // 没网络
                AppLogger.verbose(TAG, "downloadSong(" + rid
                        + "): network is unavailable.");
                DownloadSongInfo info = new DownloadSongInfo(name, artist,
                        rid, startPos, -1, bitrate, "", "");
                notifyListeners(listeners, info, ERR_NO_NETWORK);
                removeSelf();
                return;
            }

            String url = null;
            String format = "";

            DownloadLink dLink = null;
            // In cailingId mode, no format is requested, and the bitrate is fixed at 128000
            // because the lookup returns only a URL.
            if (songInfo.hasMedia == 0 && !songInfo.cailingId.equals("")) {
                // 通过 cailingId 获取真实下载地址
                byte[] retData = NetUtils.getUrlByCailingId(songInfo.cailingId, false, "ring");
                if (retData != null) {
                    url = new String(retData);
                }

                format = "";
                bitrate = 128000;
            } else {

                // 获得下载链接
                try {
                    // Any failure while resolving the link ends the thread with that exception's
                    // code, which may also be STATUS_CANCEL.
                    dLink = resolveLink(networkType, false);
                } catch (DownloadException e) {
                    int errorCode = e.errorCode;
                    DownloadSongInfo info = new DownloadSongInfo(songInfo.name, songInfo.artist,
                            songInfo.rid, startPos, -1, bitrate, "", "");
                    notifyListeners(listeners, info, errorCode);
                    removeSelf();
                    return;
                }

                url = dLink.url;
                bitrate = dLink.bitrate;
                format = dLink.format;
            }

            AppLogger.verbose(TAG, "downloadSong(" + rid
                    + "): start_pos = " + startPos);

            HttpURLConnection conn = null;
            try{
                conn = openConnection(url);
            } catch (DownloadException e) {
                // ERR_CONNECTION is swallowed on this first attempt so that conn stays null and
                // the retry block below gets a chance; other codes end the thread.
                if (e.errorCode != ERR_CONNECTION) {
                    DownloadSongInfo info = new DownloadSongInfo(songInfo.name, songInfo.artist, songInfo.rid,
                            startPos, -1, bitrate, "", "");
                    notifyListeners(listeners, info, e.errorCode);
                    removeSelf();
                    return;
                }
            }

            if (cancelled) {
                DownloadSongInfo info = new DownloadSongInfo(name, artist,
                        rid, startPos, -1, bitrate, "", "");
                AppLogger.verbose(TAG, "downloadSong(" + rid
                        + "): Cancel 2.");
                notifyListeners(listeners, info, STATUS_CANCEL);
                removeSelf();
                return;
            }

            // Retry block. A link taken from songInfo is replaced by a server link requested with
            // reason failconnect. cailingId mode asks again, passing true. A link already issued
            // by the server is reused unchanged. Up to two more attempts follow, each followed by
            // a cancel check, and exceptions thrown here end the thread with their code.
            if (conn == null) {
                // 下载地址连接存在问题，重新获取地址后再连接
                if (dLink != null && dLink.fromCache) {
                    try {
                        dLink = resolveLink(networkType, true);
                        url = dLink.url;
                        bitrate = dLink.bitrate;
                        format = dLink.format;
                    }catch (DownloadException e) {
                        int errorCode = e.errorCode;
                        DownloadSongInfo info = new DownloadSongInfo(songInfo.name, songInfo.artist,
                                songInfo.rid, startPos, -1, bitrate, "", "");
                        notifyListeners(listeners, info, errorCode);
                        removeSelf();
                        return;
                    }
                } else if (dLink == null) { // cailingId 模式
                    byte[] retData = NetUtils.getUrlByCailingId(songInfo.cailingId, true, "ring");


                    if (retData != null) {
                        url = new String(retData);
                    }
                }


                try {
                    conn = openConnection(url);
                } catch (DownloadException e) {
                    DownloadSongInfo info = new DownloadSongInfo(songInfo.name,
                            songInfo.artist, songInfo.rid, startPos, -1, bitrate, "", "");
                    notifyListeners(listeners, info, e.errorCode);
                    removeSelf();
                    return;
                }

                if (cancelled) {
                    DownloadSongInfo info = new DownloadSongInfo(name, artist,
                            rid, startPos, -1, bitrate, "", "");
                    AppLogger.verbose(TAG, "downloadSong(" + rid
                            + "): Cancel 2.");
                    notifyListeners(listeners, info, STATUS_CANCEL);
                    removeSelf();
                    return;
                }

                // 仍然连接失败就再试一次
                if (conn == null) {
                    try {
                        conn = openConnection(url);
                    } catch (DownloadException e) {
                        DownloadSongInfo info = new DownloadSongInfo(songInfo.name,
                                songInfo.artist, songInfo.rid, startPos, -1, bitrate, "", "");
                        notifyListeners(listeners, info, e.errorCode);
                        removeSelf();
                        return;
                    }
                }

                if (cancelled) {
                    DownloadSongInfo info = new DownloadSongInfo(name, artist,
                            rid, startPos, -1, bitrate, "", "");
                    AppLogger.verbose(TAG, "downloadSong(" + rid
                            + "): Cancel 2.");
                    notifyListeners(listeners, info, STATUS_CANCEL);
                    removeSelf();
                    return;
                }
            }

            AppLogger.verbose(TAG, "downloadSong(" + rid
                    + "): connect finished!");

            int finishSize = 0;
            try {

                int nLen;

                // For a Range request, the content length counts only the remaining bytes, so the
                // full size is fileLength + startPos. For example, resuming at 20480 with a length
                // of 80000 gives a total of 100480.
                fileLength = conn.getContentLength();
                if (fileLength <= 0)
                    fileLength = UNKNOWN_LENGTH;



                DownloadSongInfo entity = new DownloadSongInfo(name, artist,
                        rid, startPos, (fileLength == UNKNOWN_LENGTH ? -1
                        : (fileLength + startPos)), bitrate, format, url);
                // STATUS_START also saves the record, so the url, format, bitrate and expected
                // total are stored before the first byte is written.
                notifyListeners(listeners, entity, STATUS_START);
                AppLogger.verbose(TAG, "downloadSong(" + rid
                        + "): filesize = "
                        + (fileLength == UNKNOWN_LENGTH ? -1 : (fileLength + startPos)));

                InputStream is = conn.getInputStream();


                RandomAccessFile file = null;
                try {
                    // Mode rw creates the file if it is missing and keeps existing bytes, which is
                    // what allows writing to resume at startPos.
                    file = new RandomAccessFile(songInfo.getFilePath(), "rw");

                } catch (IOException ex) {
                    ex.printStackTrace();
                    AppLogger.warn(TAG, "IOException, check duoduo DIR and retry");

                    // If opening fails, the app directories are created and the open is tried once
                    // more; if the directories cannot be created, the original IOException is
                    // rethrown into the catch below.
                    if (!AppDirManager.createDirs()) {
                        throw ex;
                    }
                    file = new RandomAccessFile(songInfo.getFilePath(), "rw");
                }
                if (fileLength != UNKNOWN_LENGTH) {
                    // Pre-sizes the file to the expected total, so a partial file already has its
                    // final length; for example, it is set to 100480 before writing starts at
                    // 20480.
                    file.setLength(fileLength + startPos);
                }
                file.seek(startPos);

                byte[] buffer = new byte[1024];
                // Reads 1 KB at a time. After each chunk, downSize is reported as startPos +
                // finishSize; progress is only sent to listeners here and is written to the record
                // only on cancel or finish.
                while ((nLen = is.read(buffer, 0, buffer.length)) > 0) {
                    file.write(buffer, 0, nLen);
                    finishSize += nLen;
                    if (cancelled) {
                        AppLogger.verbose(TAG, "downloadSong(" + rid
                                + "): Cancel 2.");
                        DownloadSongInfo entity1 = new DownloadSongInfo(name,
                                artist, rid, startPos + finishSize, (fileLength == UNKNOWN_LENGTH ? -1
                                : (startPos + fileLength)), bitrate, format, url);
                        // cancelled is true here, so this saves the record with the bytes written
                        // so far, and the next request resumes at startPos + finishSize.
                        notifyListeners(listeners, entity1, STATUS_CANCEL);
                        file.close();
                        conn.disconnect();
                        removeSelf();
                        return;
                    } else {
                        DownloadSongInfo entity1 = new DownloadSongInfo(name,
                                artist, rid, startPos + finishSize, (fileLength == UNKNOWN_LENGTH ? -1
                                : (startPos + fileLength)), bitrate, format, url);

                        notifyListeners(listeners, entity1, STATUS_PROGRESS);
                    }
                }

                AppLogger.verbose(TAG, "downloadSong(" + rid
                        + "): out of read loop.");
                // With an unknown length, the total becomes the bytes actually received, so
                // downSize equals totalSize and requestDownload treats the file as complete.
                entity = new DownloadSongInfo(name, artist, rid, startPos
                        + finishSize, (fileLength == UNKNOWN_LENGTH ? (startPos + finishSize)
                        : (startPos + fileLength)), bitrate, format, url);
                notifyListeners(listeners, entity, STATUS_FINISH);

                file.close();
                conn.disconnect();
                AppLogger.verbose(TAG, "downloadSong(" + rid
                        + "): download thread end!");
            } catch (IOException e) {
                AppLogger.verbose(TAG, "downloadSong(" + rid
                        + "): notify listener that disk failed!");
                String errString = e.getLocalizedMessage();
                if (errString != null && errString.contains("No space left on device")) {
                    DownloadSongInfo entity1 = new DownloadSongInfo(name, artist,
                            rid, startPos + finishSize, (fileLength == UNKNOWN_LENGTH ? -1
                            : (startPos + fileLength)), bitrate, "", "");
                    notifyListeners(listeners, entity1, ERR_NO_SPACE);
                } else {
                    DownloadSongInfo entity1 = new DownloadSongInfo(name, artist,
                            rid, startPos + finishSize, (fileLength == UNKNOWN_LENGTH ? -1
                            : (startPos + fileLength)), bitrate, "", "");
                    notifyListeners(listeners, entity1, ERR_DISK_WRITE);
                }

                e.printStackTrace();

                removeSelf();
                return;
            } catch (Exception e) {
                AppLogger.verbose(TAG, "downloadSong(" + rid
                        + "): notify failed, exception");
                String errString = e.getLocalizedMessage();
                if (errString != null && errString.contains("No space left on device")) {
                    DownloadSongInfo entity1 = new DownloadSongInfo(name, artist,
                            rid, startPos + finishSize, (fileLength == UNKNOWN_LENGTH ? -1
                            : (startPos + fileLength)), bitrate, "", "");
                    notifyListeners(listeners, entity1, ERR_NO_SPACE);
                } else {
                    DownloadSongInfo entity1 = new DownloadSongInfo(name, artist,
                            rid, startPos + finishSize, (fileLength == UNKNOWN_LENGTH ? -1
                            : (startPos + fileLength)), bitrate, "", "");
                    notifyListeners(listeners, entity1, ERR_DISK_WRITE);
                }

                e.printStackTrace();

                removeSelf();
                return;
            }
            removeSelf();
            return;
        }

        /**
         * Carries one of the class's status or error codes out of requestDownloadUrl, resolveLink
         * and openConnection; run passes the code straight to notifyListeners.
         */
        private class DownloadException extends Exception {
            int errorCode;
            public DownloadException(int code ) {
                errorCode = code;
            }
        }
    }

    /**
     * Starts or resumes the download of a ring and returns its record. currentRid is updated
     * first. If a non-cancelled thread already handles this rid, only the link fields are
     * refreshed and the record is returned. Ready threads for other rids are cancelled. A record
     * in another format is deleted. A missing or unstarted record is created or reset and a thread
     * is started. An existing record gets a thread unless its file is complete. It returns null
     * only when a new record cannot be inserted.
     */
    public DownloadSongInfo requestDownload(RingData data, String format) {
        int rid = data.getRidNumber();
        DownloadSongInfo info = getDownloadInfo(rid);
        currentRid = rid;

        synchronized (downloadThreads) {
            Set<Entry<Integer, DownloadThread>> set = downloadThreads
                    .entrySet();
            Iterator<Entry<Integer, DownloadThread>> it = set.iterator();
            while (it.hasNext()) {
                Entry<Integer, DownloadThread> entry = it
                        .next();
                int downloadingRid = entry.getKey();
                if (downloadingRid == rid) {
                    DownloadThread dThread = entry.getValue();
                    if (!dThread.cancelled) {
                        // 该铃声正在下载，更新地址信息后直接返回
                        AppLogger.verbose(TAG, "song in downloading and NOT CANCEL!");
                        // These fields are copied onto the record object just read by
                        // getDownloadInfo, which is a separate object from the running thread's
                        // songInfo.
                        info.aacBitrate = data.aacBitrate;
                        info.aacPath = data.aacPath;
                        info.mp3Bitrate = data.mp3Bitrate;
                        info.mp3Path = data.mp3Path;
                        info.ringPath = data.ringPath;
                        info.ringBitrate = data.ringBitrate;
                        return info;
                    }
                } else {
                    DownloadThread dThread = entry.getValue();
                    if (dThread.isReady()) {
                        // 如果其它任务也在下载，那么先停掉其它任务
                        dThread.setCancelled(true);
                    }
                }
            }
        }

        // Comparison ignores case, so a stored MP3 record matches a request for mp3; any other
        // format drops the record, and a new one is created below.
        if (info != null && info.format != null
                && !info.format.equalsIgnoreCase(format)) {
            // 格式不对，删除旧记录
            deleteDownloadInfo(rid);
            info = null;
        }

        // A record without a format or with bitrate 0 has never had a link resolved. Its fields
        // are reset in memory only, and the thread's STATUS_START update writes them to the
        // database.
        if (info == null || info.format == null || info.format == ""
                || info.bitrate == 0) {
            if (info == null) {
                info = addDownloadInfo(rid, data.name, data.artist, "",
                        0, -1, 0, format, "");
                // A failed insert means there is no path to write to, so no thread is started.
                if (info == null)
                    return null;
            } else {
                info.format = format;
                info.totalSize = -1;
                info.downSize = 0;
                info.bitrate = 0;
                info.url = "";
            }

            info.cailingId = data.cailingId;
            info.hasMedia = data.hasMedia;
            info.aacBitrate = data.aacBitrate;
            info.aacPath = data.aacPath;
            info.mp3Bitrate = data.mp3Bitrate;
            info.mp3Path = data.mp3Path;
            info.ringPath = data.ringPath;
            info.ringBitrate = data.ringBitrate;
            DownloadThread dt = new DownloadThread(info);
            dt.start();
        } else {
            info.cailingId = data.cailingId;
            info.hasMedia = data.hasMedia;
            info.aacBitrate = data.aacBitrate;
            info.aacPath = data.aacPath;
            info.mp3Bitrate = data.mp3Bitrate;
            info.mp3Path = data.mp3Path;
            info.ringPath = data.ringPath;
            info.ringBitrate = data.ringBitrate;

            // 本地文件不存在，重置下载记录
            File ringfile = new File(info.getFilePath());
            // The record survives while its file is gone. Resetting it to 0 of -1 and saving it
            // makes the thread download from the start instead of seeking into a missing file.
            if (!ringfile.exists()) {
                info.downSize = 0;
                info.totalSize = -1;
                info.format = format;
                info.bitrate = 0;
                info.url = "";

                updateSongInfo(info);
            }

            // For example, 100480 of 100480 needs nothing more, 20480 of 100480 resumes at 20480,
            // and any total of -1 always starts a thread.
            if (info.downSize >= info.totalSize && info.totalSize >= 0) {
                // 说明已经下载完整，不需要再下载
            } else {
                DownloadThread dt = new DownloadThread(info);
                dt.start();
            }
        }

        return info;
    }

    public void reset() {
        // Running threads are not stopped; they keep notifying through the listeners field, which
        // is now empty.
        player = null;
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * Moves rows from a legacy download table into RESOURCE_TABLE. For each legacy rid: if
     * UserRingCollect reports it as selected, only the legacy row is deleted; if RESOURCE_TABLE
     * has no row for it, the legacy row is deleted; otherwise the file is renamed to a generated
     * cache path and the new path is saved, unless the file is in use as a contact ringtone.
     * Processed legacy rows are deleted, and the table is dropped once it is empty.
     */
    class TableMigrateThread extends Thread {
        private String tableName;

        private HashSet<String> contactRingPaths;
        private SQLiteDatabase db;
        /**
         * finished starts true, so stopAndWait returns at once if run has not begun or returned
         * early; it becomes false only after run's opening checks pass.
         */
        public boolean finished = true;
        /**
         * Polled before each legacy row is read and each rid is processed; rows not yet handled
         * stay in the legacy table for the next start-up.
         */
        public boolean stopRequested = false;

        public TableMigrateThread(String tablename) {
            tableName = tablename;
        }

        /**
         * Sets the stop flag and sleeps 100 ms at a time until run reports finished; every early
         * return in run sets finished so that this loop ends.
         */
        public void stopAndWait() {
            while (!this.finished) {
                stopRequested = true;
                try {
                    Thread.sleep(100);
                } catch (Exception e) { }
            }
        }

        /**
         * Builds the set of file paths used as per-contact ringtones, so the migration does not
         * rename a file that a contact points to. Rows with no custom ringtone, ringtones
         * RingtoneManager cannot load, the settings ringtone URI and the current default ringtone
         * are skipped. Each remaining content URI is resolved through its _data column to a file
         * path. Any exception ends collection, keeping the paths gathered so far.
         */
        private void collectContactRingPaths() {
            AppLogger.verbose(TAG,
                    "getAllContactRingID");

            contactRingPaths = new HashSet<String>();

            Uri defRingNowUri = RingtoneManager.getActualDefaultRingtoneUri(
                    context, RingtoneManager.TYPE_RINGTONE);

            String[] PHONES_PROJECTION = new String[]{
                    "contact_id", "display_name",
                    "custom_ringtone", "sort_key"};

            ContentResolver resolver = context.getContentResolver();
            if (resolver != null) {
                try {
                    Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            PHONES_PROJECTION, null, null, "sort_key COLLATE LOCALIZED asc");

                    String fileUri;
                    if (phoneCursor != null && phoneCursor.moveToFirst()) {
                        while ((phoneCursor != null && phoneCursor.moveToNext())) {
                            fileUri = phoneCursor.getString(2);
                            if (fileUri == null) {
                                // 没有联系人铃声
                                continue;
                            }

                            Ringtone rt = RingtoneManager.getRingtone(context,
                                    Uri.parse(fileUri));
                            if (rt == null) {
                                // 铃声文件不存在
                                continue;
                            }

                            if (fileUri != null && !fileUri.equals("content://settings/system/ringtone")
                                    && defRingNowUri != null
                                    && !fileUri.equals(defRingNowUri.toString())) {
                                String[] mediaProjection = {"_data"};
                                Cursor cur = resolver.query(Uri.parse(fileUri),
                                        mediaProjection, null, null, null);
                                String ringPath = null;
                                if (cur != null) {
                                    // getColumnIndexOrThrow throws when _data is missing; the
                                    // outer catch then ends collection.
                                    int dataColumn = cur.getColumnIndexOrThrow("_data");
                                    cur.moveToFirst();
                                    ringPath = cur.getString(dataColumn);
                                    cur.close();
                                }

                                if (ringPath != null) {
                                    contactRingPaths.add(ringPath);
                                }
                            }
                        }//end of while

                        phoneCursor.close();
                    }
                } catch (Exception e) {}
            }//end of if
        }

        public void run() {
            // This reopens the helper connection that the constructor closed after its table
            // check.
            db = getWritableDatabase();
            if (db == null) {
                return;
            }
            if (tableName == null)
                return;

            finished = false;

            // The contact paths are collected once before the loop, and each rename decision is
            // checked against this set.
            collectContactRingPaths();

            Cursor c;
            ArrayList<Integer> rids;
            try {
                // All legacy rids are read and the cursor is closed before any row is deleted, so
                // deletions never happen while a cursor over the same table is still open.
                String sqls = "select * from " + tableName;
                c = db.rawQuery(sqls, null);
                if (c == null) {
                    finished = true;
                    return;
                }

                if (c.getCount() == 0) {
                    c.close();
                    finished = true;
                    return;
                }

                rids = new ArrayList<Integer>();
                while (c.moveToNext()) {
                    if (stopRequested) {
                        finished = true;
                        return;
                    }
                    int rid = c.getInt(1);
                    rids.add(rid);
                }
                c.close();
            } catch (SQLException e) {
                finished = true;
                return;
            }

            Iterator<Integer> it = rids.iterator();
            while(it.hasNext()) {
                if (stopRequested) {
                    finished = true;
                    return;
                }
                int rid = it.next();

                // Selected rids lose only their legacy row; their RESOURCE_TABLE record and file
                // stay as they are.
                if (UserRingCollect.getInstance().isSelectedRingId(rid)) {
                    try {
                        String sqliteString = "delete from " + tableName
                                + " where rid='" + rid + "'";
                        db.execSQL(sqliteString);
                    } catch (SQLException e) {

                        e.printStackTrace();
                    }
                    continue;
                }

                // The lookup, path generation, rename and UPDATE run under the shared TAG lock, so
                // buildCachePath's uniqueness check sees no rows written by other locked database
                // code partway through.
                synchronized (TAG) {
                    try {
                        String sqliteStr = "select * from " + RESOURCE_TABLE + " where rid="
                                + rid + " order by rid;";
                        c = db.rawQuery(sqliteStr, null);
                    } catch (SQLiteException e) {

                        e.printStackTrace();
                        c = null;
                    }

                    // A legacy rid with no current record has nothing to rename, so its legacy row
                    // is removed and the next rid is processed.
                    if (c == null || c.getCount() == 0) {
                        if (c != null) {
                            c.close();
                        }

                        try {
                            String sqliteString = "delete from " + tableName
                                    + " where rid='" + rid + "'";
                            db.execSQL(sqliteString);
                        } catch (SQLException e) {

                            e.printStackTrace();
                        }

                        continue;
                    } else {
                        while(c.moveToNext()) {
                            String format = c.getString(8);
                            String name = c.getString(2);
                            String artist = c.getString(3);
                            String path = c.getString(10);

                            // A file that a contact uses as its ringtone keeps its name and its
                            // recorded path; the legacy row is still deleted after this block.
                            if (contactRingPaths.contains(path)) {
                                break;
                            }

                            String newpath = buildCachePath(db, name, artist, rid, format);

                            // The record's path is updated only after a successful rename, so the
                            // stored path and the file on disk stay the same after a failed
                            // rename.
                            boolean bRet = FileUtils.rename(path, newpath);
                            if (bRet) {
                                try {
                                    String sqliteStr = "UPDATE " + RESOURCE_TABLE + " SET path=" +
                                            DatabaseUtils.sqlEscapeString(newpath)
                                            + " WHERE rid=" + rid;
                                    db.execSQL(sqliteStr);
                                } catch (SQLiteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        c.close();
                    }
                }

                // Reached for every rid that has a current record, whether or not it was renamed,
                // so each legacy row is handled once.
                try {
                    String sqliteString = "delete from " + tableName
                            + " where rid='" + rid + "'";
                    db.execSQL(sqliteString);
                } catch (SQLException e) {

                    e.printStackTrace();
                }
            }

            try {
                // The table is dropped only when every row has been processed; a stop request
                // returns before this point, so a partly migrated table survives.
                long nCount = DatabaseUtils.queryNumEntries(db, tableName);
                if (nCount == 0) {
                    String sqliteString = "DROP TABLE " + tableName + ";";
                    db.execSQL(sqliteString);
                }
            } catch (SQLException e) {

                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Signals stopAndWait that the loop has ended.
            finished = true;
            return;
        }
    }
}
