/*
 * Handles a click in the dialog for a CategoryPanel banner. It looks up the banner at the stored
 * position, starts downloading its url under its title, dismisses the dialog, then passes a map
 * with type "ok" to com.umeng.a.f.a.
 */
package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

import com.soldaren.ringtone.activity.CategoryPanel.BannerClickListener;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.DownloadManager;

import java.util.HashMap;

class ApkDownloadDialogListener implements DialogInterface.OnClickListener {
    final BannerClickListener listener;
    final int position;

    ApkDownloadDialogListener(BannerClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The modulo wraps a carousel index onto the banner list, so with 3 banners position 7
        // selects banner 1.
        String url = listener.owner.banners.get(position % listener.owner.banners.size()).url;
        String name = listener.owner.banners.get(position % listener.owner.banners.size()).title;
        DownloadManager.getInstance(listener.owner.activity).startDownload(url, name);
        dialog.dismiss();
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "ok");
        com.umeng.a.f.a(AppInfoUtils.getContext(), "APK_DOWN_DIALOG_CLICK", map);
    }
}
