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
        boolean ret = true;
        {
            if (manager.context == null) {
                AppLogger.warn("ChinaMobileUtils", "context is null, main activity is destroyed");
            } else {
                Hashtable<String, String> hs = LoginFacade.init(manager.context);
                ChinaMobileSdk.BaseResponse r = new ChinaMobileSdk.BaseResponse();
                if (hs == null || hs.get("code") == null) {
                    r.resCode = "-1";
                    r.resMsg = "对不起，中国移动的彩铃服务正在进行系统维护，请谅解";
                } else {
                    r.resCode = hs.get("code");
                    r.resMsg = hs.get("desc");
                    AppLogger.debug("ChinaMobileUtils", "初始化彩铃sdk code:" + r.getResCode() + " desc:" + r.getResMsg());
                }
                callback.onResult(r);

                HashMap<String, String> umeng_params = new HashMap<>();
                if (hs == null || hs.get("code") == null || !hs.get("code").equals("0")) {
                    ret = false;
                    manager.state = ChinaMobileSdk.ChinaMobileState.fail;
                    f.b(manager.context, "CM_SDK_INIT_FAIL");
                    if (hs == null) {
                        NetUtils.reportSdkInitError("sdk return null");
                    } else {
                        NetUtils.reportSdkInitError("code:" + hs.get("code") + " desc:" + hs.get("desc"));
                    }
                } else {
                    manager.state = ChinaMobileSdk.ChinaMobileState.success;
                    f.b(manager.context, "CM_SDK_INIT_SUC");
                }

                if (ret) {
                    umeng_params.put("res", "success");
                } else {
                    if (hs != null) {
                        umeng_params.put("res", "failed," + "code:" + hs.get("code") + " desc:" + hs.get("desc"));
                    }
                }

                umeng_params.put("netType", String.valueOf(NetUtils.getNetType()));
                f.a(manager.context, "CM_SDK_INIT", umeng_params);
            }
        }
    }
}
