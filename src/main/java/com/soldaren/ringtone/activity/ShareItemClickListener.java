/*
 * Handles a tap in the share dialog's list. It reads the row's TEXT label, shares the dialog's
 * title, page URL, text and ring URL through ShareManager to the matching SHARE_MEDIA target, and
 * stores that target under the key type. The params are then passed to f.a with the label SHARE,
 * and the dialog is dismissed. The WEIXIN and WEIXIN_CIRCLE targets need a ring URL first; without
 * one, a toast asks the user to wait and the dialog stays open.
 */
package com.soldaren.ringtone.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.ShareManager;
import com.soldaren.videoringtone.R;
import com.umeng.a.f;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

// 在分享dialog中，选择了各个分享项之后采取相应的动作
class ShareItemClickListener implements AdapterView.OnItemClickListener{

	final SharePopupDialog shareDialog;
	
	ShareItemClickListener(SharePopupDialog shareDialog) {
		this.shareDialog = shareDialog;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> params = new HashMap<String, String>();
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
		String shareMedia = (String)map.get("TEXT");
		AppLogger.verbose("SharePopupWindow", "share click:" + shareMedia);
		if (shareMedia.equals("微信")) {
			// Returning here skips both f.a and dismiss, so the user can tap again once ringUrl
			// has been filled.
			if (TextUtils.isEmpty(shareDialog.ringUrl)) {
				Toast.makeText(shareDialog.context, R.string.wait_for_link, Toast.LENGTH_SHORT).show();
				return;
			}
			ShareManager.getInstance().share(shareDialog.shareTitle, shareDialog.shareUrl,
					shareDialog.shareText, shareDialog.ringUrl, SHARE_MEDIA.WEIXIN);
			params.put("type", "weixin");
		} else if (shareMedia.equals("朋友圈")) {
			if (TextUtils.isEmpty(shareDialog.ringUrl)) {
				Toast.makeText(shareDialog.context, R.string.wait_for_link, Toast.LENGTH_SHORT).show();
				return;
			}
			ShareManager.getInstance().share(shareDialog.shareTitle, shareDialog.shareUrl,
					shareDialog.shareText, shareDialog.ringUrl, SHARE_MEDIA.WEIXIN_CIRCLE);
			params.put("type", "weixin_circle");
		} else if (shareMedia.equals("QQ")) {
			ShareManager.getInstance().share(shareDialog.shareTitle, shareDialog.shareUrl,
					shareDialog.shareText, shareDialog.ringUrl, SHARE_MEDIA.QQ);
			params.put("type", "qq");
		} else if (shareMedia.equals("QQ空间")) {
			ShareManager.getInstance().share(shareDialog.shareTitle, shareDialog.shareUrl,
					shareDialog.shareText, shareDialog.ringUrl, SHARE_MEDIA.QZONE);
			params.put("type", "qq_zone");
		} else if (shareMedia.equals("新浪微博")) {
			ShareManager.getInstance().share(shareDialog.shareTitle, shareDialog.shareUrl,
					shareDialog.shareText, shareDialog.ringUrl, SHARE_MEDIA.SINA);
			params.put("type", "sina_weibo");
		} else if (shareMedia.equals("腾讯微博")) {
			ShareManager.getInstance().share(shareDialog.shareTitle, shareDialog.shareUrl,
					shareDialog.shareText, shareDialog.ringUrl, SHARE_MEDIA.TENCENT);
			params.put("type", "tencent_weibo");
		} else if (shareMedia.equals("人人网")) {
			ShareManager.getInstance().share(shareDialog.shareTitle, shareDialog.shareUrl,
					shareDialog.shareText, shareDialog.ringUrl, SHARE_MEDIA.RENREN);
			params.put("type", "renren");
		} else if (shareMedia.equals("短信")) {
			ShareManager.getInstance().share(shareDialog.shareTitle, shareDialog.shareUrl,
					shareDialog.shareText, shareDialog.ringUrl, SHARE_MEDIA.SMS);
			params.put("type", "sms");
		} 
		// Reached for every label not turned away above; an unmatched label shares nothing and
		// passes empty params.
		f.a(shareDialog.context, "SHARE", params);
		shareDialog.dismiss();
	}

}
