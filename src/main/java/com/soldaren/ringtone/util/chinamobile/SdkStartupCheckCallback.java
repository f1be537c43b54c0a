/*
 * Callback that checkSdkOnStartup passes to checkSdk. It only logs at debug level whether the
 * startup check succeeded or failed, and it keeps the sdk reference without using it.
 */
package com.soldaren.ringtone.util.chinamobile;

import com.soldaren.ringtone.kernel.AppLogger;

/* 启动时检查移动sdk回调类 */
class SdkStartupCheckCallback extends CailingCallback {
    final ChinaMobileSdk sdk;

    SdkStartupCheckCallback(ChinaMobileSdk sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onSuccess(ChinaMobileSdk.BaseResponse result) {
        AppLogger.debug("ChinaMobileUtils", "启动时检查移动sdk：已初始化");
    }

    @Override
    public void onFailure(ChinaMobileSdk.BaseResponse result) {
        AppLogger.debug("ChinaMobileUtils", "启动时检查移动sdk：未初始化");
    }
}
