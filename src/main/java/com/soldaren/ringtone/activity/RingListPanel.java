/*
 * Shows a ring list as one of three stacked overlays (list content, loading or failed) and starts
 * playback when a row is clicked. setRingList binds a SystemRingList, registers the panel as its
 * listener and starts a refresh when the list is empty; onStatusChanged then switches the overlay
 * and redraws the rows. The selection lives in selectedPosition and showSetButton. The adapter
 * reads these when binding rows, and the separate click listeners read them through adapter.panel
 * to act on the selected ring. The callbacks onSetPlay, onCancelPlay and onPlayStatusChange update
 * this state and rebind the visible rows.
 */
package com.soldaren.ringtone.activity;

import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.data.RingDataSource;
import com.soldaren.ringtone.data.RingListListener;
import com.soldaren.ringtone.data.SystemRingList;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.PlayerManager;
import com.soldaren.videoringtone.R;

/**
 * 展示铃声列表的一个VIEW
 * 包含加载中、加载失败、listview
 *
 */
public class RingListPanel extends ViewGroup implements AdapterView.OnItemClickListener, RingListListener{
	private static final String logTag = RingListPanel.class.getSimpleName();
	public enum ListState {
		LIST_CONTENT,   // 正常显示列表内容
		LIST_LOADING,  // 处于加载状态
		LIST_FAILED    // 加载失败状态
	}
	private ListView listView;
	private RingListAdapter adapter;
	private RelativeLayout failedView;
	private RelativeLayout loadingView;
	RelativeLayout contentView;
	Context context;
	/**
	 * Index of the selected row, or -1 for none; the failed and set listeners replay or set the
	 * ring at this index instead of reading the row whose button was clicked.
	 */
	int selectedPosition = -1;
	/**
	 * The selected row shows the set button and its status control only while this is true;
	 * onSetPlay sets it, and setRingList and onCancelPlay clear it.
	 */
	boolean showSetButton = false;
	/**
	 * Starts as LIST_FAILED; status 0 reveals content only when this is LIST_LOADING, so the
	 * loading state has to be set before a refresh finishes.
	 */
	ListState listState = ListState.LIST_FAILED;
	SystemRingList ringDataList;
	
	public RingListPanel(Context context) {
		super(context);
		
		this.context = context;
		adapter = new RingListAdapter(context);
		initViews();
	}
	
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		try {
			contentView = (RelativeLayout)inflater.inflate(R.layout.list_content, null);
			failedView = (RelativeLayout)inflater.inflate(R.layout.list_failed, null);
			loadingView = (RelativeLayout)inflater.inflate(R.layout.list_loading, null);
		} catch (InflateException e) {
			e.printStackTrace();
		}
		// The three overlays stay as children; showListState only toggles their visibility.
		addView(contentView);
		addView(failedView);
		addView(loadingView);
		
