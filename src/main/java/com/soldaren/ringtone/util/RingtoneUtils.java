/*
 * Wraps Android's RingtoneManager, MediaStore and Settings.System to read and change the device's
 * default ringtone, notification and alarm sounds. A default is resolved by turning its URI into a
 * file path with getPathFromUri. The code then scans MediaStore audio rows from
 * queryRingtoneInfos, internal storage first and external second, for a row whose path matches
 * ignoring case. When nothing matches, it returns a placeholder RingtoneInfo with an empty path
 * and a localized "unknown" title. The only state is the Context given to the constructor, which
 * every resolver, manager and resource call uses. setDefaultRingtone also copies a new
 * notification URI into extra SMS sound keys in system settings.
 */
package com.soldaren.ringtone.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.videoringtone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理铃声查询、设置相关操作
 */

public class RingtoneUtils {
    private static final String TAG = "RigntoneUtils";
    /**
     * Assigned only in the constructor, and used for every content resolver, RingtoneManager and
     * string resource lookup below.
     */
    private Context context;

    /**
     * A non-static inner class, so an instance needs an enclosing RingtoneUtils.
     * getDefaultRingtones fills all three fields, replacing any that stay null with placeholders.
     */
    public class DefaultRingtones {
        public RingtoneInfo defaultRingtone = null;
        public RingtoneInfo defaultNotification = null;
        public RingtoneInfo defaultAlarm = null;
    }

    /**
     * A non-static inner class. An empty path with duration 0 marks a placeholder built when no
     * MediaStore row matched; real rows take their duration from the MediaStore DURATION column.
     */
    public class RingtoneInfo {
        public RingtoneInfo() {
        }
        public RingtoneInfo(String path, String title, int duration) {
            this.path = path;
            this.title = title;
            this.duration = duration;
        }
        public String path; //铃声路径
        public String title;//铃声名
        public int duration;
    }

    /**
     * 构造函数
     */
    public RingtoneUtils(Context context) {
        this.context = context;
    }

    /**
     * 获取系统设置的默认系统铃声
     *
     * @param type 类型
     * @return 指定类型的系统铃声对象
     */
    public Ringtone getDefaultRingtone(int type) {
        // Looks up the default currently stored for the type and wraps it as a playable Ringtone.
        return RingtoneManager.getRingtone(context, RingtoneManager.getActualDefaultRingtoneUri(context, type));
    }

    /**
     * 获取已设置的默认系统铃声的Uri
     *
     * @param type 类型
     * @return 指定类型的系统铃声对象路径
     */
    public Uri getDefaultRingtoneUri(int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(context, type);
    }

    /**
     * 查询指定类型的系统铃声
     *
     * @param type 铃声类型,可以是TYPE_RINGTONE、TYPE_NOTIFICATION、TYPE_ALARM
     * @return 指定类型的系统铃声
     */
    public List<Ringtone> listRingtones(int type) {
        List<Ringtone> rings = new ArrayList<Ringtone>();
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(type);
        // Each call builds a fresh RingtoneManager, so the count and indexes 0 to count-1 reflect
        // the media store at that moment, and getRingtone(i) yields one Ringtone per cursor row.
        int totalCount = manager.getCursor().getCount();
        for (int i = 0; i < totalCount; i++)
            rings.add(manager.getRingtone(i));
        return rings;
    }

    /**
     * 获取指定类型指定索引的系统铃声
     *
     * @param type     铃声类型,可以是TYPE_RINGTONE、TYPE_NOTIFICATION、TYPE_ALARM
     * @param position 铃声索引
     * @return 指定类型指定索引的系统铃声
     */
    public Ringtone getRingtone(int type, int position) {
        // The position indexes the cursor of this new manager, so it matches a position from
        // listRingtones only if the media store has not changed between the two calls.
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(type);
        return manager.getRingtone(position);
    }

