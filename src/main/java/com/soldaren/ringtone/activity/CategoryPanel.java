/*
 * Drives the category tab's two views: an entrance panel with a rotating banner gallery and a
 * category grid, and a ring list that replaces the entrance when a list is opened. The constructor
 * wires the grid and gallery to inner adapters that read the shared categories and banners fields,
 * and refreshBanners fills banners once BannerAd has data. Opening a list sets currentList, calls
 * showRingList to attach the single ringListView to categoryHolder, and posts the title to
 * uiHandler. showCategories reverses this by detaching the view and clearing currentList.
 * setUiHandler and setActionButton must be called before either switch, since both use those
 * fields.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.ringtone.data.BannerAd;
import com.soldaren.ringtone.data.BannerAd.BannerItem;
import com.soldaren.ringtone.data.CategoryRepository;
import com.soldaren.ringtone.data.CategoryRepository.CategoryItem;
import com.soldaren.ringtone.data.RingListLoader;
import com.soldaren.ringtone.data.RingListLoader.SourceType;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.ImageLoader;
import com.soldaren.ringtone.util.PlayerManager;
import com.soldaren.ringtone.util.widget.DialogFactory;
import com.soldaren.ringtone.util.widget.MyGallery;
import com.soldaren.ringtone.util.widget.MyGridView;
import com.soldaren.videoringtone.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryPanel {

	static final String TAG = CategoryPanel.class.getSimpleName();

	/**
	 * Message code posted to uiHandler, with the new title String as obj.
	 */
	static final int SET_TITLE_MSG = 1135;

	/**
	 * RotateHandler handles this code by calling notifyDataSetChanged on the category adapter.
	 */
	static final int NOTIFY_CATEGORY_MSG = 1136;

	Activity activity;

	/**
	 * Receives title and search messages. It is null until setUiHandler is called, so that call
	 * must come before showCategories or any banner click that posts to it.
	 */
	Handler uiHandler;

	final static int ROTATE_MSG = 1;

	private MyGridView categoryGrid = null;

	private LinearLayout entrancePanel = null;
	private MyGallery bannerGallery;
	LinearLayout bannerHintPanel;
	private RelativeLayout bannerPanel;
	
	private RelativeLayout categoryHolder = null;

	/**
	 * Null while the entrance is shown and non-null while a ring list is open; getTitle and
	 * setActionButton branch on it.
	 */
	RingListLoader currentList = null;

	String currentTitle;

	/**
	 * A single instance is reused for every opened list; it is added to and removed from
	 * categoryHolder rather than recreated.
	 */
	private RingListView ringListView = null;
	
	private ImageButton actionButton;

	private CategoryAdapter categoryAdapter;

	/**
	 * CategoryAdapter reads this field on every call, so the grid follows whatever list it holds.
	 */
	ArrayList<CategoryItem> categories;
	private BannerAdapter bannerAdapter;
	/**
	 * Null until refreshBanners runs with ready data. Both the adapter and the click listener
	 * index it by position modulo its size.
	 */
	ArrayList<BannerItem> banners;

	RotateHandler rotateHandler;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates CategoryPanel.
	 */
	class RotateHandler extends Handler {

		private RotateHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == NOTIFY_CATEGORY_MSG) {
				categoryAdapter.notifyDataSetChanged();
			} else if (msg.what == ROTATE_MSG) {
				if (bannerGallery.isShown()) {
					bannerGallery.scrollToNext();
				}
				
				// Each ROTATE_MSG schedules the next one 3000 ms later, so rotation repeats every
				// 3 seconds until stopRotation clears it. While the gallery is hidden the loop
				// keeps running and only skips the scroll.
				rotateHandler.sendEmptyMessageDelayed(ROTATE_MSG, 3000);
			}

		}

	}

	public CategoryPanel(Activity activity) {

		this.activity = activity;
		categoryGrid = (MyGridView) this.activity.findViewById(
				R.id.categoryGridView);
		categoryAdapter = new CategoryAdapter();
		categoryGrid.setAdapter(categoryAdapter);
		
		rotateHandler = new RotateHandler();

		entrancePanel = (LinearLayout) this.activity
				.findViewById(R.id.list_entrance_panel);
		bannerPanel = (RelativeLayout) entrancePanel
				.findViewById(R.id.recommend_adv_panel);
		bannerGallery = (MyGallery) entrancePanel.findViewById(R.id.recommend_adv);
		// The banner panel starts hidden and is shown only by refreshBanners when at least one
		// banner exists.
		bannerPanel.setVisibility(View.GONE);

		bannerHintPanel = (LinearLayout) entrancePanel.findViewById(R.id.recommend_hint_panel);
		
		bannerAdapter = new BannerAdapter();
		bannerGallery.setAdapter(bannerAdapter);
		bannerGallery.setOnItemClickListener(new BannerClickListener());
		
		categoryHolder = (RelativeLayout) this.activity
				.findViewById(R.id.category_list_holder);

		// Created once here but not attached; showRingList adds it to categoryHolder when a list
		// is opened.
		ringListView = new RingListView(this.activity, true, false);
		categoryGrid.setOnItemClickListener(new ListItemClickListener(this));
		
		// Runs after setAdapter; until then getCount sees null categories and returns 0.
		loadCategories();
		refreshBanners();
	}

	public void refreshBanners() {
	    // When BannerAd has no data yet nothing changes, so the panel keeps its earlier
	    // visibility, which is hidden right after construction.
	    if (BannerAd.getInstance().isDataReady()) {
	        AppLogger.verbose(TAG, "banner ad data is ready");
	        banners = BannerAd.getInstance().getBanners();
	        if (banners.size() > 0) {
	            bannerPanel.setVisibility(View.VISIBLE);
	            bannerAdapter.notifyDataSetChanged();
	            if (banners.size() > 1) {
	                // Removing any pending ROTATE_MSG first keeps repeated refreshes from starting
	                // a second, parallel rotation loop. With a single banner no rotation is
	                // scheduled here.
	                rotateHandler.removeMessages(ROTATE_MSG);
	                rotateHandler.sendEmptyMessageDelayed(ROTATE_MSG, 3000);
	            }
	            
	            // BannerAd gives the height in dp; it is converted to pixels here.
	            bannerPanel.setLayoutParams(new LinearLayout.LayoutParams(
	                    LayoutParams.MATCH_PARENT, AppInfoUtils.dpToPx(BannerAd.getInstance().getAdHeight())));
	            
	            int bannerNum = banners.size();
	            // Clearing first rebuilds the indicator row with exactly one dot per banner (3
	            // banners give 3 dots), however often this runs.
	            bannerHintPanel.removeAllViews();
	            for (int i = 0; i < bannerNum; i++) {
	                ImageView hint = new ImageView(activity);
	                hint.setBackgroundResource(R.drawable.adv_hint_normal);
	                bannerHintPanel.addView(hint, new LinearLayout.LayoutParams(
	                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	            }
	            
	            // Resets the gallery to its first item and installs a selection listener that is
	            // given bannerNum for the dots.
	            bannerGallery.setSelection(0);
	            bannerGallery.setOnItemSelectedListener(new HintIndicatorSelectListener(this, bannerNum));
	        } else {
	            bannerPanel.setVisibility(View.GONE);
	        }
	        
	    } else {
	        AppLogger.verbose(TAG, "banner ad data is not ready");
	    }
	}
	
	public void setUiHandler(Handler handler) {
		this.uiHandler = handler;
	}
	
	private void loadCategories() {
		categories = CategoryRepository.getInstance().getCategories();
	}

	class BannerAdapter extends BaseAdapter {
		final CategoryPanel panel = CategoryPanel.this;
		private LayoutInflater inflater;

		public BannerAdapter() {
			inflater = (LayoutInflater) AppInfoUtils.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			if (banners == null || banners.size() == 0) {
				return 0;
			} else {
				// 返回极大值，使广告可以循环滚动
				return Integer.MAX_VALUE;
			}
		}

		@Override
		public Object getItem(int position) {
			if (banners == null || banners.size() == 0) {
				return null;
			} else {
				// Maps the virtual position onto a real banner: with 3 banners, position 7 gives 7
				// % 3 = 1, the second banner.
				return banners.get(position % banners.size());
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppLogger.verbose(TAG, "Gallery adapter getview, pos:" + position);

			// convertView is ignored, and a new item layout is inflated for every position.
			View bannerItem = inflater.inflate(R.layout.advertisement_item,
					null);
			ImageView pic = (ImageView) bannerItem
					.findViewById(R.id.advertisement_image);
			
			if (banners != null && banners.size() > 0
			        && banners.get(position % banners.size()) != null) {
			    // The banner's pic is passed with an ImageViewSetter wrapping this ImageView. A
			    // non-null return is shown right away; otherwise pic keeps the inflated layout's
			    // image.
			    Drawable icon = ImageLoader.loadDrawable(
						banners.get(position % banners.size()).pic,
						new ImageViewSetter(this, pic));
				if (icon != null) {
					AppLogger.verbose(TAG, "set image drawable 2");
					pic.setImageDrawable(icon);
				}
			}

			return bannerItem;
		}

	}

	class CategoryAdapter extends BaseAdapter {
		final CategoryPanel owner = CategoryPanel.this;
		private LayoutInflater inflater;

		public CategoryAdapter() {
			inflater = (LayoutInflater) AppInfoUtils.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return categories == null ? 0 : categories.size();
		}

		@Override
		public Object getItem(int position) {
			return categories == null ? null : categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Views are recycled; each branch below sets the cell's picture, blank until a remote
			// icon arrives.
			View view = convertView;

			if (view == null) {
				view = inflater.inflate(R.layout.listitem_category_item, null);
			}

			ImageView categoryPic = (ImageView) view
					.findViewById(R.id.category_item_pic);
			
			String categoryKey = categories.get(position).categoryKey;
			// Pictures are chosen in this order: a bundled drawable for a known key, then the
			// item's own icon Drawable, then a load from normalPicUrl. On a hit, getCategoryIcon
			// is evaluated twice.
			if (getCategoryIcon(categoryKey) != 0) {
				categoryPic.setImageResource(getCategoryIcon(categoryKey));    
			} else if (categories.get(position).icon != null) {
				AppLogger.verbose(TAG, "has pic, pos:" + position);
				categoryPic.setImageDrawable(categories.get(position).icon);
			} else {
				AppLogger.verbose(TAG, "no local pic, pos:" + position);
				categoryPic.setImageDrawable(null);
				// The callback is given the adapter position rather than the ImageView.
				Drawable icon = ImageLoader.loadDrawable(
						categories.get(position).normalPicUrl,
						new ImageDownloadCallback(this, position));
				if (icon != null) {
					AppLogger.verbose(TAG, "asyncImageLoader get catch, pos:" + position);
					categoryPic.setImageDrawable(icon);
				}
			}
			
			TextView categoryName = (TextView) view
					.findViewById(R.id.category_item_name);
			categoryName.setText(categories.get(position).name);

			return view;

		}

	}
	
	/**
	 * Maps keys "2" to "9" and "101" to "104" to bundled drawables. Any other key gives 0, which
	 * CategoryAdapter treats as having no bundled icon. The key must be non-null, since equals is
	 * called on it.
	 */
	private int getCategoryIcon(String categoryKey) {
		int picId = 0;
		if (categoryKey.equals("2")) {
			picId = R.drawable.cate_2_normal;
		} else if (categoryKey.equals("3")) {
			picId = R.drawable.cate_3_normal;
		} else if (categoryKey.equals("4")) {
			picId = R.drawable.cate_4_normal;
		} else if (categoryKey.equals("5")) {
			picId = R.drawable.cate_5_normal;
		} else if (categoryKey.equals("6")) {
			picId = R.drawable.cate_6_normal;
		} else if (categoryKey.equals("7")) {
			picId = R.drawable.cate_7_normal;
		} else if (categoryKey.equals("8")) {
			picId = R.drawable.cate_8_normal;
		} else if (categoryKey.equals("9")) {
			picId = R.drawable.cate_9_normal;
		} else if (categoryKey.equals("101")) {
			picId = R.drawable.cate_101_normal;
		} else if (categoryKey.equals("102")) {
			picId = R.drawable.cate_102_normal;
		} else if (categoryKey.equals("103")) {
			picId = R.drawable.cate_103_normal;
		} else if (categoryKey.equals("104")) {
			picId = R.drawable.cate_104_normal;
		}
		return picId;
	}
	
	/**
	 * Returns from an open list to the entrance. It stops playback, detaches and empties the ring
	 * list, hides the action button, clears currentList and posts the category header as the
	 * title.
	 */
	public void showCategories() {
		PlayerService player = PlayerManager.getInstance().getPlayerService();
		if (player != null) {
			player.stop();
		}
		// Must run before the next showRingList. addView throws IllegalStateException if
		// ringListView still has a parent.
		categoryHolder.removeView(ringListView);
		ringListView.setRingList(null);
		showEntrance();
		currentList = null;
		String title = AppInfoUtils.getContext().getResources()
				.getString(R.string.category_header);
		uiHandler.sendMessage(uiHandler.obtainMessage(SET_TITLE_MSG, title));
	}
	
	/**
	 * Wires the button to ShowCategoriesClickListener and shows it only while a list is open.
	 * showEntrance and showRingList both use actionButton, so this must be called before either.
	 */
	public void setActionButton(ImageButton button) {
		actionButton = button;
		actionButton.setOnClickListener(new ShowCategoriesClickListener(this));
		actionButton.setVisibility(currentList == null ? View.INVISIBLE
				: View.VISIBLE);
	}

	/**
	 * Shows the entrance and hides the list holder and action button; detaching ringListView is
	 * left to the caller.
	 */
	private void showEntrance() {
		actionButton.setVisibility(View.INVISIBLE);
		entrancePanel.setVisibility(View.VISIBLE);
		categoryHolder.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Needs currentList set first, and ringListView must be detached.
	 */
	final void showRingList() {
		ringListView.setRingList(currentList);
		categoryHolder.addView(ringListView, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		entrancePanel.setVisibility(View.INVISIBLE);

		actionButton.setVisibility(View.VISIBLE);
		categoryHolder.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the category header string whenever no list is open, and currentTitle otherwise.
	 */
	public String getTitle() {
		return currentList == null ? AppInfoUtils.getContext().getResources().getString(R.string.category_header) : currentTitle;
	}

	/**
	 * Passing null drops every pending message on rotateHandler, both ROTATE_MSG and
	 * NOTIFY_CATEGORY_MSG. A later refreshBanners with more than one banner starts rotation again.
	 */
	public void stopRotation() {
		if (rotateHandler != null) {
			rotateHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Dispatches a banner click on the banner's method string: "down", "web", "search" or "list".
	 * Any other value only records the click.
	 */
	class BannerClickListener implements AdapterView.OnItemClickListener {
		final CategoryPanel owner = CategoryPanel.this;

		private BannerClickListener() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The gallery position is virtual, so each lookup reduces it modulo banners.size(),
			// the same way BannerAdapter does.
			String method = banners.get(position % banners.size()).method;
			String title = banners.get(position % banners.size()).title;

			// 统计广告点击
			HashMap<String, String> map = new HashMap<String, String>();
			// The click is recorded under CLICK_BANNER_AD, with type set to the method and title
			// joined by " - ".
			map.put("type", method + " - " + title);
			com.umeng.a.f.a(AppInfoUtils.getContext(), "CLICK_BANNER_AD", map);
			
			if (method.equals("down")) {
				// For "down", a confirmation dialog showing the banner's tips opens only when its
				// url is non-empty. The OK listener receives the virtual position.
				if (!TextUtils.isEmpty(banners.get(position % banners.size()).url)) {
					new DialogFactory.AlertDialogBuilder(activity)
							.setTitle(R.string.hint)
							.setMessage(banners.get(position % banners.size()).tips)
							.setPositiveButton(R.string.ok,
									new ApkDownloadDialogListener(this,
											position))
							.setNegativeButton(R.string.cancel, new ApkDownCancelListener(this))
							.create().show();
				}
			} else if (method.equals("web")) {
				// For "web", WebViewActivity gets the url, and the banner title under the
				// "apkname" extra.
				Intent intent = new Intent(activity,
						WebViewActivity.class);
				intent.putExtra("url", banners.get(position % banners.size()).url);
				intent.putExtra("apkname", banners.get(position % banners.size()).title);
				activity.startActivity(intent);
			} else if (method.equals("search")) {
				// For "search", the keyword goes to uiHandler as the obj of message 1137.
				uiHandler.sendMessage(uiHandler.obtainMessage(1137, 
				        banners.get(position % banners.size()).keyword));
			} else if (method.equals("list")) {
			    // currentList is set before showRingList, which hands it to ringListView.
			    // currentTitle is kept so getTitle returns it while the list is open.
			    currentList = new RingListLoader(SourceType.list, banners.get(position % banners.size()).listId, false, "");
                showRingList();
                currentTitle = banners.get(position % banners.size()).title;
                uiHandler.sendMessage(uiHandler
                        .obtainMessage(SET_TITLE_MSG,
                                banners.get(position % banners.size()).title));
                // Playback is stopped only after the new list and title are in place, as
                // showCategories does when leaving a list.
                PlayerService player = PlayerManager.getInstance().getPlayerService();
                if (player != null) {
                    player.stop();
                }
			}

		}
	}
}
