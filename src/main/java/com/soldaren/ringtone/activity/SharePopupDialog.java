/*
 * Share sheet listing share targets in a grid with a cancel button. One cached instance is created
 * on the first static show call and reused, with new share data set on every call. When no ring
 * URL is supplied, a background ShareInfoTask looks one up and writes it into the instance. Grid
 * items are built in onCreate and bound through a SimpleAdapter from PIC and TEXT map keys, and
 * taps go to ShareItemClickListener.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.soldaren.videoringtone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class SharePopupDialog extends Dialog {
	private static final String TAG = "SharePopupWindow";
	/**
	 * Bound to the context and theme of the show call that created it; dismissShare drops it so
	 * the next show builds a new one.
	 */
	private static SharePopupDialog sharedInstance = null;
	private Button cancelButton;
	private GridView shareGrid;
	private ArrayList<Map<String, Object>> shareItems = new ArrayList<Map<String, Object>>();
	Context context;
	// 下面是和share相关的内容
	String shareUrl;
	/**
	 * May be written by the ShareInfoTask thread after show returns.
	 */
	String ringUrl;
	String shareTitle;
	String shareText;

	public SharePopupDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView(true);
	}

	/**
	 * Argument order differs from setShareData: text and ringUrl are passed swapped relative to
	 * this signature.
	 */
	public static void show(Context context, String title, String shareUrl,
			String ringUrl, String text) {
		if (sharedInstance == null) {
			// Later calls keep the first call's context and theme.
			sharedInstance = new SharePopupDialog(context, R.style.DuoDuoDialog);
		}
		sharedInstance.setShareData(title, shareUrl, text, ringUrl);

		Window cfgWindow = sharedInstance.getWindow();
		try {
			WindowManager.LayoutParams wl = cfgWindow.getAttributes();
			int[] size = getScreenSize(context);
			wl.x = 0;
			// Offsets the window vertically by the full screen height that getScreenSize measured.
			wl.y = size[1];
			sharedInstance.setCanceledOnTouchOutside(true);
			sharedInstance.show();
			// The width is applied after show, to the same attributes object fetched before it.
			// This cast needs the context to be an Activity, and any failure in this block is only
			// printed.
			wl.width = ((Activity) context).getWindowManager()
					.getDefaultDisplay().getWidth();
			sharedInstance.getWindow().setAttributes(wl);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only forgets the cached instance; it does not dismiss a dialog that is showing.
	 */
	public static void dismissShare() {
		if (sharedInstance != null) {
			sharedInstance = null;
		}
	}

	private void setShareData(String shareTitle, String shareUrl,
			String shareText, String ringUrl) {
		this.shareTitle = shareTitle;
		this.shareUrl = shareUrl;
		this.shareText = shareText;
		this.ringUrl = ringUrl;

		// Only a null or empty ring URL starts the lookup, and that thread fills ringUrl later.
		if (TextUtils.isEmpty(this.ringUrl)) {
			new Thread(new ShareInfoTask(this, shareUrl)).start();
		}
	}

	/*
	 * 获取屏幕宽度和高度
	 */
	private static int[] getScreenSize(Context context) {
		// Returns the default display's width then height, in pixels.
		int[] size = new int[2];
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);

		size[0] = dm.widthPixels;
		size[1] = dm.heightPixels;

		return size;

	}

	/*
	 * 构建分享选项
	 *
	 * @return 分享选项列表
	 */
	private ArrayList<Map<String, Object>> buildShareItems() {
		// 微信
		Map<String, Object> item0 = new HashMap<String, Object>();
		item0.put("PIC", R.drawable.share_weixin_bkg);// 图片
		item0.put("TEXT", "微信");// 文字
		shareItems.add(item0);

		// 微信朋友圈
		Map<String, Object> item1 = new HashMap<String, Object>();
		item1.put("PIC", R.drawable.share_weixin_sns_bkg);// 图片
		item1.put("TEXT", "朋友圈");// 文字
		shareItems.add(item1);

		// QQ好友
		Map<String, Object> item2 = new HashMap<String, Object>();
		item2.put("PIC", R.drawable.share_qq_bkg);// 图片
		item2.put("TEXT", "QQ");// 文字
		shareItems.add(item2);

		// QQ空间
		Map<String, Object> item3 = new HashMap<String, Object>();
		item3.put("PIC", R.drawable.share_qqzone_bkg);// 图片
		item3.put("TEXT", "QQ空间");// 文字
		shareItems.add(item3);

		// 新浪微博
		Map<String, Object> item4 = new HashMap<String, Object>();
		item4.put("PIC", R.drawable.share_weibo_bkg);// 图片
		item4.put("TEXT", "新浪微博");// 文字
		shareItems.add(item4);

		// 腾讯微博
		Map<String, Object> item5 = new HashMap<String, Object>();
		item5.put("PIC", R.drawable.share_qq_weibo_bkg);// 图片
		item5.put("TEXT", "腾讯微博");// 文字
		shareItems.add(item5);

		// 人人
		Map<String, Object> item6 = new HashMap<String, Object>();
		item6.put("PIC", R.drawable.share_renren_bkg);// 图片
		item6.put("TEXT", "人人网");// 文字
		shareItems.add(item6);

		// SMS
		Map<String, Object> item7 = new HashMap<String, Object>();
		item7.put("PIC", R.drawable.share_sms_bkg);// 图片
		item7.put("TEXT", "短信");// 文字
		shareItems.add(item7);
		// Appends to the shareItems field rather than to a new list and returns that field; grid
		// positions follow this insertion order across the eight entries.
		return shareItems;
	}

	private void initView(boolean blShowCalendar) {

		setContentView(R.layout.share_popup_window);

		shareGrid = (GridView) findViewById(R.id.share_grid_view);
		// SimpleAdapter binds the Integer under PIC as an image resource on share_logos, and the
		// String under TEXT as text on share_item_text.
		shareGrid.setAdapter(new ShareGridAdapter(context, buildShareItems(), R.layout.share_item, new String[] { "PIC", "TEXT" }, new int[] { R.id.share_logos,
				R.id.share_item_text }));

		cancelButton = (Button) findViewById(R.id.share_cancel);
		cancelButton.setOnClickListener(new SharePopupCancelListener(this));

		shareGrid.setOnItemClickListener(new ShareItemClickListener(this));
	}

	private class ShareGridAdapter extends SimpleAdapter {

		public ShareGridAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);

		}

	}

}
