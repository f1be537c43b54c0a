/*
 * Builds the ring settings list. It has one row for each default system sound (ringtone,
 * notification, alarm), each backed by a one-item RingSettingDataSource, plus a cailing row for
 * China Mobile users. The view registers with RingSetter; onResult posts MSG_REFRESH with a type
 * mask, and the handler reloads matching rows or queries the cailing again on the handler's
 * thread. Clicking a row's button opens MyRingtoneSettingActivity with that row's type. The
 * cailing row may instead start SDK init behind a progress dialog and a 3-second timer. Handler
 * codes 1 to 4 drive that flow: 1 starts init, 2 and 3 end it with success or failure, and 4 only
 * redraws.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.data.RingDataSource;
import com.soldaren.ringtone.data.RingListListener;
import com.soldaren.ringtone.data.ResultCallback;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.PlayerManager;
import com.soldaren.ringtone.util.RingSetter;
import com.soldaren.ringtone.util.RingtoneUtils;
import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;
import com.soldaren.ringtone.util.widget.SwitchButton;
import com.soldaren.videoringtone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 设置铃声的界面
 */
public class RingSettingView implements RingListListener, ResultCallback {
    /**
     * Progress of the cailing lookup. A click on the cailing row uses it to pick between SDK init,
     * opening settings and querying again.
     */
    enum QueryState {
        uninit,
        querying,
        success,
        fail
    }
    public enum RingType {
        ringtone,
        notification,
        alarm,
        cailing
    }
    private static final String TAG = "UserRingSettingView";
    /**
     * Handler code for RingSetter results; msg.obj carries the type mask as an Integer.
     */
    private static final int MSG_REFRESH = 10;
    private static final String PREF_RANDOM_CAILING_SWITCH = "pref_random_cailing_switch";
    /**
     * Row index i maps to type 1 << i, so rows 0, 1 and 2 are types 1, 2 and 4. TYPE_CAILING is 3,
     * the cailing row's index, and RingTypeClickListener compares positions against it.
     */
    private static final int TYPE_RINGTONE = 1;
    public static final int TYPE_NOTIFICATION = 2;
    private static final int TYPE_ALARM = 4;
    public static final int TYPE_CAILING = 3;

    Activity activity;
    RingSettingHandler handler;

    private View rootView;
    private ListView listView;
    ArrayList<RingSettingItem> ringItems;
    RingSettingAdapter adapter;
    /**
     * Set by onSetPlay and cleared by onCancelPlay. While it is false, even the playingIndex row
     * shows only the play icon.
     */
    private boolean playing;
    /**
     * The only row whose icons follow the player state; every other row always shows just the play
     * icon.
     */
    int playingIndex;
    RingSettingDataSource cailingList;
    private RingSettingDataSource ringtoneList;
    private RingSettingDataSource notificationList;
    /**
     * Both flags are read when the cailing row draws its random-cailing switch.
     */
    boolean showCailingSwitch;
    boolean randomCailingOn;
    ProgressDialog progressDialog = null;
    QueryState cailingState;
    private RingSettingDataSource alarmList;
    String cailingToneName;
    String cailingSinger;
    String cailingToneId;

    /**
     * Only creates the handler and the empty sources; nothing is inflated until buildView.
     * Handler() binds to the current thread's Looper, so this must run on a Looper thread,
     * normally the main thread.
     */
    public RingSettingView(Activity activity) {
        this.activity = activity;
        handler = new RingSettingHandler();
        ringtoneList = new RingSettingDataSource();
        notificationList = new RingSettingDataSource();
        alarmList = new RingSettingDataSource();
        cailingList = new RingSettingDataSource();
    }

    /**
     * Items are loaded before the adapter exists. Registering with RingSetter comes last, after
     * the adapter is set on the list.
     */
    public void buildView() {
        // load xml layout file
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.my_ringtone_setting, null);

        listView = (ListView)rootView.findViewById(R.id.my_ringtone_setting_list);