		listView = (ListView) contentView.findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// Tapping the failed overlay retries: RingListRetryClickListener shows the loading overlay
		// and refreshes the bound list.
		failedView.setOnClickListener(new RingListRetryClickListener(this));
	}
	
	/**
	 * 设置铃声列表
	 * @param ringList 铃声列表数据
	 */
	public void setRingList(SystemRingList ringList) {
		// 创建ListView适配器供列表显示
		if (ringList == this.ringDataList) {
			return;
		}
		this.ringDataList = ringList;
		// A new list turns set mode off; selectedPosition is reset only in the non-null branch
		// below.
		showSetButton = false;
		
		if (ringDataList != null) {
			
			// 接收铃声列表状态改变消息
			ringDataList.setListener(this);
			adapter.setDataList(ringDataList);
			selectedPosition = -1;
			
			// 检查铃声列表是否为空，判断显示列表、加载、或者失败
			if (ringDataList.size() == 0) {
				// An empty list shows the loading overlay and starts a refresh unless one is
				// already running, so the list's status callback later reveals the content or the
				// failed overlay.
				AppLogger.verbose(logTag, "setRingList: show loading panel");
				showListState(ListState.LIST_LOADING);
				// 检查列表是否正在刷新，若不是正在刷新，则开始刷新
				if (!ringDataList.isLoading()) {
					ringDataList.refresh();
				}
			} else {
				AppLogger.verbose(logTag, "setRingList: Show list content");
				showListState(ListState.LIST_CONTENT);
			}
		} else {
			// 取消adapter设置
			adapter.setDataList(null);
			// With no list the adapter reports zero rows; setDataList already notifies on a
			// change, and this call also redraws when the adapter already held null. The overlay
			// state is left as it was.
			adapter.notifyDataSetChanged();
		}	
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every child is measured with the panel's own specs, so each overlay can fill the whole
		// panel; the super call sets the panel's own measured size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			final View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		
		for (int i = 0; i < count; ++i) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// GONE overlays are skipped; each of the others is laid out at the top-left corner
				// with its measured size, so they stack on top of one another.
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
	}
	
	/**
	 * 更改列表UI显示状态
	 * @param state 要显示的列表状态
	 */
	public void showListState(ListState state) {
		
		// All overlays are hidden first, so that for the failed and loading states exactly one of
		// them ends up visible.
		contentView.setVisibility(View.GONE);
		failedView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		
		switch (state) {
		case LIST_CONTENT:
			// Content becomes visible only when the posted ListShowRunnable runs, so for a moment
			// all three overlays are hidden while listState already reads LIST_CONTENT.
			listView.post(new ListShowRunnable(this));
			break;
		case LIST_FAILED:
			failedView.setVisibility(View.VISIBLE);
			break;
		case LIST_LOADING:
			loadingView.setVisibility(View.VISIBLE);
			break;
		}
		
		listState = state;
		invalidate();
	}
	
	/**
	 * DataListener的接口，用于处理RingData状态改变的消息。
	 */
	@Override
	public void onStatusChanged(RingDataSource rds, int status) {
		AppLogger.verbose(logTag, "onDataUpdate in");
		// Status 0 reveals content when loading and redraws the rows, 1 shows the failed overlay,
		// and 2 only redraws the rows; any other value does nothing.
		switch (status) {
		case 0:{
			// 显示列表内容
			if (listState == ListState.LIST_LOADING) {
				AppLogger.verbose(logTag, "show content now!");
				showListState(ListState.LIST_CONTENT);
			}
			
			adapter.notifyDataSetChanged();
			break;
		}
			
		case 1:{
			AppLogger.verbose(logTag, "show failed now.");
			showListState(ListState.LIST_FAILED);
			break;
		}
		case 2:{
			AppLogger.verbose(logTag, "more data ready. notify the adapter to update.");
			AppLogger.verbose(logTag, "FooterState: set failed onDataUpdate.");
			adapter.notifyDataSetChanged();
			break;
		}
		}
	}
	
	
	/**
	 * 列表适配器，实现BaseAdapter接口，以列表方式来显示铃声列表
	 *
	 */
	class RingListAdapter extends BaseAdapter {
		// 外部面板的引用，供各点击监听器使用
		final RingListPanel panel = RingListPanel.this;
		/**
		 * RingListPlayFailedListener replays from this list; it changes only through setDataList.
		 */
		SystemRingList dataList;
		private LayoutInflater inflater;
		public void setDataList(SystemRingList ringList) {
			if (dataList != ringList) {
				dataList = ringList;
				notifyDataSetChanged();
			}
		}
		/**
		 *个性铃声适配器的构造函数
		 */
		private RingListAdapter (Context context) {

			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			
			// Out-of-range positions, such as -1 for no selection, return null instead of calling
			// getRing.
			return (dataList == null || position < 0 || position >= dataList.size()) ? null : dataList.getRing(position);
		}

		@Override
		public long getItemId(int position) {
			
			// Ids are just positions, so they change whenever the list changes.
			return position;
		}
		
		/**
		 * One listener instance serves every row; the play and pause listeners act on the player's
		 * current song, so they need no row position.
		 */
		private View.OnClickListener playClickListener = new ItemPlayClickListener(this);
		
		private View.OnClickListener pauseClickListener = new ItemPauseClickListener(this);
		
		private View.OnClickListener failedClickListener = new RingListPlayFailedListener(this);
		
		private void bindItemView(View convertView, int position) {
			// 设置界面控件
			
			RingData ringData = dataList.getRing(position);
			
			TextView durationTv = (TextView)convertView.findViewById(R.id.item_duration);
			TextView titleTv = (TextView)convertView.findViewById(R.id.item_song_name);
			
			titleTv.setText(ringData.name);
					
			// duration is split as seconds into minutes and seconds, for example 125 gives 02:05;
			// past 99 minutes the field grows wider, for example 6000 gives 100:00.
			durationTv.setText(String.format("%02d:%02d", ringData.duration/60, ringData.duration%60));
			// A zero duration hides the text but keeps its space, because it uses INVISIBLE and
			// not GONE.
			if (ringData.duration == 0) {
				durationTv.setVisibility(View.INVISIBLE);
			} else {
				durationTv.setVisibility(View.VISIBLE);
			}
			
		}

		private View.OnClickListener setClickListener = new RingListSetRingClickListener(this);
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (dataList == null) {
				return null;
			}
			
			// A position past the list size returns the recycled view unbound, which may be null.
			if (position >= dataList.size()) {
				return convertView;
			}
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.system_ring_item, null, false);
			} else {
				// A recycled view tagged getMore or gotoHomepage (in any letter case) is not
				// reused; a fresh ring_item layout is inflated in its place.
				String tag = (String)convertView.getTag();
				if (tag != null) {
					if (tag.equalsIgnoreCase("getMore") || tag.equalsIgnoreCase("gotoHomepage")) {
						convertView = inflater.inflate(R.layout.ring_item, null, false);
					}
				}
			}

			// Binding dereferences dataList.getRing(position), so every in-range position must
			// hold a ring.
			bindItemView(convertView, position);
			
	    	//从convertView中获得报表项中含有的部件
			ProgressBar downloadProgress = (ProgressBar)convertView.findViewById(R.id.ringitem_download_progress);
			TextView serialNumTv = (TextView)convertView.findViewById(R.id.ringitem_serial_number);
			ImageButton playBtn = (ImageButton)convertView.findViewById(R.id.ringitem_play);
			playBtn.setOnClickListener(playClickListener);
			ImageButton pauseBtn = (ImageButton)convertView.findViewById(R.id.ringitem_pause);
			pauseBtn.setOnClickListener(pauseClickListener);
			ImageButton failedBtn = (ImageButton)convertView.findViewById(R.id.ringitem_failed);
			failedBtn.setOnClickListener(failedClickListener);
			
			PlayerService player = PlayerManager.getInstance().getPlayerService();
			
			// Only the selected row in set mode hides its serial number and shows the set button
			// plus one status control. Every other row resets all of these, which matters because
			// rows are recycled.
			if (position == selectedPosition && showSetButton) {				
				Button setBtn = (Button)convertView.findViewById(R.id.ring_item_set);
				setBtn.setVisibility(View.VISIBLE);
				setBtn.setOnClickListener(setClickListener);
				serialNumTv.setVisibility(View.INVISIBLE);
				playBtn.setVisibility(View.INVISIBLE);
				pauseBtn.setVisibility(View.INVISIBLE);
				failedBtn.setVisibility(View.INVISIBLE);
				// 根据播放器状态显示对应按钮
				switch (player == null ? -1 : player.getStatus()) {
				case 0:
					downloadProgress.setVisibility(View.VISIBLE);
					break;
				case 1:
					pauseBtn.setVisibility(View.VISIBLE);
					break;
				case 2:
				case 3:
				case 4:
					playBtn.setVisibility(View.VISIBLE);
					break;
				case 5:
					failedBtn.setVisibility(View.VISIBLE);
					break;
				}
				
			} else {
				Button setBtn = (Button)convertView.findViewById(R.id.ring_item_set);
				setBtn.setVisibility(View.GONE);
				// Serial numbers are 1-based, so position 0 shows 1.
				serialNumTv.setText(Integer.toString(position+1));
				serialNumTv.setVisibility(View.VISIBLE);
			
				downloadProgress.setVisibility(View.INVISIBLE);
				playBtn.setVisibility(View.INVISIBLE);
				pauseBtn.setVisibility(View.INVISIBLE);
				failedBtn.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (ringDataList != null) {
			// Tapping the selected row again only clears the selection; playback is not stopped
			// here.
			if (position == selectedPosition) {
				selectedPosition = -1;
				adapter.notifyDataSetChanged();
			} else {
				// The new selection is redrawn before playback starts; showSetButton stays as it
				// is until onSetPlay or onCancelPlay runs.
				selectedPosition = position;
			    adapter.notifyDataSetChanged();

			    AppLogger.verbose(logTag, logTag + "Select item, pos = " + selectedPosition);
			    
				PlayerService player = PlayerManager.getInstance().getPlayerService();	
				if (player != null) {
					player.play(ringDataList, selectedPosition);
				} else {
					AppLogger.warn(logTag, "PlayerService is unavailable!");
				}
			}
		}
	}

	@Override
	public void onCancelPlay() {
		// 使setButton不可见
		showSetButton = false;
		// Set mode and the selection are cleared together, so no row keeps the set button.
		selectedPosition = -1;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onSetPlay(int pos) {
		// 显示setButton
		showSetButton = true;
	    // Moves the selection to pos and turns set mode on, so that row shows the set button and
	    // its status control on the next bind.
	    selectedPosition = pos;
	    adapter.notifyDataSetChanged();
	}

	/**
	 * Rebinds the rows so the selected row's control follows the player's current status.
	 */
	@Override
	public void onPlayStatusChange() {
		// 刷新listview
		adapter.notifyDataSetChanged();
	}
}
