/*
 * Starts a ring order when clicked. It shows a wait spinner on the BuyCailingDialog, then passes
 * the ring's cailingId to ChinaMobileSdk.buyCailing with an OrderConfirmCallback, whose success
 * and failure paths both close that spinner.
 */
package com.soldaren.ringtone.activity.cailing;

import android.view.View;

import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;

class CailingOrderClickListener implements View.OnClickListener {
    final BuyCailingDialog parent;

    CailingOrderClickListener(BuyCailingDialog buyCailingDialog) {
        this.parent = buyCailingDialog;
    }

    public void onClick(View view) {
        this.parent.showProgress("请稍候...");
        ChinaMobileSdk instance = ChinaMobileSdk.getInstance(this.parent.context);
        String str = this.parent.ringData.cailingId;
        CailingCallback cailingCallback = new OrderConfirmCallback(this);

        instance.buyCailing(str, cailingCallback);
    }
}
