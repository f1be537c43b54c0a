/*
 * Sets the user's default ringtone on a worker thread. run posts the UTF-8 bytes of content to the
 * command path in ChinaMobileSdk.boxDefaultPath, parses the reply with manager.parseBaseResult and
 * reports one result to callback. On a missing or unparseable reply, or an encoding error, the
 * result is ChinaMobileSdk.MAINTENANCE_RESULT. The outcome map then goes to f.a under the
 * set-default event name.
 */
package com.soldaren.ringtone.util.chinamobile;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.NetUtils;
import com.umeng.a.f;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

class SetDefaultRingTask implements Runnable {
    final CailingCallback callback;
    final String content;
    final ChinaMobileSdk manager;

    SetDefaultRingTask(ChinaMobileSdk manager, String content, CailingCallback callback) {
        this.manager = manager;
        this.content = content;
        this.callback = callback;
    }

    @Override
    public void run() {
        ChinaMobileSdk.BaseResponse response;
        byte[] params;
        HashMap<String, String> umeng_params = new HashMap<>();
        try {
            params = content.getBytes("UTF-8");
            // A null context returns early, skipping both the callback and f.a.
            if (manager.context == null) {
                AppLogger.warn("ChinaMobileUtils", "context is null, main activity is destroyed");
                return;
            } else {
                // The whole command path is URL-encoded so it travels as the cmd query value.
                String result = HttpPoster.postRequest(this.manager.context, ChinaMobileSdk.mmUrl("mm.php?cmd=") + URLEncoder.encode(ChinaMobileSdk.boxDefaultPath), params);
                if (result != null) {
                    response = manager.parseBaseResult(result);
                    if (response != null) {
                        callback.onResult(response);
                        umeng_params.put("res", "code:" + response.getResCode() + " msg:" + response.getResMsg() + " netType:" + NetUtils.getNetType());
                    } else {
                        // On a parse failure no res entry is added, so the map later carries only
                        // netType.
                        callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
                        AppLogger.warn("ChinaMobileUtils", "setDefaultRing, result==null");
                    }
                } else {
                    AppLogger.warn("ChinaMobileUtils", "setDefaultRing, return null");
                    callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
                    umeng_params.put("res", "result == null" + " netType:" + NetUtils.getNetType());
                }
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            AppLogger.warn("ChinaMobileUtils", "setDefaultRing, exception");
            callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
        }

        // Runs for every path but the null-context one, including the encoding-error catch.
        umeng_params.put("netType", String.valueOf(NetUtils.getNetType()));
        f.a(this.manager.context, "CM_SET_DEFAULT_CAILING", umeng_params);
    }
}
