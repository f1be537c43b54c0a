/*
 * Asks LoginFacade.getValidateCode to send an SMS validation code to phone. A result with code
 * 000000 is copied into a BaseResponse for callback. A null result, another code, an IOException
 * or an XmlPullParserException all deliver ChinaMobileSdk.MAINTENANCE_RESULT instead. Unlike
 * SmsLoginAuthTask, it never changes manager.state and passes nothing to f.b.
 */
package com.soldaren.ringtone.util.chinamobile;

import com.soldaren.ringtone.kernel.AppLogger;
import com.sms.auth.AuthResult;
import com.sms.auth.LoginFacade;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

class ValidateCodeTask implements Runnable {
    final CailingCallback callback;
    final String phone;
    final ChinaMobileSdk manager;

    ValidateCodeTask(ChinaMobileSdk manager, String phone, CailingCallback callback) {
        this.manager = manager;
        this.phone = phone;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A null context gives no callback at all.
        if (manager.context == null) {
            AppLogger.warn("ChinaMobileUtils", "context is null, main activity is destroyed");
        } else {
            ChinaMobileSdk.BaseResponse response;
            try {
                response = new ChinaMobileSdk.BaseResponse();
                AuthResult result = LoginFacade.getValidateCode(manager.context, phone);
                if (result != null && result.getResCode().equals("000000")) {
                    response.resCode = result.getResCode();
                    response.resMsg = result.getResMsg();
                    callback.onResult(response);
                    AppLogger.verbose("ChinaMobileUtils", "getValidateCode, success");
                    // The return skips the failure callback below, so success produces exactly one
                    // result.
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e2) {
                e2.printStackTrace();
            }
            // Reached by a non-success result and by both caught exceptions alike.
            callback.onResult(ChinaMobileSdk.MAINTENANCE_RESULT);
            AppLogger.verbose("ChinaMobileUtils", "getValidateCode, failed");
        }
    }
}
