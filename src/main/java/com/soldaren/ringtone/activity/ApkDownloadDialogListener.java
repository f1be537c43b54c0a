package com.soldaren.ringtone.activity;

import android.content.DialogInterface;

import com.soldaren.ringtone.activity.CategoryPanel.BannerClickListener;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.DownloadManager;

import java.util.HashMap;

class ApkDownloadDialogListener implements DialogInterface.OnClickListener {
    final BannerClickListener holder;
    final int position;

    ApkDownloadDialogListener(BannerClickListener bannerClickListener, int i) {
        holder = bannerClickListener;
        position = i;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String url = holder.owner.banners.get(position % holder.owner.banners.size()).url;
        String name = holder.owner.banners.get(position % holder.owner.banners.size()).title;
        DownloadManager.getInstance(holder.owner.activity).startDownload(url, name);
        dialog.dismiss();
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "ok");
        com.umeng.a.f.a(AppInfoUtils.getContext(), "APK_DOWN_DIALOG_CLICK", map);
    }
}
