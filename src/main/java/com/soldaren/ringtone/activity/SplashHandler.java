/*
 * Acts on the splash screen's outcomes on the handler's looper. Message 2 from SplashTimerTask
 * moves on to the main screen, while messages 3 and 4 from SplashCheckThread show a storage alert
 * whose OK button finishes the activity. Any other message is ignored.
 */
package com.soldaren.ringtone.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AnalyticsEvents;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.videoringtone.R;
import com.umeng.a.f;

class SplashHandler extends Handler {
	final SplashScreenActivity splashActivity;
	SplashHandler(SplashScreenActivity splashActivity) {
		this.splashActivity = splashActivity;
	}
	@Override
	public void handleMessage(Message msg)
    {
		switch (msg.what) {
		case 2: // 计时结束
			AppLogger.verbose(SplashScreenActivity.TAG, "MSG_TIMER_TRIGGER Received!");
			// The ad-shown event is sent only when adShown is set, and it is sent before leaving.
			if (splashActivity.adShown) {
				f.b(splashActivity, AnalyticsEvents.START_AD_SHOW);
			}			
			splashActivity.navigateToMain();
			splashActivity.finish();
			ClientLogger.getInstance().logStartup();
			// logStartup runs on every timer finish, but logRealActive runs only while
			// ClientLogger reports that it is not yet activated.
			if (!ClientLogger.getInstance().isActivated()) {
				ClientLogger.getInstance().logRealActive();
			}
			break;
		case 3: // 未找到SD卡
			new AlertDialog.Builder(splashActivity.context)
			.setTitle("")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(R.string.sdcard_not_found)
			.setPositiveButton(R.string.ok, new SplashSdcardNotFoundListener(this))
			.show();
			break;
		case 4: // SD卡无法访问
			new AlertDialog.Builder(splashActivity.context)
			.setTitle("")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage(R.string.sdcard_not_access)
			.setPositiveButton(R.string.ok, new SplashSdcardNoAccessListener(this))
			.show();
			break;
		default:
			break;
		}
    }
}
