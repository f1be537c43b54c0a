/*
 * Runs on its own thread to fetch ring details for a share URL. When the reply has the expected
 * shape, it stores the ring URL on the owning SharePopupDialog.
 */
package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.NetUtils;

import java.io.UnsupportedEncodingException;

class ShareInfoTask implements Runnable {

    final String url;
    final SharePopupDialog owner;

    ShareInfoTask(SharePopupDialog owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        // 获取铃声的信息
        byte[] response = NetUtils.getRingUrl(url, 0, "mp3", "makering", "wantmp3");
        if (response != null) {
            String result = null;
            String[] info = null;
            try {
                result = new String(response, "UTF-8");
                // The reply is tab-separated, and split with limit 0 drops trailing empty fields.
                // So x, y and z joined by tabs give three fields and set ringUrl to z, while x and
                // y followed by a tab give two and change nothing.
                info = result.split("\t", 0);
            } catch (UnsupportedEncodingException e) {
                // ignore the exception
            }
            AppLogger.verbose("SharePopupWindow", "result length = " + info.length);
            if (info != null && info.length == 3) {
                owner.ringUrl = info[2];
            }
        }
    }
}
