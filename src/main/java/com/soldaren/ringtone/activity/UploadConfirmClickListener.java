/*
 * Confirm button of the upload dialog. It checks that a category is picked and a nickname entered,
 * then stores the trimmed name, starts the upload of the dialog's ring and category through
 * UserRingMake, and closes the dialog.
 */
package com.soldaren.ringtone.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.soldaren.ringtone.data.UserRingMake;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.videoringtone.R;

class UploadConfirmClickListener implements View.OnClickListener {
    final RingUploadDialog dialog;
    UploadConfirmClickListener(RingUploadDialog d) {
        dialog = d;
    }
    @Override
    public void onClick(View v) {
        //判断是否选择了分类
		if (dialog.category == 0) {
			Toast.makeText(dialog.context, R.string.pick_category, Toast.LENGTH_LONG).show();
			return;
		}

		//检查是否填写了昵称
		String userName = dialog.userNameEdit.getText().toString();
		// The name must be non-empty after trimming. It is saved trimmed before the upload starts,
		// so the next dialog prefills it.
		if (!TextUtils.isEmpty(userName.trim())) {
			PrefsHelper.putString(dialog.context, "user_upload_name", userName.trim());
			//如果各项均填写完整，则上传
			UserRingMake.getInstance().startMaking(dialog.ring, dialog.category);

			Toast.makeText(dialog.context, R.string.ring_is_uploading, Toast.LENGTH_SHORT).show();
			dialog.dismiss();
		} else {
			// When the name is missing, the dialog also stays open.
			Toast.makeText(dialog.context, R.string.input_user_name_hint, Toast.LENGTH_LONG).show();
		}
    }
}
