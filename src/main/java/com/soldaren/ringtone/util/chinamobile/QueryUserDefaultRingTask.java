/*
 * Looks up the user's default ringtone on a worker thread. run posts the UTF-8 bytes of content to
 * the command path in ChinaMobileSdk.msisdnQueryPath and parses the reply with
 * manager.parseToneBoxResult. callback receives that ToneBoxResult, or
 * ChinaMobileSdk.MAINTENANCE_RESULT when there is no reply, no parse or an encoding error. Nothing
 * is passed to f.a.
 */
package com.soldaren.ringtone.util.chinamobile;

import com.soldaren.ringtone.kernel.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class QueryUserDefaultRingTask implements Runnable {
    final CailingCallback callback;
    final String content;
    final ChinaMobileSdk manager;

    QueryUserDefaultRingTask(ChinaMobileSdk manager, String content, CailingCallback callback) {
        this.manager = manager;
        this.content = content;
        this.callback = callback;
    }

    @Override
    public void run() {
        byte[] params;
        try {
            params = content.getBytes("UTF-8");
            // A null context gives no callback; nothing follows the if, so no return is needed.
            if (manager.context == null) {
                AppLogger.warn("ChinaMobileUtils", "context is null, main activity is destroyed");
            } else {
                String result = HttpPoster.postRequest(this.manager.context, ChinaMobileSdk.mmUrl("mm.php?cmd=") + URLEncoder.encode(ChinaMobileSdk.msisdnQueryPath), params);
                if (result != null) {
                    // The reply is parsed into a ToneBoxResult, a different type from the
                    // ToneBoxResponse that QueryRingBoxTask uses, so the two parsers are not
                    // interchangeable.
                    ChinaMobileSdk.ToneBoxResult response = manager.parseToneBoxResult(result);
                    if (response != null) {
                        callback.onResult(response);
                    } else {
                        AppLogger.warn("ChinaMobileUtils", "queryUserDefaultRing, result==null");
                        callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
                    }
                } else {
                    AppLogger.warn("ChinaMobileUtils", "queryUserDefaultRing, return null");
                    callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
                }
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            AppLogger.warn("ChinaMobileUtils", "queryUserDefaultRing, exception");
            callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
        }
    }
}
