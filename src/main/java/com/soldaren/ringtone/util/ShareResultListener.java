/*
 * Shows toasts for share start and share result, and does nothing once release has cleared the
 * context.
 */
package com.soldaren.ringtone.util;

import android.widget.Toast;

import com.umeng.socialize.controller.listener.SocializeListeners;

class ShareResultListener implements SocializeListeners.SnsPostListener {
	final ShareManager shareManager;

	ShareResultListener(ShareManager manager) {
		shareManager = manager;
	}

	@Override
	public void onStart() {
		if (null != shareManager.context) {
			Toast.makeText(shareManager.context, "开始分享.",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onComplete(com.umeng.socialize.bean.SHARE_MEDIA platform, int eCode,
			com.umeng.socialize.bean.SocializeEntity postInfo) {
		String reason = "";

		if (null == shareManager.context) {
			return;
		}

		// Status 200 is success. Any other code appears in brackets, with a no-authorization note
		// added for -101, for example "分享失败[-101] 没有授权".
		if (eCode == 200) {
			reason = "分享成功.";
		} else {
			if (eCode == -101) {
				reason = "没有授权";
			}

			reason = "分享失败[" + eCode + "] " + reason;
		}

		Toast.makeText(shareManager.context, reason, Toast.LENGTH_SHORT)
				.show();
	}
}
