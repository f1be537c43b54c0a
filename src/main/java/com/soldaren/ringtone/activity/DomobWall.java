/*
 * A layout that inflates the wall page, adds a view of type g filling its content area, and tracks
 * loading in loadState. init must run before refresh, since refresh calls the g view that init
 * creates. refresh moves the state from idle or error to loading and passes a DomobDataListener to
 * requestData. While the state is loading or ready, refresh returns at once.
 */
package com.soldaren.ringtone.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.soldaren.videoringtone.R;

import cn.domob.ui.c.g;

/**
 * 广告墙的“精品应用”页：多盟应用墙。数据就绪后点击入口打开应用墙；每次切换到该页时重新请求未就绪的数据。
 */
public class DomobWall extends RelativeLayout {
	static final String TAG = DomobWall.class.getSimpleName();

	enum LoadState {
		idle, loading, ready, error
	}

	/**
	 * Starts idle; refresh treats loading and ready as busy and any other state as a reason to
	 * request again.
	 */
	LoadState loadState = LoadState.idle;
	Context context;
	View errorView, contentView, progressBar;
	g domobAdView;

	public DomobWall(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * @param showProgress 是否显示进度条
	 * @param entryView 打开应用墙的入口，为null时使用页面自带的入口
	 * @param backgroundColor 背景颜色，0为透明
	 */
	public void init(boolean showProgress, View entryView, int backgroundColor) {
		LayoutInflater.from(context).inflate(R.layout.domob_wall, this);
		setBackgroundColor(backgroundColor);
		errorView = findViewById(R.id.domob_wall_error);
		contentView = findViewById(R.id.domob_wall_content);
		progressBar = findViewById(R.id.domob_wall_progress);
		// Without a progress bar the field is null, so any code that touches progressBar must
		// check it first.
		if (!showProgress) {
			removeView(progressBar);
			progressBar = null;
		}
		domobAdView = new g(context);
		((ViewGroup) contentView).addView(domobAdView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		(entryView == null ? findViewById(R.id.domob_wall_entry) : entryView)
				.setOnClickListener(new DomobWallClickListener(this));
	}

	/**
	 * 请求应用墙数据，已在加载或已就绪时不再请求
	 */
	public void refresh() {
		if (loadState == LoadState.loading || loadState == LoadState.ready) {
			return;
		}
		// Set before requestData, so a second refresh during the request returns early.
		loadState = LoadState.loading;
		domobAdView.requestData(new DomobDataListener(this));
	}
}
