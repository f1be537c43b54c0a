/*
 * Worker that queryUserInfo starts on its own thread. It posts an empty body to the user query
 * command and parses the reply with parseUserInfo. On success it stores the member level in the
 * sdk's userLevel field and in preferences under "cm_user_level", then calls onResponse with the
 * parsed result. A null body, parse failure or encoding error yields MAINTENANCE_RESULT instead.
 * If release has already cleared the context, the task only logs and never calls back.
 */
package com.soldaren.ringtone.util.chinamobile;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.PrefsHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class UserInfoQueryTask implements Runnable {
    final ChinaMobileSdk sdk;
    final CailingCallback callback;

    UserInfoQueryTask(ChinaMobileSdk sdk, CailingCallback callback) {
        this.sdk = sdk;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            byte[] data = "".getBytes("UTF-8");

            if(null != sdk.context) {
                String body = HttpPoster.postRequest(sdk.context, ChinaMobileSdk.mmUrlPrefix() + URLEncoder.encode(ChinaMobileSdk.userQueryPath), data);

                ChinaMobileSdk.UserInfoResponse result;
                if( null != body ) {
                    result = sdk.parseUserInfo(body);
                    if (null != result) {
                        // The level is stored before the callback runs, so code in onResponse
                        // already sees it through getUserLevel. A reply without memLevel stores
                        // "".
                        sdk.userLevel = result.getUserLevel();
                        // Keeps the level across restarts. This uses the same context that was
                        // checked for null above.
                        PrefsHelper.putString(sdk.context, "cm_user_level", sdk.userLevel);
                        AppLogger.verbose("ChinaMobileUtils", "移动会员等级：" + sdk.userLevel);
                        callback.onResponse(result);
                    } else {
                        AppLogger.warn("ChinaMobileUtils", "getUserinfo, result==null");
                        callback.onResponse(ChinaMobileSdk.MAINTENANCE_RESULT);
                    }
                }
                else{
                    AppLogger.warn("ChinaMobileUtils", "getUserinfo, return null");
                    callback.onResponse(ChinaMobileSdk.MAINTENANCE_RESULT);
                }
            }
            else{
                AppLogger.warn("ChinaMobileUtils", "context is null, main activity is destroyed");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            AppLogger.warn("ChinaMobileUtils", "getUserinfo, exception");
            callback.onResponse(ChinaMobileSdk.MAINTENANCE_RESULT);
        }
    }
}
