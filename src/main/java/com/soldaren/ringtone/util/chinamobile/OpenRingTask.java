/*
 * Opens the ringtone service for the user on a worker thread. run posts a fixed body to the open
 * command, parses the reply with manager.parseBaseResult and gives callback that response.
 * Failures give ChinaMobileSdk.MAINTENANCE_RESULT instead: no reply, no parse or an encoding
 * error. The outcome map, always carrying netType, then goes to f.a under the open event name.
 */
package com.soldaren.ringtone.util.chinamobile;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.NetUtils;
import com.umeng.a.f;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

class OpenRingTask implements Runnable {
    final CailingCallback callback;
    final ChinaMobileSdk manager;

    /**
     * Takes no content, unlike the ordering tasks, so the request body cannot be set by the
     * caller.
     */
    OpenRingTask(ChinaMobileSdk manager, CailingCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        byte[] cmd;
        ChinaMobileSdk.BaseResponse response;
        HashMap<String, String> umeng_params = new HashMap<>();
        try {
            // The body is fixed here because the constructor receives no content for this command.
            String openRingCmd = "";
            cmd = openRingCmd.getBytes("UTF-8");
            // A null context returns before the callback and before f.a.
            if (manager.context == null) {
                AppLogger.warn("ChinaMobileUtils", "context is null, main activity is destroyed");
                return;
            } else {
                String result = HttpPoster.postRequest(this.manager.context, ChinaMobileSdk.mmUrl("mm.php?cmd=") + URLEncoder.encode("/crbt/open"), cmd);
                if (result != null) {
                    response = manager.parseBaseResult(result);
                    if (response != null) {
                        callback.onResult(response);
                        // Only this entry omits netType from res; it is still added as a separate
                        // entry below.
                        umeng_params.put("res", "code:" + response.getResCode() + " msg:" + response.getResMsg());
                    } else {
                        AppLogger.warn("ChinaMobileUtils", "openCailing, result==null");
                        callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
                    }
                } else {
                    AppLogger.warn("ChinaMobileUtils", "openCailing, return null");
                    umeng_params.put("res", "ret == null");
                    callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
                }
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            AppLogger.warn("ChinaMobileUtils", "openCailing, exception");
            callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
        }

        // Every path reaching here adds netType, so a parse failure or an encoding error leaves a
        // map with only this entry.
        umeng_params.put("netType", String.valueOf(NetUtils.getNetType()));
        f.a(this.manager.context, "CM_OPEN_CAILING", umeng_params);
    }
}
