/*
 * Turns message codes posted by background threads and other components into UI work on the
 * activity. The work includes closing the cache-clean progress dialog, offering or installing an
 * update package, routing a keyword or ring id to the search scene, setting the header title,
 * refreshing banners and switching scenes. It holds only the activity reference and reads or
 * writes the activity's scene and view fields, so the fields a case uses must be set before its
 * code arrives. Category and homepage scenes are skipped when null, while the my-ringtone scene is
 * created on demand.
 */
package com.soldaren.ringtone.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.soldaren.videoringtone.R;

import java.io.File;

/**
 * handler, 处理UI消息
 */
class ActivityMessageHandler extends Handler {

	/**
	 * Every case reaches views and scenes through this reference.
	 */
	final RingToneDuoduoActivity activity;
	ActivityMessageHandler(RingToneDuoduoActivity a) {activity = a;}

	/**
	 * Runs on the handler's looper, so views may be touched here. Codes 1130, 1131 and 1132 come
	 * from CleanCacheThread, DelayedKeywordSearchThread and DelayedRingIdSearchThread. Unknown codes
	 * are ignored.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1130: // 清除缓存完成
				if (activity.progressDialog != null) {
					activity.progressDialog.cancel();
				}
				Toast.makeText(activity, R.string.clean_cache_suc, Toast.LENGTH_SHORT).show();
				break;
			case 1100: // 提示更新
				// msg.obj must be a String for this and the other String cases, or the cast throws
				// ClassCastException.
				String url = (String) msg.obj;
				activity.showUpdateDialog(url);
				break;
			case 1101: // 更新包下载完成，安装
				String filePath = (String) msg.obj;
				// The path becomes a file Uri passed with the APK MIME type, so the system opens
				// the package installer for it.
				Uri uri = Uri.fromFile(new File(filePath));
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				activity.startActivity(intent);
				break;
			case 1102: // 更新包下载失败
				Toast.makeText(activity, R.string.down_update_apk_error, Toast.LENGTH_SHORT).show();
				break;
			case 1131:
				String keyword = (String) msg.obj;
				// The keyword is loaded into the search scene first, and the click then switches
				// the screen to show its results.
				activity.searchScene.searchPushKeyword(keyword);
				activity.searchButton.performClick(); // 跳到搜索界面
				break;
			case 1132: {
				String ringId = (String) msg.obj;
				activity.searchScene.searchRingId(ringId);
				activity.searchButton.performClick(); // 跳到搜索界面
			}
			break;
			case CategoryPanel.SET_TITLE_MSG: {
				String headerText = (String) msg.obj;
				activity.headerText.setText(headerText);
			}
			break;
			case 1136:
				if (activity.categoryScene != null) {
					activity.categoryScene.refreshBanners();
				}
				break;
			case 1134:
				if (activity.myRingtoneScene == null) {
					// Built and initialised on the first request only; later 1134 messages reuse
					// the same scene.
					activity.myRingtoneScene = new MyRingtoneScene(activity);
					activity.myRingtoneScene.init();
				}
				activity.myRingtoneButton.performClick();
				// Called after the button click so the scene is visible before tab index 2 is
				// selected.
				activity.myRingtoneScene.switchTab(2);
				break;
			case 1137:
				String singerName = (String) msg.obj;
				activity.searchScene.searchPushKeyword(singerName);
				activity.searchButton.performClick();
				break;

			case RingToneDuoduoActivity.MSG_CAILING: {
				com.umeng.a.f.b(activity.getApplicationContext(), "LAUNCH_BY_CAILING");
				activity.homepageButton.performClick();
				if (activity.homepageScene != null) {
					activity.homepageScene.switchTab(2);
				}
			}
			break;

			default:
		}
	}
}
