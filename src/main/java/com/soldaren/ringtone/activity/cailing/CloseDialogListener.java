/*
 * Dismisses the owning gift dialog when its close button is tapped; GiveCailingDialog attaches it
 * in onCreate.
 */
package com.soldaren.ringtone.activity.cailing;

import android.view.View;

/**
 * 关闭对话框的点击监听器
 */
class CloseDialogListener implements View.OnClickListener {
    private final GiveCailingDialog dialog;

    CloseDialogListener(GiveCailingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
