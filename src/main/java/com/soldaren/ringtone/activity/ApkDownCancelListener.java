/*
 * Handles the cancel button of a dialog. It closes the dialog, then passes a map holding type
 * "cancel" and the key APK_DOWN_DIALOG_CLICK to com.umeng.a.f.a.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

import com.soldaren.ringtone.util.AppInfoUtils;

import java.util.HashMap;
import java.util.Map;

class ApkDownCancelListener implements DialogInterface.OnClickListener {
    final CategoryPanel.BannerClickListener owner;
    ApkDownCancelListener(CategoryPanel.BannerClickListener owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Dismissing comes first, so the dialog is already closed before the map is built and
        // passed on.
        dialog.dismiss();
        Map<String,String> map = new HashMap<String, String>();
        map.put("type", "cancel");
        com.umeng.a.f.a(AppInfoUtils.getContext(), "APK_DOWN_DIALOG_CLICK", map);
    }
}
