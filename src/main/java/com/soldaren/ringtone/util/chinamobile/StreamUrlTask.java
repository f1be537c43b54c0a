/*
 * Worker that previewMusic starts on its own thread. It posts the prepared XML to the prelisten
 * command, parses the reply with parseStreamUrl and passes the result to callback.onResponse. A
 * null body, an unparsable reply or an encoding error is reported as MAINTENANCE_RESULT, so the
 * callback always gets a non-null response. When release has cleared the context, the task only
 * logs and the callback is never called.
 */
package com.soldaren.ringtone.util.chinamobile;

import com.soldaren.ringtone.kernel.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/*
* 试听（在线播放）音频流url获取类
* */
class StreamUrlTask implements Runnable {
    final ChinaMobileSdk sdk;
    final String content;
    final CailingCallback callback;

    StreamUrlTask(ChinaMobileSdk sdk, String content, CailingCallback callback) {
        this.sdk = sdk;
        this.content = content;
        this.callback = callback;
    }

    @Override
    public void run() {
        try{
            byte[] data = content.getBytes("UTF-8");

            // The context is read once here, so a release after this point does not stop the post
            // that is already under way.
            if(null != sdk.context) {
                String body = HttpPoster.postRequest(sdk.context, ChinaMobileSdk.mmUrlPrefix() + URLEncoder.encode(ChinaMobileSdk.prelistenPath), data);

                if( null != body ) {
                    ChinaMobileSdk.StreamUrlResponse result = sdk.parseStreamUrl(body);
                    if( null != result ){
                        // onResponse runs on this worker thread, not on the thread that called
                        // previewMusic.
                        callback.onResponse(result);
                    }
                    else{
                        AppLogger.warn("ChinaMobileUtils", "getStreamUrl:result == null");
                        callback.onResponse(ChinaMobileSdk.MAINTENANCE_RESULT);
                    }
                }
                else{
                    AppLogger.warn("ChinaMobileUtils", "getStreamUrl: return null");
                    callback.onResponse(ChinaMobileSdk.MAINTENANCE_RESULT);
                }
            }
            else{
                // No callback is made on this path, so a caller waiting for onResponse gets
                // nothing.
                AppLogger.warn("ChinaMobileUtils", "context is null, main activity is destroyed");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            AppLogger.warn("ChinaMobileUtils", "getStreamUrl: exception");
            callback.onResponse(ChinaMobileSdk.MAINTENANCE_RESULT);
        }
    }
}