        // load the default rings and the cailing row
        loadRingItems();
        adapter = new RingSettingAdapter();
        listView.setAdapter(adapter);

        RingSetter.peekInstance().addListener(this);
    }

    /**
     * Shows the progress dialog, then runs RingSettingSdkInitTimerTask 3000 ms later on a new
     * Timer thread. In the handler, codes 2 and 3 are the ones that hide the dialog again.
     */
    private void initMobileSdk() {
        AppLogger.verbose("UserRingSettingView", "准备初始化移动sdk");
        showProgress();
        new Timer().schedule(new RingSettingSdkInitTimerTask(this), 3000);
    }

    private void startSettingActivity(int type) {
        Intent intent = new Intent(activity, MyRingtoneSettingActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * Both methods post to the handler, so the dialog work runs on the handler's thread even when
     * called from the timer or another background thread.
     */
    void showProgress() {
        handler.post(new ProgressDialogTask(this));
    }

    void hideProgress() {
        handler.post(new DismissProgressDialogTask(this));
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * 加载铃声记录，并且设置查询彩铃的标志
     */
    private void loadRingItems() {
        RingtoneUtils.DefaultRingtones ringtones = new RingtoneUtils(activity).getDefaultRingtones();
        // Row order is ringtone, notification, alarm, then cailing. getView titles,
        // RingTypeClickListener and refreshItem all rely on these fixed indices.
        ringItems = new ArrayList<RingSettingItem>();
        if (ringtones.defaultRingtone != null) {
            fillRingtoneList(ringtones);
            ringItems.add(new RingSettingItem(ringtones.defaultRingtone.title, ringtones.defaultRingtone.duration,
                    ringtoneList, RingType.ringtone));
        }
        if (ringtones.defaultNotification != null) {
            fillNotificationList(ringtones);
            ringItems.add(new RingSettingItem(ringtones.defaultNotification.title, ringtones.defaultNotification.duration,
                    notificationList, RingType.notification));
        }
        if (ringtones.defaultAlarm != null) {
            fillAlarmList(ringtones);
            ringItems.add(new RingSettingItem(ringtones.defaultAlarm.title, ringtones.defaultAlarm.duration,
                    alarmList, RingType.alarm));
        }

        // The cailing row is added only when isCmcc holds. If the SDK state is already success,
        // the row shows the querying hint and a query starts. Otherwise it shows the set hint and
        // stays uninit until clicked.
        if (AppInfoUtils.isCmcc()) {
            ChinaMobileSdk cmSdk = ChinaMobileSdk.peekInstance();
            if (cmSdk.getState().equals(ChinaMobileSdk.ChinaMobileState.success)) {
                cailingState = QueryState.querying;
                // Duration 0 hides the duration text in getView; the source is null because the
                // cailing row has no local file.
                ringItems.add(new RingSettingItem(AppInfoUtils.getContext().getString(R.string.query_coloring_hint),
                        0, null, RingType.cailing));
                queryCailing();
            } else {
                cailingState = QueryState.uninit;
                ringItems.add(new RingSettingItem(AppInfoUtils.getContext().getString(R.string.set_coloring_hint),
                        0, null, RingType.cailing));
            }
            loadRandomCailingState();
        }
    }

    /**
     * Replaces the list's content with one RingData for the default alarm and reattaches this view
     * as listener. RingData gets seconds (2500 ms becomes 2), while the RingSettingItem keeps
     * milliseconds.
     */
    private void fillAlarmList(RingtoneUtils.DefaultRingtones ringtones) {
        alarmList.clear();
        RingData ringData = new RingData();
        ringData.filePath = ringtones.defaultAlarm.path;
        ringData.name = ringtones.defaultAlarm.title;
        ringData.duration = ringtones.defaultAlarm.duration / 1000;
        alarmList.add(ringData);
        alarmList.setListener(this);
    }

    private void fillRingtoneList(RingtoneUtils.DefaultRingtones ringtones) {
        ringtoneList.clear();
        RingData ringData = new RingData();
        ringData.filePath = ringtones.defaultRingtone.path;
        ringData.name = ringtones.defaultRingtone.title;
        ringData.duration = ringtones.defaultRingtone.duration / 1000;
        ringtoneList.add(ringData);
        ringtoneList.setListener(this);
    }
    private void fillNotificationList(RingtoneUtils.DefaultRingtones ringtones) {
        notificationList.clear();
        RingData ringData = new RingData();
        ringData.filePath = ringtones.defaultNotification.path;
        ringData.name = ringtones.defaultNotification.title;
        ringData.duration = ringtones.defaultNotification.duration / 1000;
        notificationList.add(ringData);
        notificationList.setListener(this);
    }

    /**
     * 刷新指定类型的默认铃声项。
     */
    private void refreshItem(int ringtoneType) {
        // Reads the system defaults again and rewrites the fixed row for the type in place, using
        // the same millisecond duration as loadRingItems. Any other type only leads to the redraw
        // at the end.
        RingtoneUtils.DefaultRingtones ringtones = new RingtoneUtils(activity).getDefaultRingtones();
        switch (ringtoneType) {
            case TYPE_RINGTONE:
                fillRingtoneList(ringtones);
                ringItems.get(0).duration = ringtones.defaultRingtone.duration;
                ringItems.get(0).name = ringtones.defaultRingtone.title;
                ringItems.get(0).source = ringtoneList;
                break;
            case TYPE_ALARM:
                fillAlarmList(ringtones);
                ringItems.get(2).duration = ringtones.defaultAlarm.duration;
                ringItems.get(2).name = ringtones.defaultAlarm.title;
                ringItems.get(2).source = alarmList;
                break;
            case TYPE_NOTIFICATION:
                fillNotificationList(ringtones);
                ringItems.get(1).duration = ringtones.defaultNotification.duration;
                ringItems.get(1).name = ringtones.defaultNotification.title;
                ringItems.get(1).source = notificationList;
                break;
        }
        adapter.notifyDataSetChanged();
    }

    private void loadRandomCailingState() {
        // A new thread is started on every call; loadRingItems is the only caller here.
        new Thread(new RandomCailingStateLoader(this)).start();
    }

    /**
     * 查询彩铃
     */
    private void queryCailing() {
        ChinaMobileSdk cmSdk = ChinaMobileSdk.getInstance(AppInfoUtils.getContext());
        // The answer arrives in ColoringQueryCallback, not here.
        cmSdk.queryRingsByMsisdn("", new ColoringQueryCallback(this));
    }

    @Override
    public void onResult(int type, String name, String rid) {
        // Only posts MSG_REFRESH with the type boxed in obj, so the handler does the work on its
        // own thread. The name and rid are not used.
        handler.sendMessage(handler.obtainMessage(MSG_REFRESH, type));
    }

    /**
     * SDK init succeeded: the row queries the current cailing again.
     */
    void refreshCailingStatus(int row) {
        cailingState = QueryState.querying;
        // The caller supplies the row index; the text is the same querying hint that loadRingItems
        // uses.
        ringItems.get(row).name = activity.getString(R.string.query_coloring_hint);
        adapter.notifyDataSetChanged();
        queryCailing();
    }

    @Override
    public void onStatusChanged(RingDataSource dataSource, int code) {
        adapter.notifyDataSetChanged();
    }

    /**
     * These RingListListener callbacks only redraw. onSetPlay and onCancelPlay also toggle
     * playing, and the position passed to onSetPlay is not stored.
     */
    @Override
    public void onSetPlay(int position) {
        playing = true;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCancelPlay() {
        playing = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayStatusChange() {
        adapter.notifyDataSetChanged();
    }

    class RingSettingHandler extends Handler {
        final RingSettingView owner = RingSettingView.this;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REFRESH) {
                int typeMask = (Integer) msg.obj;
                // 16 queries the cailing again; 1, 2 and 4 reload that row. A mask may hold several.
                if ((typeMask & 16) != 0) {
                    queryCailing();
                }
                // The loop visits 1, 2 and 4. For example, mask 5 reloads the ringtone and alarm
                // rows, and mask 16 only queries the cailing.
                for (int type = TYPE_RINGTONE; type <= TYPE_ALARM; type <<= 1) {
                    if ((typeMask & type) != 0) {
                        refreshItem(type);
                    }
                }
                // Redraws for every code, including ones no branch takes.
                adapter.notifyDataSetChanged();
            } else if (msg.what == 1) {
                // Code 1 starts SDK init; the result goes to a CailingQueryCallback that holds
                // this handler.
                ChinaMobileSdk cmSdk = ChinaMobileSdk.peekInstance();
                cmSdk.initSdk(new CailingQueryCallback(this));
            } else if (msg.what == 2) {
                // Code 2 means init worked. The dialog is hidden, user info is requested with a
                // plain CailingCallback, and the cailing settings screen opens without waiting for
                // that request.
                hideProgress();
                ChinaMobileSdk cmSdk = ChinaMobileSdk.getInstance(AppInfoUtils.getContext());
                cmSdk.queryUserInfo(new CailingCallback());
                startSettingActivity(TYPE_CAILING);
            } else if (msg.what == 3) {
                // Code 3 means init failed. The dialog is hidden and a short toast reports that
                // the cailing module failed to initialize.
                hideProgress();
                Toast.makeText(AppInfoUtils.getContext(), "彩铃模块初始化失败", Toast.LENGTH_SHORT).show();
            } else if (msg.what == 4) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    class RingSettingAdapter extends BaseAdapter {
        final RingSettingView owner = RingSettingView.this;

        @Override
        public int getCount() {
            return ringItems.size();
        }

        @Override
        public Object getItem(int position) {
            return ringItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // convertView is reused when given. Every icon's visibility is therefore reset below
            // on each call, so no state carries over from an earlier row.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.listitem_system_ring_setting, null);
            }

            // title of current position
            TextView textView = (TextView) v.findViewById(R.id.ringtype);
            Button changeRingBtn = (Button)v.findViewById(R.id.changeRing);
            // A new listener is attached on each bind, so the button always carries this row's
            // position.
            changeRingBtn.setOnClickListener(new RingTypeClickListener(position));
            switch (position) {
                case 0:
                    textView.setText("来电铃声");
                    break;
                case 1:
                    textView.setText("短信铃声");
                    break;
                case 2:
                    textView.setText("闹钟铃声");
                    break;
                case 3:
                    // 彩铃
                    textView.setText("彩铃");
                    // The switch is only set up when showCailingSwitch is true; its change
                    // listener receives this adapter.
                    if (showCailingSwitch) {
                        LinearLayout switchLayout = (LinearLayout)v.findViewById(R.id.cailing_switch_layout);
                        SwitchButton switchButton = (SwitchButton)v.findViewById(R.id.cailing_switch);
                        switchButton.setChecked(randomCailingOn);
                        switchButton.setOnChangeListener(new RandomCailingSwitchListener(this));
                        switchLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }

            ImageView play = (ImageView) v.findViewById(R.id.ringitem_play);
            play.setOnClickListener(new PlayerPlayClickListener(this, position));
            ImageView pause = (ImageView) v.findViewById(R.id.ringitem_pause);
            pause.setOnClickListener(new PlayerPauseClickListener(this));
            ImageView failed = (ImageView) v.findViewById(R.id.ringitem_failed);
            failed.setOnClickListener(new SettingItemClickListener(this, position));
            ProgressBar pb = (ProgressBar) v.findViewById(R.id.ringitem_download_progress);
            pb.setVisibility(View.INVISIBLE);
            // common
            play.setVisibility(View.INVISIBLE);
            pause.setVisibility(View.INVISIBLE);
            failed.setVisibility(View.INVISIBLE);
            // Only the playingIndex row shows state icons, and only while playing is true. State 0
            // shows the progress bar, 1 the pause icon, 2 to 4 the play icon, and 5 the failed
            // icon. No player service (-1) or any other state leaves all four hidden.
            if (position == playingIndex) {
                if (playing) {
                    PlayerService player = PlayerManager.getInstance().getPlayerService();
                    switch (player == null ? -1 : player.getPlayState()) {
                        case 0:
                            pb.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            pause.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                        case 3:
                        case 4:
                            play.setVisibility(View.VISIBLE);
                            break;
                        case 5:
                            failed.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                } else {
                    play.setVisibility(View.VISIBLE);
                }
            } else {
                play.setVisibility(View.VISIBLE);
            }

            // name of current position
            TextView ringName = (TextView) v.findViewById(R.id.ring_name);
            ringName.setText(ringItems.get(position).name);
            // duration of current position
            TextView ringDuration = (TextView) v.findViewById(R.id.ring_duration);
            // A duration of 0, as on the cailing row, hides the text. Otherwise milliseconds
            // become whole seconds with a floor of 1: 2500 gives 2, and 400 gives 1.
            if (ringItems.get(position).duration == 0) {
                ringDuration.setVisibility(View.GONE);
            } else {
                int seconds = ringItems.get(position).duration / 1000;
                if (seconds == 0) {
                    seconds = 1;
                }
                ringDuration.setText("时长:" + seconds + "秒");
                ringDuration.setVisibility(View.VISIBLE);
            }

            return v;
        }
    }

    /**
     * ListView的item中，按钮的点击事件监听，用于开始设置当前的铃声
     */
    private class RingTypeClickListener implements View.OnClickListener {
        private int position;

        public RingTypeClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The type entry names the row; any position outside 0 to 3 sends an empty map.
            Map<String, String> map = new HashMap<String, String>();
            switch (position) {
                case 0:
                    map.put("type", "ringtone");
                    break;
                case 1:
                    map.put("type", "notification");
                    break;
                case 2:
                    map.put("type", "alarm");
                    break;
                case 3:
                    map.put("type", "cailing");
                    break;
            }
            com.umeng.a.f.a(AppInfoUtils.getContext(), "CHANGE_RING", map);
            // If the SDK state is success, the settings screen opens at once. Otherwise
            // cailingState decides, and a click while querying does nothing.
            if (position == TYPE_CAILING) {
                ChinaMobileSdk cmSdk = ChinaMobileSdk.peekInstance();
                if (cmSdk.getState().equals(ChinaMobileSdk.ChinaMobileState.success)) {
                    startSettingActivity(TYPE_CAILING);
                } else {
                    switch (cailingState) {
                        case uninit:
                            // 初始化移动sdk
                            initMobileSdk();
                            break;
                        case success:
                            startSettingActivity(TYPE_CAILING);
                            break;
                        case fail:
                            // 重新查询。
                            queryCailing();
                            break;
                    }
                }
            } else {
                // rows 0, 1, 2 are the types 1, 2, 4
                startSettingActivity(1 << position);
            }
        }
    }

    /**
     * One list row. The duration is in milliseconds, and source is null for the cailing row.
     */
    class RingSettingItem {
        public String name;
        public int duration;
        public RingSettingDataSource source;
        public RingType type;

        public RingSettingItem(String name, int duration, RingSettingDataSource source, RingType type) {
            this.name = name;
            this.duration = duration;
            this.source = source;
            this.type = type;
        }
    }

    /**
     * Holds RingData added locally; add and clear work directly on the inherited ringList.
     */
    class RingSettingDataSource extends RingDataSource {

        public RingSettingDataSource() {
            // ringList is inherited from RingDataSource and is set here so that add and clear have
            // a list to work on.
            ringList = new ArrayList<RingData>();
        }

        @Override
        public String getUrl() {
            return "";
        }

        public void add(RingData ringData) {
            ringList.add(ringData);
        }

        public void clear() {
            ringList.clear();
        }
    }
}
