/*
 * User center screen for signing in with social accounts and signing out. onCreate wires each
 * button to its listener and, when a user_uid is stored, shows the signed-in panel with the cached
 * avatar. Sign-in progress then arrives as codes in authHandler, which updates the progress
 * dialog, the panels and the avatar. After a successful sign-in, ExitHandler schedules the close.
 * onActivityResult passes results on through ShareManager's share service.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.ringtone.util.AppDirManager;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.ringtone.util.ShareManager;
import com.soldaren.videoringtone.R;

import java.util.Timer;

/**
 * 用户中心：QQ、新浪微博、人人网登录，退出登录。登录成功后以结果777关闭。
 */
public class UserCenterActivity extends Activity {
	View loginPanel;
	View logoutPanel;
	TextView userNameText;
	ProgressDialog progressDialog = null;
	private ImageView avatarImage;
	private ExitHandler exitHandler = new ExitHandler();

	/**
	 * Takes ShareManager's sign-in codes.
	 */
	Handler authHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ShareManager.AUTH_SUCCESS_CODE:
				runOnUiThread(new ProgressShowTask(UserCenterActivity.this, "正在获取用户信息..."));
				break;
			case ShareManager.AUTH_FAILED_CODE:
			case ShareManager.AUTH_CANCEL_CODE:
				runOnUiThread(new ProgressDismissTask(UserCenterActivity.this));
				break;
			case ShareManager.LOGIN_SUCCESS_CODE:
				runOnUiThread(new ProgressDismissTask(UserCenterActivity.this));
				// showUser reads the name from preferences, so it shows whatever was stored before
				// this code arrived.
				showUser();
				exitHandler.sendEmptyMessage(0);
				break;
			case ShareManager.AVATAR_LOADED_CODE:
				if (msg.obj != null) {
					// A null drawable keeps the avatar currently shown.
					avatarImage.setImageDrawable((Drawable) msg.obj);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		loginPanel = findViewById(R.id.user_center_login_panel);
		logoutPanel = findViewById(R.id.user_center_logout_panel);
		userNameText = (TextView) findViewById(R.id.user_center_name);
		avatarImage = (ImageView) findViewById(R.id.user_center_avatar);
		findViewById(R.id.user_center_qq).setOnClickListener(new ActivityQqLoginListener(this));
		findViewById(R.id.user_center_sina).setOnClickListener(new SinaLoginClickListener(this));
		findViewById(R.id.user_center_renren).setOnClickListener(new ActivityRenrenLoginListener(this));
		findViewById(R.id.user_center_logout).setOnClickListener(new ActivityLogoutListener(this));
		findViewById(R.id.user_center_close).setOnClickListener(new UserCenterCloseListener(this));

		String uid = PrefsHelper.getString(this, "user_uid");
		if (!TextUtils.isEmpty(uid)) {
			showUser();
			// The avatar file is the cache directory path followed by the uid and .png.
			// createFromPath gives null when that file is missing or unreadable, and then the
			// layout's image stays.
			Drawable avatar = Drawable.createFromPath(AppDirManager.getDirPath(AppDirManager.DirType.CACHE) + uid + ".png");
			if (avatar != null) {
				avatarImage.setImageDrawable(avatar);
			}
		}
	}

	/**
	 * The signed-in state: the user's name and the sign-out panel.
	 */
	private void showUser() {
		userNameText.setText(PrefsHelper.getString(this, "user_name"));
		// INVISIBLE rather than GONE keeps the login panel's space in the layout.
		loginPanel.setVisibility(View.INVISIBLE);
		logoutPanel.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		com.umeng.socialize.controller.r ssoHandler = ShareManager.getInstance().getShareService().a().a(requestCode);
		// The result is passed on only when the object obtained for this request code is not null.
		if (ssoHandler != null) {
			ssoHandler.a(requestCode, resultCode, data);
		}
	}

	/**
	 * Closes the user center a second after a sign-in, so the name shows first.
	 */
	class ExitHandler extends Handler {
		final UserCenterActivity activity = UserCenterActivity.this;

		@Override
		public void handleMessage(Message msg) {
			// Each message starts a new one-shot Timer with a 1000 ms delay.
			new Timer().schedule(new ExitTimerTask(this), 1000);
		}
	}
}
