/*
 * Initialises the login SDK through LoginFacade.init, whose Hashtable supplies the code and desc
 * that become the BaseResponse handed to callback. Code "0" counts as success and sets
 * manager.state to success. Anything else sets it to fail and reports the error through
 * NetUtils.reportSdkInitError and f.b; this includes a null table and a missing code. A summary
 * map with res and netType is then passed to f.a.
 */
package com.soldaren.ringtone.util.chinamobile;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.NetUtils;
import com.sms.auth.LoginFacade;
import com.umeng.a.f;

import java.util.HashMap;
import java.util.Hashtable;

class SdkInitTask implements Runnable {
    final CailingCallback callback;
    final ChinaMobileSdk manager;

    SdkInitTask(ChinaMobileSdk manager, CailingCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Starts true and only the failure branch clears it, so it always matches the state
        // written to manager.
        boolean succeeded = true;
        {
            // With a null context nothing runs: no callback, no state change, nothing passed to
            // f.a.
            if (manager.context == null) {
                AppLogger.warn("ChinaMobileUtils", "context is null, main activity is destroyed");
            } else {
                Hashtable<String, String> initResult = LoginFacade.init(manager.context);
                ChinaMobileSdk.BaseResponse response = new ChinaMobileSdk.BaseResponse();
                // A missing table and a missing code are handled alike, giving code -1 and a fixed
                // maintenance notice, so the callback always receives a set code.
                if (initResult == null || initResult.get("code") == null) {
                    response.resCode = "-1";
                    response.resMsg = "对不起，中国移动的彩铃服务正在进行系统维护，请谅解";
                } else {
                    // The SDK's own code is passed through, so success here is "0", not the
                    // "000000" that InitCheckTask and the SMS tasks use.
                    response.resCode = initResult.get("code");
                    response.resMsg = initResult.get("desc");
                    AppLogger.debug("ChinaMobileUtils", "初始化彩铃sdk code:" + response.getResCode() + " desc:" + response.getResMsg());
                }
                // The callback fires before manager.state is updated below, so the state has not
                // yet changed when it runs.
                callback.onResult(response);

                HashMap<String, String> umeng_params = new HashMap<>();
                // Only an exact "0" succeeds: code "0" with any desc sets success, while code "1"
                // or a null table sets fail.
                if (initResult == null || initResult.get("code") == null || !initResult.get("code").equals("0")) {
                    succeeded = false;
                    manager.state = ChinaMobileSdk.ChinaMobileState.fail;
                    f.b(manager.context, "CM_SDK_INIT_FAIL");
                    if (initResult == null) {
                        NetUtils.reportSdkInitError("sdk return null");
                    } else {
                        NetUtils.reportSdkInitError("code:" + initResult.get("code") + " desc:" + initResult.get("desc"));
                    }
                } else {
                    manager.state = ChinaMobileSdk.ChinaMobileState.success;
                    f.b(manager.context, "CM_SDK_INIT_SUC");
                }

                if (succeeded) {
                    umeng_params.put("res", "success");
                } else {
                    // With a null table no res entry is added, so the map holds only netType.
                    if (initResult != null) {
                        umeng_params.put("res", "failed," + "code:" + initResult.get("code") + " desc:" + initResult.get("desc"));
                    }
                }

                umeng_params.put("netType", String.valueOf(NetUtils.getNetType()));
                f.a(manager.context, "CM_SDK_INIT", umeng_params);
            }
        }
    }
}
