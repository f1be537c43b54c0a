/*
 * Requests a free ringtone on a worker thread. run posts content to the present command on the
 * mm_send.php endpoint, appending the user id from AppInfoUtils.getUserId as a user query
 * parameter. The reply is parsed with manager.parseBaseResult and sent to callback, with
 * ChinaMobileSdk.MAINTENANCE_RESULT on any failure. Unlike the other ordering tasks, the map
 * passed to f.a never receives a netType entry.
 */
package com.soldaren.ringtone.util.chinamobile;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.umeng.a.f;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

class GetFreeRingTask implements Runnable {
    final CailingCallback callback;
    final String content;
    final ChinaMobileSdk manager;

    GetFreeRingTask(ChinaMobileSdk manager, String content, CailingCallback callback) {
        this.manager = manager;
        this.content = content;
        this.callback = callback;
    }

    @Override
    public void run() {
        byte[] params;
        ChinaMobileSdk.BaseResponse response;
        HashMap<String, String> umeng_params = new HashMap<>();
        try {
            params = content.getBytes("UTF-8");
            // A null context returns before f.a, so nothing at all is recorded for that call.
            if (manager.context == null) {
                AppLogger.warn("ChinaMobileUtils", "context is null, main activity is destroyed");
                return;
            } else {
                // Only the command path is URL-encoded; the user id is appended as is after
                // &user=, so it has to be usable in a query string already.
                String result = HttpPoster.postRequest(this.manager.context, ChinaMobileSdk.mmUrl("mm_send.php?cmd=") + URLEncoder.encode("/crbt/present") + "&user=" + AppInfoUtils.getUserId(),
                        params);
                if (result != null) {
                    response = manager.parseBaseResult(result);
                    if (response != null) {
                        callback.onResult(response);
                        umeng_params.put("res", "code:" + response.getResCode() + " msg:" + response.getResMsg());
                    } else {
                        AppLogger.warn("ChinaMobileUtils", "getfreecailing result==null");
                        callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
                    }
                } else {
                    AppLogger.warn("ChinaMobileUtils", "getfreecailing return null");
                    callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
                    umeng_params.put("res", "result == null");
                }
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            AppLogger.warn("ChinaMobileUtils", "getfreecailing return null");
            callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
        }
        // Runs after the catch too, so an encoding error passes an empty map here.
        f.a(manager.context, "CM_GET_FREE_RING", umeng_params);
    }
}
