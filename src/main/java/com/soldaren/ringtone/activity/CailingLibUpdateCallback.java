/*
 * Reacts to the result of a cailing library query started for a ring list's handler. Both outcomes
 * first call onConfigUpdated on the list view. On success it sets the NeedUpdateCaiLingLib
 * preference to 1, refreshes the cailing_lib ring list and queries user info. On failure it shows
 * the phone number auth dialog bound to the list view's handler.
 */
package com.soldaren.ringtone.activity;

import com.soldaren.ringtone.activity.RingListView.ListHandler;
import com.soldaren.ringtone.activity.cailing.PhoneNoLoginAuthDialog;
import com.soldaren.ringtone.data.RingListLoader;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;
import com.soldaren.videoringtone.R;

class CailingLibUpdateCallback extends CailingCallback {
	final ListHandler listHandler;
	CailingLibUpdateCallback(ListHandler h) {this.listHandler = h;}
	@Override
	public void onSuccess(ChinaMobileSdk.BaseResponse response) {
		listHandler.ringListView.onConfigUpdated();
		PrefsHelper.putInt(AppInfoUtils.getContext(), "NeedUpdateCaiLingLib", 1);
		// 需要更新，进行相关更新设置
		RingListLoader loader = new RingListLoader(RingListLoader.SourceType.cailing_lib, "", false, "");
		loader.refresh();
		// A plain CailingCallback is passed, so this class does not act on the user info result.
		ChinaMobileSdk.getInstance(AppInfoUtils.getContext()).queryUserInfo(new CailingCallback());
	}

	@Override
	public void onFailure(ChinaMobileSdk.BaseResponse response) {
		listHandler.ringListView.onConfigUpdated();
		// 判定用户尚未认证，要求认证
		PhoneNoLoginAuthDialog dialog = new PhoneNoLoginAuthDialog(listHandler.ringListView.activity, R.style.DuoDuoDialog, listHandler.ringListView.handler, "");
		dialog.show();
	}
}
