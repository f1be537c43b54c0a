/*
 * Handles the upload button of the selected made ring. Without a stored user_uid it opens
 * UserCenterActivity instead. With one, it checks that the ring's file exists and is not empty,
 * then shows RingUploadDialog with the ring and the adapter. Each failed check shows a toast and
 * logs a warning.
 */
package com.soldaren.ringtone.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.soldaren.ringtone.data.MakeRingData;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.videoringtone.R;

import java.io.File;

 class UploadClickListener implements View.OnClickListener {
    final MyRingMakeAdapter adapter;

    UploadClickListener(MyRingMakeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        AppLogger.verbose("MyRingMakeAdapter", "RingtoneDuoduo: click upload button!");
        com.umeng.a.f.b(adapter.activity, "USER_CLICK_UPLOAD");
        String userUID = PrefsHelper.getStringWithDefault(this.adapter.activity, "user_uid", "");
        // An empty user_uid, which is also the default passed when none is stored, sends the user
        // to the user center and nothing is uploaded.
        if (userUID.equals("")) {
            Intent intent = new Intent(adapter.activity, UserCenterActivity.class);
            adapter.activity.startActivity(intent);
        } else {
            RingData currentRing = adapter.dataManager.getRing(adapter.selectedPosition);
            // A null ring or an empty path leads to the file-not-found toast; an existing file of
            // zero length leads to the upload error toast.
            String filePath = currentRing == null ? null : ((MakeRingData)currentRing).filePath;
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists() && file.length() != 0) {
                    if (currentRing != null) {
                        RingUploadDialog dialog = new RingUploadDialog(adapter.activity, R.style.DuoDuoDialog, currentRing,adapter);
                        dialog.show();
                    }
                } else {
                    Toast.makeText(adapter.activity, R.string.upload_file_error, Toast.LENGTH_LONG).show();
                    AppLogger.warn("MyRingMakeAdapter", "当前录制铃声长度太小，不满足上传要求");
                }
            } else {
                Toast.makeText(adapter.activity, R.string.file_not_found, Toast.LENGTH_LONG).show();
                AppLogger.warn("MyRingMakeAdapter", "未找到当前录制铃声");
            }

        }
    }
 }
