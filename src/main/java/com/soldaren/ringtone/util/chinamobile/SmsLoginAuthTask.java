/*
 * Logs the user in with phone and SMS validateCode through LoginFacade.smsLogin. Only code 000000
 * counts as success: it reports the SDK's code and message to callback, sets manager.state to
 * success and passes the success event to f.b. Every other outcome falls through to one failure
 * tail that sets state fail, passes the failure event to f.b and delivers
 * ChinaMobileSdk.MAINTENANCE_RESULT; this covers a null result, another code, an IOException and
 * an XmlPullParserException.
 */
package com.soldaren.ringtone.util.chinamobile;

import com.soldaren.ringtone.kernel.AppLogger;
import com.sms.auth.AuthResult;
import com.sms.auth.LoginFacade;
import com.umeng.a.f;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

class SmsLoginAuthTask implements Runnable {
    final CailingCallback callback;
    final ChinaMobileSdk manager;
    final String phone;
    final String validateCode;

    SmsLoginAuthTask(ChinaMobileSdk manager, String phone, String validateCode, CailingCallback callback) {
        this.manager = manager;
        this.phone = phone;
        this.validateCode = validateCode;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A null context leaves manager.state unchanged and calls nothing back.
        if (manager.context == null) {
            AppLogger.warn("ChinaMobileUtils", "context is null, main activity is destroyed");
        } else {
            ChinaMobileSdk.BaseResponse response;
            try {
                response = new ChinaMobileSdk.BaseResponse();
                AuthResult result = LoginFacade.smsLogin(manager.context, phone, validateCode);
                // The check for a non-null result comes first, so a null result goes to the
                // failure tail instead of throwing here.
                if (result != null && result.getResCode().equals("000000")) {
                    response.resCode = result.getResCode();
                    response.resMsg = result.getResMsg();
                    callback.onResult(response);
                    manager.state = ChinaMobileSdk.ChinaMobileState.success;
                    f.b(manager.context, "CM_SDK_INIT_PHONE_NUM_SUC");
                    AppLogger.verbose("ChinaMobileUtils", "smsLoginAuth, success");
                    // This return keeps the failure tail below from also running; without it the
                    // callback would get two results.
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e2) {
                e2.printStackTrace();
            }
            // Both caught exceptions and any non-success result arrive here alike, so the callback
            // cannot tell them apart.
            manager.state = ChinaMobileSdk.ChinaMobileState.fail;
            f.b(manager.context, "CM_SDK_INIT_PHONE_NUM_FAIL");
            callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
            AppLogger.verbose("ChinaMobileUtils", "smsLoginAuth, failed");
        }
    }
}
