/*
 * Applies push-service setting changes arriving as Handler messages with codes 781 to 785, writing
 * them to preferences or passing them to PushService; other codes are ignored. Each code expects a
 * particular msg.obj type: an Integer for 781 and 782, nothing for 783, and a String for 784 and
 * 785.
 */
package com.soldaren.ringtone.service;

import android.os.Handler;
import android.os.Message;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.PrefsHelper;
import com.umeng.a.f;

import java.util.Timer;

class PushMessageHandler extends Handler {
    final PushService service;

    PushMessageHandler(PushService pushService) {
        service = pushService;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 781: // 更新推送间隔
                int intervalMinutes = ((Integer)msg.obj).intValue();
                AppLogger.verbose(PushService.TAG
                        , "MESSAGE_UPDATE_INTERVAL, intervalMinutes = " + intervalMinutes);
                PrefsHelper.putInt(service, "check_msg_interval", intervalMinutes);
                // A cancelled java.util.Timer cannot schedule again, so the service gets a new
                // Timer before the task is rescheduled.
                service.timer.cancel();
                service.timer.purge();
                service.timer = new Timer();
                // The first run and the period both equal the interval. For example, 30 minutes
                // gives 1,800,000 ms.
                service.timer.scheduleAtFixedRate(service.new PushTask(), intervalMinutes * 60 *
                        1000L, intervalMinutes * 60 * 1000L);

                f.b(service, "UPDATE_PUSH_INTERVAL");
                break;
            case 782: // 更新推送休眠时间
                int sleepHourOfDay = (Integer)msg.obj;
                AppLogger.verbose(PushService.TAG
                        , "MESSAGE_UPDATE_SLEEP, sleep hour = " + sleepHourOfDay);
                PrefsHelper.putInt(service, "push_sleep_hour", sleepHourOfDay);
                f.b(service, "UPDATE_PUSH_SLEEP");
                break;
            case 783: // 推送成功
                AppLogger.verbose(PushService.TAG, "MESSAGE_PUSH_SUCCESS!");
                long time = System.currentTimeMillis();
                PrefsHelper.putLong(service, "push_success_time", time);
                break;
            case 784: // 更新推送开关
                String enable = (String)msg.obj;
                // Only the text "false", in any letter case, turns pushes off; any other string,
                // such as "no", turns them on.
                boolean isEnable = !enable.equalsIgnoreCase("false");
                AppLogger.verbose(PushService.TAG, "MESSAGE_UPDATE_ENABLE received. enable = " + isEnable);
                PushService.setPushEnabled(service, isEnable);
                break;
            case 785: // 更新推送地址
                String url = (String)msg.obj;
                AppLogger.verbose(PushService.TAG, "MESSAGE_UPDATE_URL received. url = " + url);
                PushService.setPushUrl(service, url);
                break;
        }
    }
}
