/*
 * Shows the user's cailing library in a list panel, together with a switch for random cailing. The
 * switch starts from a saved preference, and then RandomCailingSwitchRunnable runs on a background
 * thread with this activity. A click flips randomEnabled, stores it locally as "1" or "0", redraws
 * the switch through message 4, and sends the new value to the server on a new thread.
 */
package com.soldaren.ringtone.activity.cailing;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.soldaren.ringtone.activity.UserRingBoxListPanel;
import com.soldaren.ringtone.data.RingListLoader;
import com.soldaren.ringtone.util.NetUtils;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.videoringtone.R;

/**
 * 彩铃管理：用户的彩铃库，以及随机彩铃开关（状态存在服务器上）
 */
public class CailingManageActivity extends Activity {
    static final String TAG = "CailingManageActivity";
    /**
     * Current switch state; message 4 copies it onto the toggle button.
     */
    boolean randomEnabled = false;
    private ToggleButton randomSwitch;

    // 消息 4：重画随机彩铃开关
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                // The handler is created on the main thread, so any thread can change
                // randomEnabled and send 4 to get the button redrawn safely here.
                randomSwitch.setChecked(randomEnabled);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cailing_manage);
        // Any value other than "1", including a missing preference, starts the switch off.
        randomEnabled = "1".equals(PrefsHelper.getString(this, "pref_random_cailing_switch"));
        randomSwitch = (ToggleButton) findViewById(R.id.cailing_random_switch);
        randomSwitch.setChecked(randomEnabled);
        randomSwitch.setOnClickListener(new RandomCailingSwitchClickListener(this));

        UserRingBoxListPanel panel = new UserRingBoxListPanel(this);
        ((ViewGroup) findViewById(R.id.cailing_box_panel)).addView(panel);
        panel.setRingList(new RingListLoader(RingListLoader.SourceType.cailing_lib, "", false, ""));

        new Thread(new RandomCailingSwitchRunnable(this)).start();
    }

    // 切换随机彩铃，保存到本地和服务器
    void toggleRandomCailing() {
        randomEnabled = !randomEnabled;
        // Copied to a final local so the network thread sends the value chosen by this click, even
        // if randomEnabled changes again before the thread runs.
        final boolean enabled = randomEnabled;
        PrefsHelper.putString(this, "pref_random_cailing_switch", enabled ? "1" : "0");
        // Resyncs the ToggleButton with randomEnabled after the click, through the handler instead
        // of a direct call.
        handler.sendEmptyMessage(4);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetUtils.setRandomCailingEnabled(enabled);
            }
        }).start();
    }
}
