/*
 * Keeps the user's made ringtones as a list of MakeRingData backed by an XML config file, along
 * with the list positions chosen as phone, alarm and notification ringtone. A lazily built
 * singleton loads that file when it is constructed, registers for ring-setting results and, when a
 * user id is stored, starts a background fetch of online rings. Each edit changes ringList and the
 * three selection indices under the instance lock, notifies the data listener and, in most paths,
 * writes the file again on a new thread. Edits include add, remove, upload callbacks, login and
 * logout, and ring-setting results. Every path that reorders or drops entries also remaps the
 * selection indices.
 */
package com.soldaren.ringtone.data;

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
import java.util.Timer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Entries in ringList are treated as MakeRingData by saveToFile, removeRing and the update and
 * merge paths, so only that type should be added.
 */
public class UserRingMake extends RingDataSource implements LoginListener, ResultCallback {

    public static final int STATE_NONE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;

    int uploadProgress;

    static final String TAG = UserRingMake.class.getSimpleName();


    /**
     * Resolved once when the class loads; readRings and saveToFile both use this one path.
     */
    private static final String filePath = AppDirManager.getConfigPath(AppDirManager.ConfigFile.MAKE_RING);
    private UploadListener uploadListener;

    private static UserRingMake instance = null;
    Timer timer;

    /**
     * Runs only from getInstance. A missing file is created empty and is not parsed, so the list
     * starts empty with every selection at -1. An existing file is loaded by readRings before any
     * fetch thread is started.
     */
    private UserRingMake() {
        AppLogger.verbose(TAG, "UserRingMake initializer.");
        ringList = new ArrayList<>();
        File f = new File(filePath);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            readRings();
        }

        // 监听操作结果回调
        if (RingSetter.peekInstance() != null) {
            // Registration happens only when a RingSetter instance already exists at construction
            // time.
            RingSetter.peekInstance().addListener(this);
        }