    /**
     * 获取指定类型（RINGTONE、NOTIFICATION、ALARM）的默认铃声，在铃声列表中出现，用户铃声，系统铃声都查询一次后，首个被匹配到的铃声。注意，如果都没有匹配上，则
     * 返回一个默认名称的铃声对象。
     */
    public RingtoneInfo findDefaultRingtoneInfo(int type) {
        RingtoneInfo result = null;
        boolean found = false;

        // With a null URI the path stays empty, and the defaultRingtoneUri != null checks below
        // skip every row, so the method falls straight through to the placeholder.
        Uri defaultRingtoneUri = getDefaultRingtoneUri(type);
        String defaultRingtonePath = "";
        if (defaultRingtoneUri == null) {
            defaultRingtonePath = "";
        } else {
            defaultRingtonePath = getPathFromUri(defaultRingtoneUri);
        }

        List<RingtoneInfo> ringtoneInfoList;
        ringtoneInfoList = queryRingtoneInfos(type, true);//先搜索内部存储
        if (ringtoneInfoList != null) {
            for (RingtoneInfo ringtoneInfo : ringtoneInfoList) {
                // Compares the MediaStore DATA path with the path resolved from the default URI,
                // ignoring case, and the first match wins. For example, if the default URI's DATA
                // value is /system/media/audio/x.ogg, the internal row with that same path is
                // returned. queryRingtoneInfos turns null paths into "", so path is never null
                // here.
                if (defaultRingtoneUri != null && ringtoneInfo.path.equalsIgnoreCase(defaultRingtonePath)) {
                    result = ringtoneInfo;
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            // Runs only when internal storage had no match. A null list from a failed query is
            // treated like an empty one.
            ringtoneInfoList = queryRingtoneInfos(type, false);//如果内部存储中没找到，则搜索外部存储
            if (ringtoneInfoList != null) {
                for (RingtoneInfo ringtoneInfo : ringtoneInfoList) {
                    if (defaultRingtoneUri != null && ringtoneInfo.path.equalsIgnoreCase(defaultRingtonePath)) {
                        result = ringtoneInfo;
                        found = true;
                        break;
                    }
                }
            }
        }

        if (!found) {
            String defaultName = "";
            // A type without a case here, such as TYPE_ALL, gets an empty title in the
            // placeholder.
            switch (type) {
                case RingtoneManager.TYPE_RINGTONE:
                    defaultName = context.getResources().getString(R.string.unknown_ringtone);
                    break;
                case RingtoneManager.TYPE_ALARM:
                    defaultName = context.getResources().getString(R.string.unknown_alarm);
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    defaultName = context.getResources().getString(R.string.unknown_notification);
                    break;
                default:
                    break;
            }
            // The placeholder has an empty path and duration 0, so callers can tell it apart from
            // a real row.
            result = new RingtoneInfo("", defaultName, 0);//找不到，则返回一个默认名称的铃声.
        }
        return result;
    }

    /**
     * 取得所有铃声的情况下，找出默认的来电、通知、闹钟铃声
     */
    public DefaultRingtones getDefaultRingtones() {
        DefaultRingtones defaultRingtones = new DefaultRingtones();

        // The three defaults are read once, and each is resolved to a path only when its URI is
        // non-null; a null URI disables matching for that kind.
        Uri defaultRingtoneUri = getDefaultRingtoneUri(RingtoneManager.TYPE_RINGTONE);
        Uri defaultNotificationUri = getDefaultRingtoneUri(RingtoneManager.TYPE_NOTIFICATION);
        Uri defaultAlarmUri = getDefaultRingtoneUri(RingtoneManager.TYPE_ALARM);

        String defaultRingtonePath = "";
        String defaultNotificationPath = "";
        String defaultAlarmPath = "";

        if (defaultRingtoneUri == null) {
            defaultRingtonePath = "";
        } else {
            defaultRingtonePath = getPathFromUri(defaultRingtoneUri);
        }

        if (defaultNotificationUri == null) {
            defaultNotificationPath = "";
        } else {
            defaultNotificationPath = getPathFromUri(defaultNotificationUri);
        }

        if (defaultAlarmUri == null) {
            defaultAlarmPath = "";
        } else {
            defaultAlarmPath = getPathFromUri(defaultAlarmUri);
        }

        AppLogger.verbose(TAG, "def Ringtone: " + defaultRingtonePath);
        AppLogger.verbose(TAG, "def notification: " + defaultNotificationPath);
        AppLogger.verbose(TAG, "def alarm: " + defaultAlarmPath);

        List<RingtoneInfo> ringtoneInfoList;
        // One query covers ringtones, notifications and alarms.
        ringtoneInfoList = queryRingtoneInfos(RingtoneManager.TYPE_ALL, true);//先搜索内部存储
        // Unlike findDefaultRingtoneInfo, this loop has no break. Every row is checked against all
        // three paths, so one row can fill several fields, and a later match overwrites an earlier
        // one.
        if (ringtoneInfoList != null) {
            for (RingtoneInfo ringtoneInfo : ringtoneInfoList) {
                if (defaultRingtoneUri != null && ringtoneInfo.path.equalsIgnoreCase(defaultRingtonePath)) {
                    defaultRingtones.defaultRingtone = ringtoneInfo;
                }
                if (defaultNotificationUri != null && ringtoneInfo.path.equalsIgnoreCase(defaultNotificationPath)) {
                    defaultRingtones.defaultNotification = ringtoneInfo;
                }
                if (defaultAlarmUri != null && ringtoneInfo.path.equalsIgnoreCase(defaultAlarmPath)) {
                    defaultRingtones.defaultAlarm = ringtoneInfo;
                }
            }
        }

        // External storage is scanned even when the internal scan matched. If rows in both sets
        // match the same default path, the external row replaces the internal one.
        ringtoneInfoList = queryRingtoneInfos(RingtoneManager.TYPE_ALL, false);//再搜索外部存储
        if (ringtoneInfoList != null) {
            for (RingtoneInfo ringtoneInfo : ringtoneInfoList) {
                AppLogger.verbose(TAG, "ring path:" + ringtoneInfo.path);
                if (defaultRingtoneUri != null && ringtoneInfo.path.equalsIgnoreCase(defaultRingtonePath)) {
                    defaultRingtones.defaultRingtone = ringtoneInfo;
                }
                if (defaultNotificationUri != null && ringtoneInfo.path.equalsIgnoreCase(defaultNotificationPath)) {
                    defaultRingtones.defaultNotification = ringtoneInfo;
                }
                if (defaultAlarmUri != null && ringtoneInfo.path.equalsIgnoreCase(defaultAlarmPath)) {
                    defaultRingtones.defaultAlarm = ringtoneInfo;
                }
            }
        }

        // Placeholders are filled only after both scans, so every field of the returned object is
        // non-null.
        if (defaultRingtones.defaultAlarm == null) {
            defaultRingtones.defaultAlarm = new RingtoneInfo("", context.getResources().getString(R.string.unknown_alarm), 0);
        }

        if (defaultRingtones.defaultNotification == null) {
            defaultRingtones.defaultNotification = new RingtoneInfo("", context.getResources().getString(R.string.unknown_notification), 0);
        }

        if (defaultRingtones.defaultRingtone == null) {
            defaultRingtones.defaultRingtone = new RingtoneInfo("", context.getResources().getString(R.string.unknown_ringtone), 0);
        }

        return defaultRingtones;
    }

    /**
     * 获取Ringtone的文件路径
     *
     * @param ringtoneUri 铃声资源的Uri
     * @return 铃声文件的路径
     */
    public String getPathFromUri(Uri ringtoneUri) {
        String path = "";
        if (ringtoneUri == null) {
            return path;
        }

        //容错，确保特殊情况也能获得路径
        if (ringtoneUri.toString().startsWith("file") && ringtoneUri.toString().length() > 8) {
            path = ringtoneUri.getPath();
            return path;
        }

        // Any other URI is queried for the MediaStore DATA column, and only the first row is read.
        String[] proj = {MediaStore.Audio.Media.DATA};
        ContentResolver resolver = context.getContentResolver();
        try {
            Cursor cursor = resolver.query(ringtoneUri, proj, null, null, null);
            // A provider that returns no cursor gives the empty path.
            if (cursor == null) {
                return path;
            }

            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                // A column index of -1 means the provider returned no DATA column, and the path
                // stays "". Otherwise the stored value is returned as read, which may be null if
                // the row holds none.
                if (columnIndex != -1)
                    path = cursor.getString(columnIndex);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }


    /**
     * 取得铃声标题列表
     *
     * @param ringtoneType 铃声类型，可以为RingtoneManager.TYPE_RINGTONE、RingtoneManager.TYPE_NOTIFICATION、
     *                     RingtoneManager.TYPE_ALARM、RingtoneManager.TYPE_ALL
     * @return 此种类型铃声游标第二列的值列表
     */
    public List<String> listRingtoneTitles(int ringtoneType) {
        List<String> result = new ArrayList<String>();

        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(ringtoneType);
        Cursor ringtoneCursor = manager.getCursor();

        // Collects the title column of the RingtoneManager cursor from every row.
        if (ringtoneCursor.moveToFirst()) {
            // The do/while reads row 0 before advancing. An empty cursor never enters the loop, so
            // the result is an empty list.
            do {
                result.add(ringtoneCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            } while (ringtoneCursor.moveToNext());
        }

        return result;
    }

    /**
     * 根据传入的铃声类型，将列表铃声的序号所指向的铃声（Ringtone）的资源路径（Uri）以String的方式返回。
     *
     * @param ringtoneType      铃声类型，可以为RingtoneManager.TYPE_RINGTONE、RingtoneManager.TYPE_NOTIFICATION、
     *                          RingtoneManager.TYPE_ALARM、RingtoneManager.TYPE_ALL
     * @param position          指定Ringtone在列表中的序号
     * @param defaultRingtoneId 资源路径为空时的默认资源Id
     * @return 指定Ringtone的Uri字符串
     */
    public String getRingtoneUriString(int ringtoneType, int position, String defaultRingtoneId) {
        String ringtoneUri = null;

        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(ringtoneType);

        // When the position yields no URI, the result is defaultRingtoneId unchanged, so it is
        // null only if that argument is null.
        Uri uri = manager.getRingtoneUri(position);

        if (uri != null)
            ringtoneUri = uri.toString();
        else
            ringtoneUri = defaultRingtoneId;

        return ringtoneUri;
    }

    /**
     * 将传入的Uri字符串指向的铃声以指定类型的方式返回。
     *
     * @param ringtoneType 铃声类型，可以为RingtoneManager.TYPE_RINGTONE、RingtoneManager.TYPE_NOTIFICATION、
     *                     RingtoneManager.TYPE_ALARM、RingtoneManager.TYPE_ALL
     * @param ringtoneUri  指定Ringtone的资源Uri字符串
     * @return 指定类型的Ringtone
     */
    public Ringtone getRingtoneByUri(int ringtoneType, String ringtoneUri) {
        RingtoneManager manager = new RingtoneManager(context);
        manager.setType(ringtoneType);

        // The Ringtone comes from the static RingtoneManager.getRingtone for the parsed URI;
        // whether the string points at playable audio is decided there.
        Uri uri = Uri.parse(ringtoneUri);

        return RingtoneManager.getRingtone(context, uri);
    }

    /**
     * 获取铃声媒体库中的所有铃声的基本信息，包括卡上和手机所提供的。
     *
     * @param ringtoneType 铃声类型，可以为RingtoneManager.TYPE_RINGTONE、RingtoneManager.TYPE_NOTIFICATION、
     *                     RingtoneManager.TYPE_ALARM、RingtoneManager.TYPE_ALL
     * @return 铃声媒体库中的所有铃声的基本信息，包括路径、标题、时长
     */
    public List<RingtoneInfo> queryRingtoneInfos(int ringtoneType, boolean isQueryFromInternalStorage) {
        ContentResolver cr = context.getContentResolver();
        Cursor ringtoneCursor = null;
        List<RingtoneInfo> ringInfoList = new ArrayList<RingtoneInfo>();

        // Each selection keeps rows whose flag column is not equal to the bound "0". TYPE_ALL ORs
        // the three flag columns and so has three placeholders instead of one.
        String selection = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                selection = "is_ringtone != ?";
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                selection = "is_notification != ?";
                break;
            case RingtoneManager.TYPE_ALARM:
                selection = "is_alarm != ?";
                break;
            case RingtoneManager.TYPE_ALL:
                selection = "is_ringtone != ? or is_notification != ? or is_alarm != ?";
                break;
            default:
                break;
        }

        try {
            // The two branches differ only in how many "0" arguments they bind, matching the one
            // or three placeholders. The boolean picks the internal or external audio table, and
            // rows come back sorted by _ID ascending.
            if (ringtoneType != RingtoneManager.TYPE_ALL) {
                ringtoneCursor = cr.query(isQueryFromInternalStorage ?
                                MediaStore.Audio.Media.INTERNAL_CONTENT_URI :
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.DURATION}, selection, new String[]{"0"}, MediaStore.Audio.Media._ID + " asc");
            } else {
                ringtoneCursor = cr.query(isQueryFromInternalStorage ?
                                MediaStore.Audio.Media.INTERNAL_CONTENT_URI :
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                                MediaStore.Audio.Media.DURATION}, selection,
                        new String[]{"0", "0", "0"}, MediaStore.Audio.Media._ID + " asc");
            }
        } catch (Exception e) {
            // A thrown query leaves the cursor null, so the method returns null. Callers must
            // treat null (failed query or no cursor) separately from an empty list (no matching
            // rows).
            e.printStackTrace();
        }

        if (ringtoneCursor == null) {
            return null;
        }

        // A new cursor starts before the first row, so moveToNext visits every row exactly once.
        while (ringtoneCursor.moveToNext()) {
            RingtoneInfo ringtoneInfo = new RingtoneInfo();
            ringtoneInfo.path = ringtoneCursor.getString(ringtoneCursor.getColumnIndex(MediaStore.Audio.Media.DATA));

            // Null paths and titles become "", which lets callers call equalsIgnoreCase on path
            // without a null check.
            if (ringtoneInfo.path == null)
                ringtoneInfo.path = "";

            ringtoneInfo.title = ringtoneCursor.getString(ringtoneCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));

            if (ringtoneInfo.title == null)
                ringtoneInfo.title = "";

            ringtoneInfo.duration = ringtoneCursor.getInt(ringtoneCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            ringInfoList.add(ringtoneInfo);
        }
        ringtoneCursor.close();

        return ringInfoList;
    }

    /**
     * Writes the system default for the type. For notifications it also calls setSmsSounds, whose
     * boolean result is ignored here.
     */
    public void setDefaultRingtone(int ringtoneType, Uri newDefaultUri) {
        RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, newDefaultUri);
        // The SMS sound keys follow the notification sound only.
        if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
            setSmsSounds(context, newDefaultUri);
        }
    }

    /**
     * 设置部分机型的短信提示音：
     * oppo_sms_notification_sound、notification_sim2、sms_received_sound
     */
    public static boolean setSmsSounds(Context context, Uri newUri) {
        // Writes the same value to all three keys: the URI string, or null when newUri is null.
        // Any exception is swallowed and false returned. If the second or third write throws, the
        // keys already written stay changed.
        boolean result = false;
        try {
            Settings.System.putString(context.getContentResolver(), "oppo_sms_notification_sound", newUri != null ? newUri.toString() : null);
            Settings.System.putString(context.getContentResolver(), "notification_sim2", newUri != null ? newUri.toString() : null);
            Settings.System.putString(context.getContentResolver(), "sms_received_sound", newUri != null ? newUri.toString() : null);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }
}
