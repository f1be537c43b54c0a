/*
 * Makes a downloaded or locally made ring the phone's call, notification or alarm sound, or the
 * custom ring of chosen contacts; reports each choice to a server and tells registered
 * ResultCallback listeners. setRingForType and setRingForContacts record the ring and look up its
 * download info. If the file is complete they call applyRing at once; otherwise they store the
 * type, set mWaiting and wait. The deferred path runs onFinish, then MSG_DOWNLOAD_DONE on
 * SetRingHandler, then applyRing. applyRing first inserts the file into MediaStore through
 * createRingtoneUri, then uses the returned URI for each type bit. One singleton holds this state,
 * so each new request replaces any request still waiting.
 */
package com.soldaren.ringtone.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import com.soldaren.ringtone.data.MakeRingData;
import com.soldaren.ringtone.data.ResultCallback;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.kernel.FileLogger;
import com.soldaren.videoringtone.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 设置来电、短信、闹钟及联系人铃声，设置后回调给监听者。
 */
public class RingSetter implements RingDownloadListener {
    private final static String TAG = RingSetter.class.getSimpleName();
    // 消息类型
    private static final int MSG_ERROR = 1001;
    private static final int MSG_TOAST = 1002;
    // 下载相关
    private static final int MSG_DOWNLOAD_DONE = 2000;

    // 用于单例模式
    private static RingSetter sInstance = null;

    /**
     * 设置铃声的类型，可以叠加
     */
    public static final int TYPE_CALL = 1;          // 来电铃声
    public static final int TYPE_MESSAGE = 2;       // 短信铃声
    public static final int TYPE_ALARM = 4;         // 闹钟铃声
    public static final int TYPE_CONTACT = 8;       // 联系人
    /**
     * In this class TYPE_NOTIFICATION is never tested, and the _2 and _3 bits only add text to the
     * waiting toast; applyRing acts on the CALL, MESSAGE, ALARM and CONTACT bits alone.
     */
    public static final int TYPE_NOTIFICATION = 16;
    public static final int TYPE_CALL_2 = 32;
    public static final int TYPE_MESSAGE_2 = 64;
    public static final int TYPE_MESSAGE_3 = 128;

    /**
     * Context from the first getInstance call, used for resources, the content resolver and
     * toasts.
     */
    private Context mContext;
    private RingData mRingData;
    /**
     * The from argument of the last set call. SetRingRunnable reads it when it reports to the
     * server.
     */
    String mFrom;

    /**
     * Pending type, read only by the handler on the deferred path.
     */
    private int mType;
    /**
     * Cleared at the start of every set call, so a newer request cancels an older one that is
     * still waiting for its download.
     */
    private boolean mWaiting = false;
    /**
     * Handler() binds to the Looper of the thread that builds the instance, so the first
     * getInstance must run on a thread with a Looper; toasts and deferred applies run on that
     * thread.
     */
    private SetRingHandler mHandler = new SetRingHandler(this);

    // 用于记录当前用户给联系人设置的设置的铃声
    // key为联系人的ID，value为联系人对应的类型
    // 可能的类型为：0为取消设置，1为设置为来电铃声
    private HashMap<String, Integer> mContactTypes = new HashMap<>();
    /**
     * Plain list with no locking, so calls that add, remove or notify are expected on one thread.
     */
    private ArrayList<ResultCallback> mListeners = new ArrayList<>();

    private RingSetter(Context context) {
        mContext = context;
    }

