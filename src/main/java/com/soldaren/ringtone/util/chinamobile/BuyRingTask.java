/*
 * Orders a ringtone on a worker thread. run posts the UTF-8 bytes of content to the order command
 * built from ChinaMobileSdk.mmUrl, parses the reply with manager.parseBaseResult and hands one
 * result to callback. Every failure path delivers ChinaMobileSdk.MAINTENANCE_RESULT instead: no
 * HTTP reply, an unparseable reply or an encoding error. After the callback, a map describing the
 * outcome is passed to f.a with this task's event name.
 */
package com.soldaren.ringtone.util.chinamobile;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.NetUtils;
import com.umeng.a.f;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

class BuyRingTask implements Runnable {
    final CailingCallback callback;
    final String content;
    final ChinaMobileSdk manager;

    /**
     * Keeps the manager whose context and parser are used, the request body and the callback to
     * notify; all are final, so run always sees the values given here.
     */
    BuyRingTask(ChinaMobileSdk manager, String content, CailingCallback callback) {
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
            // A null context makes the task return without calling back and without reaching f.a,
            // so a caller gets no result at all in that case.
            if (manager.context == null) {
                AppLogger.warn("ChinaMobileUtils", "context is null, main activity is destroyed");
                return;
            } else {
                // The command path is URL-encoded so its slashes travel as the value of the cmd
                // query parameter rather than as path segments of the URL.
                String result = HttpPoster.postRequest(this.manager.context, ChinaMobileSdk.mmUrl("mm.php?cmd=") + URLEncoder.encode("/crbt/order"), params);
                if (result != null) {
                    response = manager.parseBaseResult(result);
                    if (response != null) {
                        // For server code 303023 the server's message is replaced with a fixed
                        // notice: the user's ringtone library is full and some ringtones should be
                        // cleared in ringtone management before buying again.
                        if (response.getResCode().equals("303023")) {
                            response.resMsg = "中国移动提醒您，您的彩铃库已达到上限，建议您去\"彩铃管理\"清理部分不用的彩铃后，再重新购买。";
                        }
                        AppLogger.verbose("china mobile", "rescode:" + response.getResCode() + "  resMsg:" + response.getResMsg());
                        callback.onResult(response);
                        umeng_params.put("res", "code:" + response.getResCode() + " msg:" + response.getResMsg() + " netType:" + NetUtils.getNetType());
                    } else {
                        AppLogger.warn("ChinaMobileUtils", "buyCailing,result == null");
                        callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
                    }
                } else {
                    AppLogger.warn("ChinaMobileUtils", "buyCailing, return null");
                    umeng_params.put("res", "ret == null" + " netType:" + NetUtils.getNetType());
                    callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
                }
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            AppLogger.warn("ChinaMobileUtils", "buyCailing, exception");
            callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
        }

        // Every path that reaches here adds netType, so the map carries it even when no res entry
        // was set, as after an unparseable reply or an encoding error.
        umeng_params.put("netType", String.valueOf(NetUtils.getNetType()));
        f.a(this.manager.context, "CM_BUY_CAILING", umeng_params);
    }
}
