/*
 * Subclasses override onSuccess and onFailure, which do nothing by default. onResponse is just
 * another entry point to onResult.
 */
package com.soldaren.ringtone.util.chinamobile;

import android.os.Handler;
import android.os.Looper;

/**
 * 移动 sdk 请求的回调：任务在工作线程里调用 onResult/onResponse，这里转到主线程，
 * 成功（"000000"，sdk 初始化为 "0"）调用 onSuccess，否则调用 onFailure
 */
public class CailingCallback {
    /**
     * Bound to the main looper at construction, so an instance can be created on any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CailingCallback() {
    }

    public void onResult(final ChinaMobileSdk.BaseResponse response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null response goes to onFailure, so overrides of onFailure must accept null.
                if (response != null && ("000000".equals(response.getResCode()) || "0".equals(response.getResCode()))) {
                    onSuccess(response);
                } else {
                    onFailure(response);
                }
            }
        });
    }

    public void onResponse(ChinaMobileSdk.BaseResponse response) {
        onResult(response);
    }

    public void onSuccess(ChinaMobileSdk.BaseResponse response) {
    }

    public void onFailure(ChinaMobileSdk.BaseResponse response) {
    }
}