    /**
     * The context from the first call is kept for the life of the instance, and later arguments
     * are ignored. Registering with the download database here is what makes onFinish
     * fire for deferred requests.
     */
    public static synchronized RingSetter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RingSetter(context);
            RingDownloadDatabase.getInstance(context).addListener(sInstance);
            AppLogger.verbose(TAG, "getInstance: SetRingTone created!");
        }
        return sInstance;
    }

    /**
     * Never creates an instance; returns null before the first getInstance and after release.
     */
    public static RingSetter peekInstance() {
        if (sInstance != null) {
            return sInstance;
        } else {
            return null;
        }
    }

    /**
     * Duplicates, as judged by equals, are ignored, so adding twice still gives one callback per
     * result.
     */
    public void addListener(ResultCallback listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Matches by identity and removes only the first hit; the break is needed because changing the
     * list and then continuing the for-each would throw ConcurrentModificationException.
     */
    public void removeListener(ResultCallback listener) {
        for (ResultCallback l : mListeners) {
            if (listener == l) {
                mListeners.remove(l);
                break;
            }
        }
    }

    /**
     * Null entries are skipped; each listener gets the type exactly as it was passed to applyRing.
     */
    private void notifyListeners(int type, String name, String rid) {
        for (ResultCallback l : mListeners) {
            if (l != null) {
                l.onResult(type, name, rid);
            }
        }
    }

    /**
     * The caller's map is copied, so later changes to it do not affect this request; a value of 0
     * resets that contact and a value of 1 sets the ring.
     */
    public void setRingForContacts(HashMap<String, Integer> contacts, RingData ringData, String from) {
        mContactTypes.clear();
        mContactTypes.putAll(contacts);

        mWaiting = false;
        mRingData = ringData;
        mFrom = from;
        DownloadSongInfo info = loadDownloadInfo();
        if (info == null) {
            AppLogger.warn(TAG, "\u4e0d\u5e94\u8be5\u4e3a\u7a7a\uff0c\u627e\u6f0f\u6d1e\u5427\uff01");
            // No download record: an error toast is shown and nothing is set or kept pending.
            mHandler.sendEmptyMessage(MSG_ERROR);
        } else {
            // A download counts as complete only when downSize >= totalSize and totalSize is
            // not negative. A totalSize of -1 therefore always waits for the completion callback.
            if ((info.downSize >= info.totalSize && info.totalSize >= 0)) {
                // 下载完成，直接设置铃声
                applyRing(TYPE_CONTACT);
            } else {
                // Deferred path: onFinish posts MSG_DOWNLOAD_DONE, and the handler then
                // calls applyRing(TYPE_CONTACT) for the matching rid.
                mWaiting = true;
                // The contact map stays in mContactTypes, so the deferred applyRing uses the
                // contacts given here unless a newer setRingForContacts replaces them.
                mType = TYPE_CONTACT;
                Message msg = new Message();
                msg.what = MSG_TOAST;
                String message = mContext.getResources().getString(R.string.set_ring_not_down_finish_hint);
                message += mContext.getResources().getString(R.string.set_ring_contact);
                msg.obj = message;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * <p>设置铃声，首先判断当前铃声是否下载，如果已经下载，则直接设置铃声，如果没有下载完成，则将<code>mWaiting</code>设为true，</p>
     * <p>并记录下载的相关信息，在下载完成的回调中设置铃声。</p>
     *
     * @param type     设置铃声的类型，可以叠加
     * @param ringData 要设置的铃声数据
     */
    public void setRingForType(int type, RingData ringData, String from) {
        mWaiting = false;
        mRingData = ringData;
        mFrom = from;
        DownloadSongInfo info = loadDownloadInfo();
        if (info == null) {
            AppLogger.warn(TAG, "\u4e0d\u5e94\u8be5\u4e3a\u7a7a\uff0c\u627e\u6f0f\u6d1e\u5427\uff01");
            mHandler.sendEmptyMessage(MSG_ERROR);
        } else {
            AppLogger.verbose(TAG, "type = " + type);
            // Example: downSize 500 and totalSize 500 applies at once; 300 of 500 waits for
            // onFinish.
            if (info.downSize >= info.totalSize && info.totalSize >= 0) {
                applyRing(type);
            } else {
                AppLogger.verbose(TAG, "\u94c3\u58f0\u5c1a\u672a\u4e0b\u8f7d\u5b8c\u6210\uff0c\u4e0b\u8f7d\u5b8c\u4e4b\u540e\u518d\u8bbe\u7f6e\u94c3\u58f0");
                // 有未下载完成的任务
                mWaiting = true;
                // 记录类型，可能是复合类型（来电+短信 等）
                mType = type;
                Message msg = new Message();
                msg.what = MSG_TOAST;
                String message = mContext.getResources().getString(R.string.set_ring_not_down_finish_hint);
                String typeText = "";
                // Labels are joined with no separator; type 3 (CALL|MESSAGE) gives the call label
                // then the message label. A type carrying only TYPE_CONTACT or TYPE_NOTIFICATION
                // adds no label, so the toast shows only the hint.
                if (((type & TYPE_CALL) != 0)
                        || ((type & TYPE_CALL_2) != 0)) {
                    typeText += mContext.getResources().getString(R.string.set_ring_incoming_call);
                }
                if (((type & TYPE_MESSAGE) != 0)
                        || ((type & TYPE_MESSAGE_2) != 0)
                        || ((type & TYPE_MESSAGE_3) != 0)) {
                    typeText += mContext.getResources().getString(R.string.set_ring_message);
                }
                if ((type & TYPE_ALARM) != 0) {
                    typeText += mContext.getResources().getString(R.string.set_ring_alarm);
                }
                message += typeText;
                msg.obj = message;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * <p>对每一个联系人记录去设置铃声</p>
     */
    private boolean applyContactRingtones(Uri uri) {
        // Only values 0 and TYPE_CALL act; any other value leaves that contact alone. Per-contact
        // failures return false from the helpers but are ignored here, so the result is always
        // true.
        Iterator it = mContactTypes.keySet().iterator();
        while (it.hasNext()) {
            String id = (String) it.next();
            if (mContactTypes.get(id) == 0) {
                // 如果某个联系人对应的铃声设置为0，则重置该联系人的铃声为默认铃声
                resetContactRingtone(id);
            } else if (mContactTypes.get(id) == TYPE_CALL) {
                // 设置1为设置为来电铃声
                setContactRingtoneUri(id, uri);
            }
        }
        return true;
    }

    /**
     * Stores the string form of MediaStore.Audio.Media.getContentUriForPath(ringPath) as the
     * contact's ring; any exception is printed and gives false.
     */
    private boolean setContactRingtonePath(String id, String ringPath) {
        boolean result = true;
        try {
            // The contact row is addressed by appending the id to Contacts.CONTENT_URI, so ids
            // must be contact ids.
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
            ContentValues values = new ContentValues();
            values.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE,
                    MediaStore.Audio.Media.getContentUriForPath(ringPath).toString());
            mContext.getContentResolver().update(uri, values, null, null);
        } catch (Exception err) {
            result = false;
            err.printStackTrace();
        }
        return result;
    }

    /**
     * Writes the given ring URI into the contact's CUSTOM_RINGTONE column; exceptions are printed
     * and give false.
     */
    private boolean setContactRingtoneUri(String id, Uri uri) {
        boolean result = true;
        try {
            Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
            ContentValues values = new ContentValues();
            values.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE,
                    uri.toString());
            mContext.getContentResolver().update(contactUri, values, null, null);
        } catch (Exception err) {
            result = false;
            err.printStackTrace();
        }

        return result;
    }

    /**
     * 重置联系人的铃声为默认铃声
     *
     * @param id 联系人的ID
     * @return 是否重置成功
     */
    private boolean resetContactRingtone(String id) {
        boolean result = true;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
            ContentValues values = new ContentValues();
            // The current system default is copied into the contact, so later changes to the
            // default are not followed. When no default is set (silent) the contact's own ring is
            // cleared.
            Uri defaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE);
            values.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, defaultRingtone != null ? defaultRingtone.toString() : null);
            mContext.getContentResolver().update(uri, values, null, null);
        } catch (Exception err) {
            result = false;
            err.printStackTrace();
        }
        return result;
    }


    /**
     * 获取铃声的下载信息：自制铃声文件存在时由文件生成，否则读取下载数据库。
     *
     * @return 下载信息，没有时为null
     */
    private DownloadSongInfo loadDownloadInfo() {
        // A MakeRingData whose file exists yields info with downSize equal to totalSize equal to
        // the file length, so the completeness check passes even for a zero-byte file (0 >= 0).
        // With no file and a non-empty rid, the download database is queried. A missing file with
        // an empty rid returns null, and any other RingData goes straight to the database.
        DownloadSongInfo info;
        if (mRingData instanceof MakeRingData) {
            boolean fileExists = false;
            info = null;
            MakeRingData makeRingData = (MakeRingData) mRingData;
            File fileRing = new File(makeRingData.filePath);
            if (fileRing.exists()) {
                fileExists = true;
                String extension = FileUtils.getExtension(makeRingData.filePath);
                // File length is cast to int, matching the int size fields of DownloadSongInfo.
                info = new DownloadSongInfo(mRingData.name, mRingData.artist, 0,
                        (int) fileRing.length(), (int) fileRing.length(),
                        128000, extension, "");
                info.setFilePath(makeRingData.filePath);
            }

            if (!fileExists && !makeRingData.rid.equals("")) {
                RingDownloadDatabase locDb = RingDownloadDatabase.getInstance(mContext);
                info = locDb.getDownloadInfo(mRingData.getRidNumber());
            }
        } else {
            RingDownloadDatabase locDb = RingDownloadDatabase.getInstance(mContext);
            info = locDb.getDownloadInfo(mRingData.getRidNumber());
        }
        return info;
    }

    /**
     * Returns false only when createRingtoneUri fails, and that path has already posted the error
     * toast. On success the system or contact settings change, listeners are told, and then the
     * summary toast is queued, in that order.
     */
    public boolean applyRing(int type) {
        boolean result = true;
        AppLogger.verbose(TAG, "in setRing");
        Uri uri = createRingtoneUri();
        if (uri == null) {
            result = false;
        } else {
            // 设置短信铃声
            if ((type & TYPE_MESSAGE) != 0) {
                // The SMS sound is set from the MESSAGE bit before the branch below, so it happens
                // on both branches.
                RingtoneUtils.setSmsSounds(mContext, uri);
            }

            //  显示toast
            String message = mContext.getResources().getString(R.string.set_ring_hint);
            if ((type & TYPE_CALL) != 0) {
                message += mContext.getResources().getString(R.string.set_ring_incoming_call);
                message += " ";
            }
            if ((type & TYPE_MESSAGE) != 0) {
                message += mContext.getResources().getString(R.string.set_ring_message);
                message += " ";
            }
            if ((type & TYPE_ALARM) != 0) {
                message += mContext.getResources().getString(R.string.set_ring_alarm);
                message += " ";
            }
            if ((type & TYPE_CONTACT) != 0) {
                message += mContext.getResources().getString(R.string.set_ring_contact);
            }

            // 设置铃声
            if (((type & TYPE_CONTACT) == 0) && (GioneeRingtoneUtil.isGionee())) {
                GioneeRingtoneUtil.setRingtone(mContext, uri, type);
            } else {
                if ((type & TYPE_CALL) != 0) {
                    // Each bit sends its own server report on a new thread (codes 1 call, 2
                    // message, 3 alarm, 4 contact) and then sets the system default.
                    requestSetRing(mRingData.rid, 1);
                    RingtoneManager.setActualDefaultRingtoneUri(mContext,
                            RingtoneManager.TYPE_RINGTONE, uri);
                }
                if ((type & TYPE_MESSAGE) != 0) {
                    requestSetRing(mRingData.rid, 2);
                    RingtoneManager.setActualDefaultRingtoneUri(mContext,
                            RingtoneManager.TYPE_NOTIFICATION, uri);
                }
                if ((type & TYPE_ALARM) != 0) {
                    requestSetRing(mRingData.rid, 3);
                    RingtoneManager.setActualDefaultRingtoneUri(mContext,
                            RingtoneManager.TYPE_ALARM, uri);
                }
                if ((type & TYPE_CONTACT) != 0) {
                    requestSetRing(mRingData.rid, 4);
                    applyContactRingtones(uri);
                }
            }
            // Listeners get the requested type and the ring's name and rid, not a list of what
            // actually succeeded.
            if (mListeners.size() > 0) {
                notifyListeners(type, mRingData.name, mRingData.rid);
            }
            // 显示提示信息
            Message msg = new Message();
            msg.what = MSG_TOAST;
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
        return result;
    }

    /**
     * 读取下载的铃声文件，创建铃声Uri，并插入到系统数据库中。
     *
     * @return 铃声Uri
     */
    private Uri createRingtoneUri() {
        // Reloads the download info instead of reusing the caller's copy. Each failure below posts
        // MSG_ERROR once and returns null, which makes applyRing return false.
        DownloadSongInfo data = loadDownloadInfo();
        if (data == null) {
            AppLogger.warn(TAG, "data is null");
            mHandler.sendEmptyMessage(MSG_ERROR);
            return null;
        }

        String filePath = data.getFilePath();
        File file = new File(filePath);

        int filesize;
        try {
            FileInputStream filein = new FileInputStream(filePath);
            // available() serves as the file size; the stream is opened only to read it and then
            // closed, and a missing file lands in the IOException branch.
            filesize = filein.available();
            filein.close();
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.warn(TAG, "ringtone file missing!");
            mHandler.sendEmptyMessage(MSG_ERROR);
            return null;
        }
        AppLogger.verbose(TAG, "ringtone path: " + file.getAbsolutePath());

        ContentValues values = new ContentValues();
        // An empty or null format is treated as mp3; any format other than mp3 or aac stops the
        // request with an error.
        if (data.format == null || data.format.length() == 0) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        } else if (data.format.equalsIgnoreCase("mp3")) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        } else if (data.format.equalsIgnoreCase("aac")) {
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/aac");
        } else {
            AppLogger.warn(TAG, "format data not support");
            mHandler.sendEmptyMessage(MSG_ERROR);
            return null;
        }
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, mRingData.name);
        values.put(MediaStore.MediaColumns.SIZE, filesize);
        values.put(MediaStore.Audio.Media.ARTIST, mRingData.artist);
        // Multiplied by 1000 for the millisecond DURATION column, so a duration of 30 is stored as
        // 30000.0.
        values.put(MediaStore.Audio.Media.DURATION, mRingData.duration * 1000.0);
        // The row is flagged as ringtone, notification and alarm at once, and not as music, so one
        // row serves every type bit.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        //Insert it into the database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        String selection = MediaStore.MediaColumns.DATA + "=?";

        Uri newUri;
        if (uri != null) {
            AppLogger.verbose(TAG, "uri encoded = " + uri.toString());
            AppLogger.verbose(TAG, "uri decoded = " + uri.getPath());

            // 先删除该路径已有的媒体记录，失败时只上报错误
            try {
                // Deleting any row with the same DATA path first lets the insert create a fresh
                // row carrying the current values. A delete failure is only reported, and the
                // insert is still tried.
                mContext.getContentResolver().delete(uri, selection, new String[]{file.getAbsolutePath()});
            } catch (Exception e) {
                AppInfoUtils.reportEvent("delete media uri error! uri = " + uri.toString() + "\npath = " + file.getAbsolutePath() + "\n" + FileLogger.stackTraceToString(e));
            }
            try {
                newUri = mContext.getContentResolver().insert(uri, values);
            } catch (Exception e) {
                AppInfoUtils.reportEvent("insert media uri error! uri = " + uri.toString() + "\npath = " + file.getAbsolutePath() + "\n" + FileLogger.stackTraceToString(e));
                mHandler.sendEmptyMessage(MSG_ERROR);
                return null;
            }
            if (newUri == null) {
                AppLogger.verbose(TAG, "setringtone: newURI is NULL!");
                mHandler.sendEmptyMessage(MSG_ERROR);
                return null;
            }
            return newUri;
        } else {
            AppLogger.verbose(TAG, "setringtone:uri is NULL!");
            mHandler.sendEmptyMessage(MSG_ERROR);
            return null;
        }
    }

    /**
     * Tells listeners of a type with an empty name and rid and changes no settings.
     */
    public void notifyTypeOnly(int type) {
        if (mListeners.size() > 0) {
            notifyListeners(type, "", "");
        }
    }

    /**
     * 通知服务器设置铃声
     *
     * @param id   铃声ID
     * @param type 设置的类型
     */
    private void requestSetRing(final String id, int type) {
        // A non-numeric or null rid makes Integer.valueOf throw NumberFormatException, so the
        // report is sent with id 0.
        int ringrid;
        try {
            ringrid = Integer.valueOf(id);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ringrid = 0;
        }
        // The runnable reads mFrom only when it runs, so a set call made before then can change
        // the from value that gets sent.
        new Thread(new SetRingRunnable(this, ringrid, type)).start();
    }

    // 下载的回调接口
    @Override
    public void onStart(DownloadSongInfo song) {
    }

    @Override
    public void onProgress(DownloadSongInfo song) {
    }

    // 下载成功的回调
    @Override
    public void onFinish(DownloadSongInfo song) {
        // onFinish may arrive on any thread; posting moves the apply onto the handler's thread and
        // orders it with the toasts.
        Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_DONE, song);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onError(DownloadSongInfo song, int errorCode) {
    }

    @Override
    public void onCancel(DownloadSongInfo song) {
    }

    /**
     * Holds the owner weakly so queued messages do not keep it alive; if it has been collected,
     * messages are dropped.
     */
    private static class SetRingHandler extends Handler {
        private WeakReference<RingSetter> mOwner;

        public SetRingHandler(RingSetter owner) {
            mOwner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RingSetter owner = mOwner.get();
            if (owner == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ERROR:
                    // 错误提示信息
                    Toast.makeText(owner.mContext, owner.mContext.getResources()
                            .getText(R.string.set_ring_error_message), Toast.LENGTH_LONG).show();
                    break;
                case MSG_TOAST:
                    String message = (String) msg.obj;
                    Toast.makeText(owner.mContext, message, Toast.LENGTH_LONG).show();
                    break;
                case MSG_DOWNLOAD_DONE:
                    DownloadSongInfo song = (DownloadSongInfo) msg.obj;
                    if (owner.mRingData == null) {
                        break;
                    }
                    // Finishes for other rings are ignored. Clearing mWaiting after the apply
                    // makes a repeated finish for the same rid do nothing.
                    if (owner.mWaiting && song.rid == owner.mRingData.getRidNumber()) {
                        owner.applyRing(owner.mType);
                        owner.mWaiting = false;
                    }
                    break;
            }
        }
    }

    /**
     * Drops queued toasts, deferred applies and all listeners, and stops hearing downloads. The
     * next getInstance builds a new instance.
     */
    public void release() {
        // The download listener is removed before the queue is cleared, so no finish can be posted
        // after the clear.
        RingDownloadDatabase.getInstance(mContext).removeListener(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mListeners != null) {
            mListeners.clear();
        }
        sInstance = null;
    }
}
