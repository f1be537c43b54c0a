/*
 * Shows the about screen. The version line joins the app name and AppInfoUtils' version name with
 * a space, and the back control gets a FinishOnClickListener bound to this activity.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.videoringtone.R;

/**
 * 关于页面：应用名称、版本号和功能介绍
 */
public class AboutActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " "
				+ AppInfoUtils.getAppVersionName());
		findViewById(R.id.about_back).setOnClickListener(new FinishOnClickListener(this));
	}
}
