/*
 * Asks LoginFacade.check whether the login already holds, stores the answer in manager.state and
 * turns it into a BaseResponse coded 000000 or -1 for callback.
 */
package com.soldaren.ringtone.util.chinamobile;

import com.soldaren.ringtone.kernel.AppLogger;
import com.sms.auth.LoginFacade;

class InitCheckTask implements Runnable {
    final CailingCallback callback;
    final ChinaMobileSdk manager;

    InitCheckTask(ChinaMobileSdk manager, CailingCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        boolean result;
        // A null context leaves manager.state unchanged and calls nothing back.
        if (manager.context == null) {
            AppLogger.warn("ChinaMobileUtils", "context is null, main activity is destroyed");
        } else {
            result = LoginFacade.check(this.manager.context);
            // The state is written before the callback, so a callback reading manager.state sees
            // the new value.
            manager.state = result ? ChinaMobileSdk.ChinaMobileState.success : ChinaMobileSdk.ChinaMobileState.fail;
            ChinaMobileSdk.BaseResponse response = new ChinaMobileSdk.BaseResponse();
            response.resCode = result ? "000000" : "-1";
            callback.onResult(response);
        }
    }
}
