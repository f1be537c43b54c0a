/*
 * Drives the search screen of an Activity, switching between a hint panel with a grid of hot
 * keywords and a result panel holding a RingListView. The constructor looks up the views, wires
 * the search button to SearchClickListener and the grid to HotKeywordClickListener, and starts a
 * HotKeyManager refresh whose status callbacks redraw the grid. Outside callers search through
 * searchPushKeyword and searchRingId, which fill the input, set a source flag and click the
 * button. resetSearch, reached from the back button, returns to the hint panel.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.ringtone.data.DataListener;
import com.soldaren.ringtone.data.HotKeyManager;
import com.soldaren.ringtone.data.RingListLoader;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.PlayerManager;
import com.soldaren.videoringtone.R;

public class SearchPanel implements DataListener<HotKeyManager> {
	static final String TAG = SearchPanel.class.getSimpleName();
	Activity activity;
	// search
	Button searchButton = null;
	/**
	 * Gets its listener in the constructor before refresh is called, so reported status changes
	 * reach onStatusChanged.
	 */
	HotKeyManager keywordList = new HotKeyManager(null);// 热词列表
	/**
	 * Source flags read and cleared by SearchClickListener; each is set just before a programmatic
	 * button click.
	 */
	boolean fromHotWord = false;
	boolean fromRingId = false;
	boolean fromPush = false;
	RelativeLayout searchListPanel;// 搜索结果面板
	RingListView searchResultView;// ringlistview
	/**
	 * Null until the first search and again after resetSearch; setBackButton uses this to pick the
	 * back button's initial visibility.
	 */
	RingListLoader searchRequest;// 搜索请求
	private View.OnClickListener searchClickListener = new SearchClickListener(this);

	// search hint
	private RelativeLayout hintPanel; // 提示面板
	private GridView hotKeywordGrid;// 热词表格
	private HotKeywordAdapter hotKeywordAdapter;// 热词适配器
	private ImageButton backButton;

	/**
	 * Does nothing when the input view or search button is missing; the click runs the search
	 * synchronously with the push flag set.
	 */
	public void searchPushKeyword(String keyword) {
		EditText input = (EditText) activity.findViewById(R.id.search_input);
		if (input != null) {
			input.setText(keyword);
			if (searchButton != null) {
				this.fromPush = true;
				searchButton.performClick();
			}
		}
	}

	/**
	 * Like searchPushKeyword, but the flag makes SearchClickListener prefix the text with &rid= so
	 * it is searched as a ring id.
	 */
	public void searchRingId(String ringId) {
		EditText input = (EditText) activity.findViewById(R.id.search_input);
		if (input != null) {
			input.setText(ringId);
			if (searchButton != null) {
				this.fromRingId = true;
				searchButton.performClick();
			}
		}
	}
	public void setBackButton(ImageButton button) {
		backButton = button;
		backButton.setOnClickListener(new SearchResetListener(this));
		// 还没有搜索请求时隐藏
		backButton.setVisibility(searchRequest == null ? View.INVISIBLE : View.VISIBLE);
	}
	
	/**
	 * Order matters: playback stops and the result view is detached before the request is dropped
	 * and the hint panel returns. setBackButton must have been called first.
	 */
	public void resetSearch() {
		PlayerService player = PlayerManager.getInstance().getPlayerService();
		if (player != null) {
			player.stopPlay();
		}
		searchListPanel.removeView(searchResultView);
		searchRequest = null;
		showHintPanel();
	}

	/**
	 * Both show methods change backButton's visibility, so setBackButton must have been called
	 * before either runs.
	 */
	public void showHintPanel() {
		hintPanel.setVisibility(View.VISIBLE);
		searchListPanel.setVisibility(View.GONE);
		backButton.setVisibility(View.INVISIBLE);
	}

	public void showListPanel() {
		hintPanel.setVisibility(View.GONE);
		searchListPanel.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
	}

	public SearchPanel(Activity activity) {
		this.activity = activity;
		searchButton = (Button) this.activity.findViewById(R.id.search_button);
		// The search button may be missing from the layout; programmatic searches then do nothing
		// because they need it to click.
		if (searchButton != null) {
			searchButton.setOnClickListener(searchClickListener);
		}
		
		searchListPanel = (RelativeLayout) this.activity.findViewById(R.id.search_list_panel);
		searchResultView = new RingListView(this.activity, false, false);

		hintPanel = (RelativeLayout) this.activity.findViewById(R.id.search_hint_panel);
		hotKeywordGrid = (GridView) this.activity.findViewById(R.id.hotKeywordGrid);
		hotKeywordAdapter = new HotKeywordAdapter(this.activity);
		hotKeywordGrid.setAdapter(hotKeywordAdapter);
		hotKeywordGrid.setOnItemClickListener(new HotKeywordClickListener(this));

		keywordList.setListener(this);
		keywordList.refresh();
	}

	@Override
	public void onStatusChanged(HotKeyManager kl, int status) {
		// Redraws only while the grid is visible; the adapter keeps no copy and reads keywordList
		// directly.
		if (hotKeywordGrid.getVisibility() == View.VISIBLE) {
			hotKeywordAdapter.notifyDataSetChanged();
		}
	}

	class HotKeywordAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Activity activity;

		public HotKeywordAdapter(Activity activity) {
			this.activity = activity;
			inflater = LayoutInflater.from(this.activity);
		}

		@Override
		public int getCount() {
			return keywordList.getCount();
		}

		@Override
		public Object getItem(int position) {
			return keywordList.getKeyword(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are not used, so every item reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the grid offers one; the rank label is position plus one,
			// so the first keyword shows 1.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.hot_keyword_item, null, false);
			}
			TextView number = (TextView) convertView.findViewById(R.id.hot_keyword_ranklist_item_sn);
			number.setText(String.valueOf(position + 1));

			TextView tvTitle = (TextView) convertView.findViewById(R.id.hot_keyword_ranklist_item);
			tvTitle.setText(keywordList.getKeyword(position).text);

			return convertView;
		}
	}
}