        // 如果已经登录，启动时进行刷新
        String curUid = PrefsHelper.getStringWithDefault(AppInfoUtils.getContext(), "user_uid", "");
        if (!curUid.equals("")) {
            syncUserRings();
        }
    }

    /**
     * 设为来电、闹钟、通知铃声的列表位置，-1 表示未选中
     */
    private int phoneSel = -1;
    /**
     * These indices are saved as root attributes and must stay in step with ringList. Every removal
     * from ringList has to shift or reset them.
     */
    private int alarmSel = -1;
    private int notificationSel = -1;

    /**
     * Synchronized on the class, so two threads cannot both build the instance. After release sets
     * instance to null, the next call builds a new one and reads the file again.
     */
    public synchronized static UserRingMake getInstance() {
        if (instance == null)
            instance = new UserRingMake();
        return instance;
    }

    /**
     * Clears both listeners and the singleton reference. The object itself keeps its list, and any
     * caller still holding it keeps working on it.
     */
    public void release() {
        uploadListener = null;
        listener = null;
        instance = null;
    }
    public void setListener(UploadListener l) {
        uploadListener = l;
    }


    public int getPhoneSel(){
        return phoneSel;
    }
    public int getAlarmSel(){
        return alarmSel;
    }

    @Override
    public String getSourceName() {
        return "userring_make";
    }

    @Override
    public String getUrl() {
        return "";
    }

    public int getNotificationSel(){
        return notificationSel;
    }

    public int getCount() {
        return ringList.size();
    }

    public boolean hasRing(RingData ring) {
        return containsRid(ring.rid);
    }

    /**
     * Compares the decimal text of rid, so 42 becomes "42", using the same case-insensitive match
     * as containsRid.
     */
    public boolean hasRid(int rid) {
        return containsRid(rid+"");
    }

    /**
     * Locks on the TAG string rather than on this, so it does not wait for the synchronized
     * methods that edit or replace ringList. rid must be non-null, because equalsIgnoreCase is
     * called on it.
     */
    public boolean containsRid(String rid) {
        synchronized (TAG) {
            for (int i = 0; i < ringList.size(); i++) {
                if (rid.equalsIgnoreCase(ringList.get(i).rid))
                    return true;
            }
            return false;
        }
    }

    /**
     * Each non-negative index must be below ringList.size(). An entry whose rid is not numeric simply
     * does not match.
     */
    public boolean isRingSelected(int rid) {
        // Checks the phone, alarm and notification positions in turn. Each parses the stored rid
        // as a decimal integer and compares it with the argument, so rid 7 matches an entry whose
        // rid is "7".
        if (this.phoneSel >= 0)
            try {

                if (rid == Integer.valueOf(ringList.get(this.phoneSel).rid))
                    return true;
            } catch (NumberFormatException e) {
            }
        if (alarmSel >= 0)
            try {
                if (rid == Integer.valueOf(ringList.get(alarmSel).rid))
                    return true;
            } catch (NumberFormatException e) {
            }

        if (notificationSel >= 0)
            try {
                if (rid == Integer.valueOf(ringList.get(notificationSel).rid))
                    return true;
            } catch (NumberFormatException e) {
            }

        return false;
    }


    /**
     * 读xml文件，初始化变量；读文件失败时清空列表和选中位置
     */
    private synchronized ArrayList<RingData> readRings() {
        AppLogger.verbose(TAG, "UserRingMake: read begin");
        // The list is cleared first, so entries parsed before a failure are dropped again by the
        // shouldClear step below.
        ringList.clear();

        boolean shouldClear = false;
        FileInputStream fs;
        try {
            fs = new FileInputStream(filePath);
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Element root;
            try {
                root = builder.parse(fs).getDocumentElement();
            } finally {
                fs.close();
            }
            // The root's selection attributes are parsed strictly. If one is missing or not a
            // number, the NumberFormatException reaches the outer catch and the whole file is
            // treated as unreadable.
            phoneSel = Integer.parseInt(root.getAttribute("phone_sel"));
            alarmSel = Integer.parseInt(root.getAttribute("alarm_sel"));
            notificationSel = Integer.parseInt(root.getAttribute("notification_sel"));
            NodeList songsNode = root.getElementsByTagName("ring");
            for (int i = 0; i < songsNode.getLength(); i++) {
                Node item = songsNode.item(i);
                NamedNodeMap attrs = item.getAttributes();
                // Each ring element becomes one MakeRingData in document order, so a ring's
                // position in the file is the index that the selection attributes refer to.
                MakeRingData data = new MakeRingData();
                data.name = AppInfoUtils.getAttributeValue(attrs, "name");
                data.artist = AppInfoUtils.getAttributeValue(attrs, "artist");

                // Numeric ring attributes fall back to 0 one at a time; a bad duration, for
                // example, leaves the other fields as parsed.
                String duration = AppInfoUtils.getAttributeValue(attrs, "duration");
                try {
                    data.duration = Integer.parseInt(duration);
                } catch (NumberFormatException e) {
                    data.duration = 0;
                }

                String score = AppInfoUtils.getAttributeValue(attrs, "score");
                try {
                    data.score = Integer.parseInt(score);
                } catch (NumberFormatException e) {
                    data.score = 0;
                }

                String playCount = AppInfoUtils.getAttributeValue(attrs, "playcnt");
                try {
                    data.playCount = Integer.parseInt(playCount);
                } catch (NumberFormatException e) {
                    data.playCount = 0;
                }

                data.cailingId = AppInfoUtils.getAttributeValue(attrs, "cid");
                data.validDate = AppInfoUtils.getAttributeValue(attrs, "valid");
                data.singerId = AppInfoUtils.getAttributeValue(attrs, "singerId");
                // 价格可能为空字符串，按0处理
                try {
                    String price = AppInfoUtils.getAttributeValue(attrs, "price");
                    if (price.equals(""))
                        price = "0";
                    data.price = Integer.parseInt(price);
                } catch (NumberFormatException e) {
                    data.price = 0;
                    e.printStackTrace();
                }

                // 是否包含彩铃属性
                try {
                    String hasMedia = AppInfoUtils.getAttributeValue(attrs, "hasmedia");
                    if (hasMedia.equals(""))
                        hasMedia = "0";
                    data.hasMedia = Integer.parseInt(hasMedia);
                } catch (NumberFormatException e) {
                    // hasMedia的默认值为0，表示没有彩铃属性
                    data.hasMedia = 0;
                    e.printStackTrace();
                }

                data.filePath = AppInfoUtils.getAttributeValue(attrs, "localPath");
                data.makeDate = AppInfoUtils.getAttributeValue(attrs, "makeDate");

                // 读取制作方式和上传状态，为空时按0处理
                try {
                    String makeType = AppInfoUtils.getAttributeValue(attrs, "makeType");
                    String uploadState = AppInfoUtils.getAttributeValue(attrs, "upload");
                    if (makeType.equals(""))
                        makeType = "0";
                    data.makeType = Integer.parseInt(makeType);
                    if (uploadState.equals(""))
                        uploadState = "0";
                    data.uploadState = Integer.parseInt(uploadState);
                } catch (NumberFormatException e) {
                    data.makeType = 0;
                    data.uploadState = 0;
                    e.printStackTrace();
                }

                data.rid = AppInfoUtils.getAttributeValue(attrs, "rid");
                data.album = AppInfoUtils.getAttributeValue(attrs, "bdurl");
                ringList.add(data);
            }

            // 上报统计次数
            HashMap<String, String> eventPara = new HashMap<>();
            // Reports the number of loaded rings with the MAKE_RING_NUM event. This step is
            // skipped when parsing fails, because the exception jumps past it.
            AppInfoUtils.reportEventWithDuration(AppInfoUtils.getContext(), "MAKE_RING_NUM", eventPara, ringList.size());
            AppLogger.verbose(TAG, "read " + getCount() + " rings.");
        } catch (FileNotFoundException e) {
            shouldClear = true;
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            shouldClear = true;
            e.printStackTrace();
        } catch (SAXException e) {
            shouldClear = true;
            e.printStackTrace();
        } catch (IOException e) {
            shouldClear = true;
            e.printStackTrace();
        } catch (NumberFormatException e) {
            shouldClear = true;
            e.printStackTrace();
        } catch (NullPointerException e) {
            shouldClear = true;
            e.printStackTrace();
        }

        // Any failure resets to the same state as a freshly created file: an empty list with no
        // selection.
        if (shouldClear) {
            ringList.clear();
            phoneSel = -1;
            alarmSel = -1;
            notificationSel = -1;
        }

        return ringList;
    }

    /**
     * Each call starts a new thread running SaveMakeRingsTask with this instance, and the caller
     * does not wait for it.
     */
    final void saveAsync() {
        new Thread(new SaveMakeRingsTask(this)).start();
    }

    /**
     * 将铃声列表写入到XMl文件当中
     */
    final synchronized boolean saveToFile() {
        // The whole document is built in a StringWriter and written with a single writeTextFile
        // call at the end, so a serializer error returns false before the file is touched. The
        // lock is the same one the list-editing methods hold, so they cannot change the list
        // mid-write.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);
            // <?xml version='1.0' encoding='UTF-8' standalone='yes' ?>
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "list");
            // The root carries the count and the three selection indices. readRings parses the
            // indices back but does not read num.
            serializer.attribute("", "num", String.valueOf(ringList.size()));
            serializer.attribute("", "phone_sel", String.valueOf(phoneSel));
            serializer.attribute("", "alarm_sel", String.valueOf(alarmSel));
            serializer.attribute("", "notification_sel", String.valueOf(notificationSel));

            for (int i = 0; i < ringList.size(); i++) {
                // The cast requires every entry to be a MakeRingData. Any other type throws
                // ClassCastException, which the catch below turns into a false result.
                MakeRingData data = (MakeRingData) ringList.get(i);
                serializer.startTag("", "ring");
                serializer.attribute("", "name", data.name);
                serializer.attribute("", "artist", data.artist);
                serializer.attribute("", "duration", String.valueOf(data.duration));
                serializer.attribute("", "score", String.valueOf(data.score));
                serializer.attribute("", "playcnt", String.valueOf(data.playCount));
                serializer.attribute("", "rid", data.rid);
                serializer.attribute("", "bdurl", data.album);
                serializer.attribute("", "localPath", data.filePath);
                serializer.attribute("", "makeType", String.valueOf(data.makeType));
                serializer.attribute("", "makeDate", data.makeDate);
                serializer.attribute("", "upload", String.valueOf(data.uploadState));
                serializer.endTag("", "ring");
            }
            serializer.endTag("", "list");
            serializer.endDocument();
            FileUtils.writeTextFile(filePath, writer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public synchronized boolean removeRing(int index) {
        // Out-of-range indices, including -1, return false without touching the list, the file or
        // the listener.
        if (index >= ringList.size() || index < 0)
            return false;

        // The path and rid are read before ringList.remove. A missing or undeletable file does not
        // stop the removal.
        try {
            // 删除本地的ring文件，如果有的话
            String path = ((MakeRingData) ringList.get(index)).filePath;
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 删除对应的cache文件夹，如果有的话
        NetUtils.deleteCachedRing(ringList.get(index).rid);

        ringList.remove(index);

        // Selections after the removed entry move down by one, and a selection on the removed
        // entry is cleared. With phoneSel 3, alarmSel 1 and notificationSel 0, removing index 1
        // gives 2, -1 and 0.
        if (phoneSel > index)
            phoneSel--;
        else if (phoneSel == index)
            phoneSel = -1;

        if (alarmSel > index)
            alarmSel--;
        else if (alarmSel == index)
            alarmSel = -1;

        if (notificationSel > index)
            notificationSel--;
        else if (notificationSel == index) {
            notificationSel = -1;
        }

        // Listeners are told before the save thread starts, so they see the new list while the
        // file may still hold the old one.
        if (listener != null) {
            listener.onStatusChanged(this, 0);
        }

        saveAsync();
        return true;
    }


    public synchronized boolean addRing(MakeRingData data) {
        // There is no duplicate check, so adding a ring already present gives two entries.
        // Appending at the end leaves every selection index valid.
        boolean ret = ringList.add(data);
        if (listener != null) {
            listener.onStatusChanged(this, 0);
        }
        saveAsync();
        return ret;
    }

    /**
     * 按名称在列表中查找铃声，更新其rid、上传进度和上传状态；isSuccess为true时保存到文件
     */
    private synchronized boolean updateRing(RingData ring, boolean isSuccess) {
        // Matches by name, taking the first match only, and copies rid, uploadProgress and
        // uploadState from the given object. If no entry has the same name, nothing changes and
        // false is returned.
        MakeRingData src = (MakeRingData) ring;
        for (int i = 0; i < ringList.size(); i++) {
            if (ringList.get(i).name.equals(src.name)) {
                ringList.get(i).rid = src.rid;
                ((MakeRingData) ringList.get(i)).uploadProgress = src.uploadProgress;
                ((MakeRingData) ringList.get(i)).uploadState = src.uploadState;
                // Only a finished upload is written to disk. Progress and failure updates stay in
                // memory, and uploadProgress is not among the attributes saveToFile writes.
                if (isSuccess) {
                    AppLogger.verbose(TAG, "modify make_ring.xml, rid:" + src.rid);
                    saveAsync();
                }
                return true;
            }
        }
        AppLogger.verbose(TAG, "modify make_ring.xml error, rid;" + ring.rid);
        return false;
    }

    private synchronized void removeUnmade() {
        // Keeps only entries with a local file, copied in their original order, and moves each
        // kept entry's selections to its new index. A selection on a dropped entry becomes -1.
        // Example: [A without file, B with file] and alarmSel 1 gives [B] with alarmSel 0.
        ArrayList<RingData> newlist = new ArrayList<>();
        int[] sel = {-1, -1, -1};
        for (RingData ring: ringList) {
            MakeRingData data = (MakeRingData)ring;
            if (!data.filePath.equals("")) {
                MakeRingData newData = new MakeRingData();
                newData.copyFrom(data);
                moveSel(sel, ringList.indexOf(ring), newlist.size());
                newlist.add(newData);
            }
        }
        ringList = newlist;
        setSel(sel);
    }

    /**
     * Notes in sel (phone, alarm, notification) the new position of the entry at from when it is
     * selected; entries not moved into the new list leave their selection at -1.
     */
    private void moveSel(int[] sel, int from, int to) {
        if (from == phoneSel)
            sel[0] = to;
        if (from == alarmSel)
            sel[1] = to;
        if (from == notificationSel)
            sel[2] = to;
    }

    /**
     * Applies the remapped indices in one step after the new list is installed, so the list and
     * the indices change together under the caller's lock.
     */
    private void setSel(int[] sel) {
        phoneSel = sel[0];
        alarmSel = sel[1];
        notificationSel = sel[2];
    }

    synchronized void mergeRings(ArrayList<MakeRingData> list) {
        // Example: local [A with file, B without file and rid 7, C without file and rid 9] with
        // phoneSel 1, and online rids [7, 12]. The result is A at 0, B at 1 with phoneSel 1, and
        // the online ring 12 at 2. C is dropped.
        ArrayList<RingData> newlist = new ArrayList<> ();
        int[] sel = {-1, -1, -1};
        // 先把本地的铃声添加到新列表中去
        for (RingData ring: ringList) {
            MakeRingData data = (MakeRingData)ring;
            if (!data.filePath.equals("")) {
                MakeRingData newData = new MakeRingData();
                newData.copyFrom(data);
                moveSel(sel, ringList.indexOf(ring), newlist.size());
                newlist.add(newData);
            }
        }
        // 遍历在线自制铃声，如果本地有记录且没有本地文件，则添加本地记录；如果没有记录，则从在线铃声中插入
        for (RingData onlineRing : list) {
            boolean bFind = false;
            for (RingData localRing: ringList) {
                // Only the first local entry with the same rid counts, and onlineRing.rid must be
                // non-null. A local entry with a file was already copied by the first pass, so it
                // is not added again here.
                if (onlineRing.rid.equals(localRing.rid)) {
                    bFind = true;
                    MakeRingData data = (MakeRingData)localRing;
                    if (data.filePath.equals("")) {
                        MakeRingData newData = new MakeRingData();
                        newData.copyFrom(data);
                        moveSel(sel, ringList.indexOf(localRing), newlist.size());
                        newlist.add(newData);
                    }
                    break;
                }
            }
            // 本地没找到录音，则在线录音添加到列表中
            if (!bFind) {
                // An online-only ring gets no selection, because no old index maps to it.
                MakeRingData newData = new MakeRingData();
                newData.copyFrom(onlineRing);
                newlist.add(newData);
            }
        }
        // Local entries without a file whose rid is not in the online list are not carried over,
        // so any selection on them becomes -1.
        ringList = newlist;
        setSel(sel);
    }

    // 通知开始制作，并在后台线程中执行
    public void startMaking(MakeRingData data, int category) {
        // The start callback runs on the caller's thread before the upload thread is created, so
        // it comes before any callback from that task.
        if (uploadListener != null)
            uploadListener.onUploadStart(data);

        (new Thread(new UploadRingTask(this, data, category))).start();
    }

    // 制作成功，上传状态置为1，进度置为100
    void onMakeSuccess(MakeRingData data) {
        timer.cancel();
        // uploadState 1 with progress 100 marks a finished upload. updateRing is told to save, so
        // the new state and rid reach the file.
        data.uploadState = 1;
        data.uploadProgress = 100;
        updateRing(data, true);
        if (uploadListener != null)
            uploadListener.onUploadSuccess(data);
    }

    void onMakeFailure(MakeRingData data) {
        if (timer != null)
            timer.cancel();
        // On failure, uploadState goes back to 0 and progress is set to -1. Nothing is saved, so
        // the file keeps the state from the last save.
        data.uploadState = 0;
        data.uploadProgress = -1;
        updateRing(data, false);
        if (uploadListener != null)
            uploadListener.onUploadFailure(data);
    }

    final void onMakeProgress(MakeRingData data, int progress) {
        // Progress keeps uploadState at 0 and updates memory only; the listener receives the same
        // progress value.
        data.uploadState = 0;
        data.uploadProgress = progress;
        updateRing(data, false);
        if (uploadListener != null)
            uploadListener.onUploadProgress(data, progress);
    }

    /**
     * Called from the constructor and from onLogin; each call runs OnlineRingFetchTask on a fresh
     * thread.
     */
    private void syncUserRings() {
        (new Thread(new OnlineRingFetchTask(this))).start();
    }

    // onLogin表示登录成功
    @Override
    public void onLogin() {
        AppLogger.verbose(TAG, "登录成功，准备更新录制铃声数据");

        // 登录成功，立即更新在线数据
        String uid = PrefsHelper.getStringWithDefault(AppInfoUtils.getContext(), "user_uid", "");
        // Reads the same user_uid preference as the constructor. An empty value means no user is
        // logged in, so no fetch starts.
        if (!TextUtils.isEmpty(uid)) {
            syncUserRings();
        }
    }

    @Override
    public void onLogout() {
        AppLogger.verbose(TAG, "退出登录，移除线上数据");
        // The list is pruned first, then saved, then listeners are told, so the save thread starts
        // from the pruned list and listeners see the pruned list.
        removeUnmade();
        saveAsync();
        if (listener != null) {
            listener.onStatusChanged(this, 0);
        }
    }

    @Override
    public void onFailure() {

    }

    /**
     * 更新铃声选中位置
     *
     * @param type    设置结果标志位：1=来电铃声;2=通知铃声;4=闹钟铃声
     * @param name    铃声名称
     * @param rid     铃声id
     */
    @Override
    public synchronized void onResult(int type, String name, String rid) {
        boolean bFind = false;
        // Matches entries by name, ignoring case.
        for (int i = 0; i < ringList.size(); i++) {
            // Example: type 5 sets phone and alarm to the matched position. If several names
            // match, the last position wins.
            if (!ringList.get(i).name.equalsIgnoreCase(name))
                continue;
            bFind = true;
            AppLogger.verbose(TAG, "updateRingSel: found the selected ring: pos = " + i);


            if ((type & RingSetter.TYPE_CALL) != 0)
                phoneSel = i;
            if ((type & RingSetter.TYPE_MESSAGE) != 0)
                notificationSel = i;
            if ((type & RingSetter.TYPE_ALARM) != 0)
                alarmSel = i;
        }

        // With no name match, only the ring types named in type are cleared. For example, an
        // alarm-only result with an unknown name resets alarmSel and leaves phoneSel and
        // notificationSel as they are.
        if (!bFind) {
            if ((type & RingSetter.TYPE_CALL) != 0)
                phoneSel = -1;
            if ((type & RingSetter.TYPE_MESSAGE) != 0)
                notificationSel = -1;
            if ((type & RingSetter.TYPE_ALARM) != 0)
                alarmSel = -1;
        }
        if (listener != null) {
            listener.onStatusChanged(this, 0);
        }
        // Only exactly TYPE_CONTACT or TYPE_NOTIFICATION skips the save, and listeners are still
        // notified first. A combined value such as 9 is saved.
        if (type == RingSetter.TYPE_CONTACT || type == RingSetter.TYPE_NOTIFICATION)
            return;

        saveAsync();
    }

}
