/*
 * Reports the result of making the exchanged ring the current one. Success shows a long toast with
 * the ring name read from ExchangeCallback's activity. Both branches first run CailingCallback's
 * own handling, and failure adds nothing beyond it.
 */
package com.soldaren.ringtone.activity.cailing;

import android.widget.Toast;

import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;

class ExchangeSetRingCallback extends CailingCallback {
    private final ExchangeCallback exchangeCallback;

    ExchangeSetRingCallback(ExchangeCallback exchangeCallback) {
        this.exchangeCallback = exchangeCallback;
    }

    @Override
    public void onSuccess(ChinaMobileSdk.BaseResponse response) {
        super.onSuccess(response);
        Toast.makeText(exchangeCallback.activity, "彩铃 " + exchangeCallback.activity.ring.name + " 已经设置您的当前彩铃！", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailure(ChinaMobileSdk.BaseResponse response) {
        super.onFailure(response);
    }
}
