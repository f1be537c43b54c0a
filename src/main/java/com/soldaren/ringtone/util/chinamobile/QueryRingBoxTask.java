/*
 * Fetches the user's ringtone box on a worker thread. run posts a fixed body to the command path
 * in ChinaMobileSdk.boxQueryPath and parses the reply with manager.parseToneBoxResponse rather
 * than parseBaseResult. callback receives either that ToneBoxResponse or
 * ChinaMobileSdk.MAINTENANCE_RESULT, so its onResult has to accept both kinds. Nothing is passed
 * to f.a.
 */
package com.soldaren.ringtone.util.chinamobile;

import com.soldaren.ringtone.kernel.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class QueryRingBoxTask implements Runnable {

    final CailingCallback callback;
    final ChinaMobileSdk manager;

    /**
     * No content parameter: the query body is fixed inside run.
     */
    QueryRingBoxTask(ChinaMobileSdk manager, CailingCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        byte[] cmd;
        try {
            cmd = "".getBytes("UTF-8");
            // A null context gives no callback; nothing follows the if, so no return is needed.
            if (manager.context == null) {
                AppLogger.warn("ChinaMobileUtils", "context is null, main activity is destroyed");
            } else {
                String result = HttpPoster.postRequest(this.manager.context, ChinaMobileSdk.mmUrl("mm.php?cmd=") + URLEncoder.encode(ChinaMobileSdk.boxQueryPath), cmd);
                if (result != null) {
                    // A null parse result is treated the same as no reply: the callback gets the
                    // maintenance result.
                    ChinaMobileSdk.ToneBoxResponse toneBoxResponse = manager.parseToneBoxResponse(result);
                    if (toneBoxResponse != null) {
                        callback.onResult(toneBoxResponse);
                    } else {
                        AppLogger.warn("ChinaMobileUtils", "queryRingBox, result==null");
                        callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
                    }
                } else {
                    AppLogger.warn("ChinaMobileUtils", "queryRingBox, return null");
                    callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
                }
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            AppLogger.warn("ChinaMobileUtils", "queryRingBox, exception");
            callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
        }
    }
}
