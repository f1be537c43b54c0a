/*
 * Custom ViewGroup that stacks three panels (list content, failure and loading) and shows one at a
 * time for the current RingListLoader. setRingList, the batch button or an area change installs a
 * loader, makes this view its listener and picks the loading or content panel; onStatusChanged
 * then switches panels and redraws as data arrives. positionMap keeps a scroll row and a selection
 * per loader, so switching back restores them. Row clicks select and play a ring through the
 * player service, and the play callbacks redraw the rows. A nested Handler serves SDK init and
 * area-change messages.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.data.RingDataSource;
import com.soldaren.ringtone.data.RingListListener;
import com.soldaren.ringtone.data.RingListLoader;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.PlayerManager;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;
import com.soldaren.videoringtone.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

/**
 * 提供铃声列表显示的view
 */
public class RingListView extends ViewGroup implements
		AdapterView.OnItemClickListener, RingListListener {
	/**
	 * Footer modes applied by updateFooter: the scroll listener chooses RETRIEVE, TOTAL or
	 * INVISIBLE, and status operation 2 chooses RETRIEVE_FAILED.
	 */
	enum FooterState {
        RETRIEVE,		// 正在获取
        TOTAL,			// 更新完成
        RETRIEVE_FAILED,	// 获取失败
        INVISIBLE,	// 不显示
    }
	
	/***************************************************
	 * ListView 点击处理
	 **************************************************/
	int selectedPos = -1;
	/**
	 * Set by onSetPlay and cleared by onCancelPlay and setRingList; getView expands a row's action
	 * buttons only when this is set and the row equals selectedPos, which is -1 when nothing is
	 * selected.
	 */
	boolean showItemButtons = false;
	RelativeLayout listContent;
	ListView listView;
	RingListAdapter adapter;

    private View footerView = null;
	
	static final String TAG = RingListView.class.getSimpleName();
	
	/**
	 * Holds one loader's selected row (-1 for none) and its first visible row, so switching back
	 * to that loader restores both: setRingList reads selectedPos and setListState scrolls to
	 * scrollPos.
	 */
	class ListPosition {
		public int selectedPos;
		public int scrollPos;
		
		public ListPosition() {
			selectedPos = -1;
			scrollPos = 0;
		}
	}
    /**
     * Entries are added lazily: each user checks containsKey and puts a default ListPosition
     * first, so the get that follows does not return null. The scroll listener may add a null key
     * while no loader is set.
     */
    HashMap<RingListLoader,ListPosition> positionMap =
            new HashMap<RingListLoader,ListPosition>();
	/**
	 * The loader on screen; onStatusChanged drops updates from any other loader, so an old loader
	 * that is still loading cannot change the panels.
	 */
	RingListLoader ringList;
	
	/***************************************************
	 * ListView 的显示
	 **************************************************/
	private static final int STATE_ONE = 0x01;
	public static final int STATE_TWO = 0x02;
	public static final int STATE_THREE = 0x03;
	
	public enum ListState {LIST_CONTENT, LIST_LOADING, LIST_FAILED};
	/**
	 * Starts as LIST_FAILED before any list is set; onStatusChanged compares it with LIST_LOADING,
	 * so only the move out of loading switches to the content panel.
	 */
	ListState listState = ListState.LIST_FAILED;
	/**
	 * Reset to false by every status update and set true by the next scroll-state change, so a
	 * further page is requested only after the user scrolls again.
	 */
	boolean userScrolled = false;
	
	private RelativeLayout failedPanel;
	private RelativeLayout loadingPanel;
	
	/***************************************************
	 * 移动支持
	 **************************************************/
	private Button batchButton;
	private Button areaButton;
	/**
	 * Message code for ListHandler; msg.obj must be the chosen area as a String, which is saved
	 * under user_area and used to load the area list.
	 */
	public static final int MSG_CHANGE_AREA = 1002;
	/**
	 * Created by ShowInitDialogTask and nulled by DismissInitDialogTask, both posted through
	 * handler, which keeps changes to the field on that thread.
	 */
	ProgressDialog progressDialog = null;
	Activity activity;
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates this view; posted tasks and messages run there.
	 */
	public ListHandler handler;
	
	/***************************************************
	 * 消息发送处理
	 **************************************************/
	private Handler messageHandler; // 给外部处理消息的handler，用于获取地区榜标题

	
	/**
	 * With this constructor messageHandler stays null, so area titles from onStatusChanged are not
	 * sent anywhere.
	 */
	public RingListView(Activity activity, boolean needChangeBatch, boolean needChangeArea) 
	{
		super(activity);
		this.adapter = new RingListAdapter(activity);
		this.activity =  activity;
		handler = new ListHandler();

		/***************************************************
		 * 初始化各个布局面板
		 **************************************************/
		initViews(needChangeBatch, needChangeArea);
	}
	
	public RingListView(Activity activity, boolean needChangeBatch, 
			boolean needChangeArea, Handler uiHandler) 
	{
		super(activity);
		this.adapter = new RingListAdapter(activity);
		this.activity =  activity;
		handler = new ListHandler();

		/***************************************************
		 * 初始化各个布局面板
		 **************************************************/
		initViews(needChangeBatch, needChangeArea);
		// Set after initViews, which does not read it; onStatusChanged later sends message 100
		// with the area as obj through it.
		this.messageHandler = uiHandler;
	}
	
	// 初始化页面控件
	private void initViews(boolean needChangeBatch, boolean needChangeArea){
		LayoutInflater inflater = (LayoutInflater)getContext()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 初始化列表，失败面板，加载等待面板
		try {
			listContent = (RelativeLayout)inflater.inflate(
		            R.layout.list_content, null);
			failedPanel = (RelativeLayout)inflater.inflate(
		            R.layout.list_failed, null);
			loadingPanel = (RelativeLayout)inflater.inflate(
		            R.layout.list_loading, null);
		} catch (InflateException e) {
			e.printStackTrace();
		}
		// All three panels overlap at the origin, because onLayout places every child at 0,0;
		// setListState keeps at most one of them visible.
		addView(listContent);
		addView(failedPanel);
		addView(loadingPanel);
		
		// 设置图标列表
		listView = (ListView)listContent.findViewById(R.id.list_view);
		try {
			footerView = LayoutInflater.from(activity).inflate(R.layout.get_more_rings, null);
		} catch (InflateException e) {
			return;
		}
		// The footer is added before setAdapter, which older Android releases require, and stays
		// invisible until updateFooter shows it.
		if (footerView != null) {
			listView.addFooterView(footerView);
			footerView.setVisibility(View.INVISIBLE);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(scrollListener);
		
		// 列表加载失败按钮初始化
		failedPanel.setOnClickListener(new RingListViewRetryClickListener(this));
		
		// 设置批量更换按钮
		if(needChangeBatch){
			batchButton = (Button)listContent.findViewById(R.id.changeBatch);
			batchButton.setVisibility(View.VISIBLE);
			batchButton.setOnClickListener(new BatchChangeClickListener(this));
		}
		
		// 设置切换地区按钮
		if(needChangeArea){
			areaButton = (Button)listContent.findViewById(R.id.changeArea);
			areaButton.setVisibility(View.VISIBLE);
			areaButton.setOnClickListener(new AreaChangeClickListener(this));
		}
	}

	// 设置铃声列表
	public void setRingList(RingListLoader ringList) {
		// Passing the current loader again does nothing, so its selection, buttons and panel stay
		// as they are.
		if (ringList == this.ringList) 
			return;
		this.ringList = ringList;
		showItemButtons = false;
		if (ringList != null) {
			ringList.setListener(this);
		} else {
			adapter.setRingList( null );
			adapter.notifyDataSetChanged();
			return;
		}
		adapter.setRingList(ringList);

		if (!positionMap.containsKey(ringList)) {
			positionMap.put(ringList, new ListPosition());
		}
		selectedPos = -1;

		// An empty list shows the loading panel and starts a refresh only if the loader is not
		// already loading, so switching back during a load does not start a second one.
		if (ringList.getCount() == 0) {
			AppLogger.verbose(TAG, "setRingList: show loading panel");
			setListState(ListState.LIST_LOADING);
			if (!ringList.isLoading())
				ringList.refresh();
		} else {
			// A list with rows gets its saved selection back: select row 3 in list A, switch to B
			// and back, and selectedPos is 3 again. The entry always exists here because it was
			// added above.
			if (positionMap.containsKey(ringList))
				selectedPos = positionMap.get(ringList).selectedPos;
			AppLogger.verbose(TAG, "setRingList: Show list content");
			setListState(ListState.LIST_CONTENT);
		}
	}

	/** Layout all child views at the top-left corner. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		for (int i = 0, count = getChildCount(); i < count; i++) {
			View child = getChildAt(i);

			// Don't layout the gone children.
			if (child.getVisibility() != View.GONE) {
				// Layout the child with its measured width/height.
				child.layout(0, 0, child.getMeasuredWidth(), child
						.getMeasuredHeight());
			}
		}
	}

	/** Measure all child views with the same spec as this view. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super sets this view's own size from the specs; each child is then measured with the
		// same specs, so every panel takes the size offered to this view.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		for (int i = 0, count = getChildCount(); i < count; i++) {
			View child = getChildAt(i);
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Every panel is hidden first, including the list; for LIST_CONTENT the list reappears only
	 * when ScrollToPositionTask runs after the saved row is selected, so it shows up already
	 * scrolled.
	 */
	public void setListState(ListState state) {
		// 先将所有的面板都不显示，再根据状态显示相应的面板
		listContent.setVisibility(View.GONE);
		failedPanel.setVisibility(View.GONE);
		loadingPanel.setVisibility(View.GONE);
		switch (state) {
		case LIST_CONTENT:
			if (!positionMap.containsKey(ringList)) {
				positionMap.put(ringList, new ListPosition());
			}
			// scrollPos is kept current by FooterScrollListener.onScroll; a new entry starts at 0,
			// the top.
			int index = positionMap.get(ringList).scrollPos;
			AppLogger.verbose(TAG, "scrollPos = " + index);
			// Posted rather than run at once, so the selection is applied after the current
			// message, when the list can lay out the adapter's rows.
			listView.post(new ScrollToPositionTask(this, index));
			break;
		case LIST_LOADING:
			loadingPanel.setVisibility(View.VISIBLE);
			break;
		case LIST_FAILED:
			failedPanel.setVisibility(View.VISIBLE);
			break;
		}
		listState = state;
		invalidate();
	}

	/**
	 * Operation 0 means the data is ready, 1 means the load failed, and 2 shows the footer's
	 * retrieve error. Updates from any loader other than ringList are ignored.
	 */
	@Override
	public void onStatusChanged(RingDataSource dataSource, int operation) {
		AppLogger.verbose(TAG, "onDataUpdate in");
		// 判断是否当前列表
		if (dataSource != ringList) {
			AppLogger.verbose(TAG, 
					"onDataUpdate: the list update is not current list.");
			return;
		}
		userScrolled = false;		// data loaded
		switch(operation)
		{
		case 0:
			// Only the move out of LIST_LOADING switches panels; later pages on a list already
			// shown just notify the adapter, so setListState does not reset the user's scroll
			// position.
			if (listState == ListState.LIST_LOADING) {
				AppLogger.verbose(TAG, "show content now!");
				setListState(ListState.LIST_CONTENT);
			}
			// For these two source names the loaded area is sent as message 100 with the area as
			// obj, so the host can update its title; getSourceName must not return null, since
			// equals is called on it.
			if (ringList.getSourceName().equals("25") || ringList.getSourceName().equals("24")) {
				AppLogger.verbose(TAG, "区域榜单下载完毕，准备更新标题文字：" + ringList.getArea());
				if(messageHandler != null) {
					// 将地区发送给主界面，在主界面更新标题文字
					Message msg = messageHandler.obtainMessage(100, ringList.getArea());
					messageHandler.sendMessage(msg);			
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case 1:
			AppLogger.verbose(TAG, "show failed now.");
			setListState(ListState.LIST_FAILED);
			break;
		// The list stays on screen; only the footer changes to the retrieve error text.
		case 2:
			AppLogger.verbose(TAG, "more data ready. notify the " +
					"adapter to update.");
			AppLogger.verbose(TAG, "FooterState: set failed onDataUpdate.");
			updateFooter(FooterState.RETRIEVE_FAILED);
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * A field initializer, so it runs before any constructor body and is already set when
	 * initViews attaches it to listView.
	 */
	private AbsListView.OnScrollListener scrollListener = new FooterScrollListener(this);
	
	/**
	 * Does nothing when footerView is null; otherwise it sets the spinner, the label and the
	 * footer's visibility for the requested state.
	 */
	void updateFooter(FooterState footerState) {
		if (footerView != null) {
			ProgressBar bar = (ProgressBar)footerView.findViewById(R.id.circleProgressBar);
			TextView textLabel = (TextView)footerView.findViewById(R.id.get_more_text);
			switch (footerState) {
			case RETRIEVE:
				bar.setVisibility(View.VISIBLE);
				textLabel.setText(R.string.ringlist_retrieving);
				footerView.setVisibility(View.VISIBLE);
				break;
			case RETRIEVE_FAILED:
				bar.setVisibility(View.INVISIBLE);
				textLabel.setText(R.string.ringlist_retrieve_error);
				footerView.setVisibility(View.VISIBLE);
				break;
			case TOTAL:
				bar.setVisibility(View.INVISIBLE);
				// listView.getCount() includes the footer row, hence the minus one: 21 rows give
				// total + 20 + rings. With a count of 1 or less, the label keeps its previous
				// text.
				if(listView.getCount() > 1){
					String label1 = AppInfoUtils.getContext().getResources().getString(
							R.string.total);
					String label2 = AppInfoUtils.getContext().getResources().getString(
							R.string.rings);
					textLabel.setText(label1 + (listView.getCount() - 1) + label2);
					}
				footerView.setVisibility(View.VISIBLE);
				break;
			case INVISIBLE:
				footerView.setVisibility(View.INVISIBLE);
				break;
			}			
		}
	}

	// 列表项点击处理：再次点击已选中项时收起按钮，否则选中并播放
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (ringList == null)
			return;
		if (position == selectedPos) {
			Button shareButton = (Button)view.findViewById(R.id.ring_item_button0);
			Button collectButton = (Button)view.findViewById(R.id.ring_item_button1);
			Button applyButton = (Button)view.findViewById(R.id.ring_item_button2);
			// The buttons are hidden directly on the clicked row view; the selection is cleared
			// only if all three are found in that row.
			if (shareButton != null && collectButton != null && applyButton != null) {
				shareButton.setVisibility(View.GONE);
				collectButton.setVisibility(View.GONE);
				applyButton.setVisibility(View.GONE);
				AppLogger.verbose(TAG, TAG + "Unselect! sel_pos = " + selectedPos);
				selectedPos = -1;
			}
		} else {
			selectedPos = position;
			if (!positionMap.containsKey(ringList)) {
				positionMap.put(ringList, new ListPosition());
			}
			// Saved per loader so setRingList can restore the choice after a switch back.
			positionMap.get(ringList).selectedPos = selectedPos;
			// This redraw does not show the buttons yet; they appear once onSetPlay sets
			// showItemButtons.
			adapter.notifyDataSetChanged();
			AppLogger.verbose(TAG, TAG + "Select item, pos = " + selectedPos);
			ClientLogger.getInstance().logClickRing(ringList.getType(), ringList.getRing(selectedPos));
			PlayerService service = PlayerManager.getInstance().getPlayerService();
			if (service != null) {
				service.play(ringList, selectedPos);
			} else {
				AppLogger.warn(TAG, "PlayerService is unavailable!");
			}
		}
	}

	// 处理移动sdk初始化及切换地区的消息
	class ListHandler extends Handler {
		final RingListView ringListView = RingListView.this;
		private ListHandler() {}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// SdkInitTimerTask sends this code; the result of peekInstance is used without a null
			// check, so an instance must exist by then.
			case 1:	// 铃声库初始化
				ChinaMobileSdk sdkObj = ChinaMobileSdk.peekInstance();
				sdkObj.initSdk(new CailingLibUpdateCallback(this));
				break;
			case 3:
				Toast.makeText(activity, R.string.init_error_hint,
						Toast.LENGTH_SHORT).show();
				break;
			case MSG_CHANGE_AREA:	// 切换地区
				String userArea = (String)msg.obj;
				AppLogger.verbose(TAG, "切换地域：" + userArea);
				
				// 保存地区选择
				PrefsHelper.putString(AppInfoUtils.getContext(), "user_area", userArea);
				
				// Like the batch button, this replaces ringList directly rather than through
				// setRingList; the panel choice below follows the same rule as setRingList.
				ringList =
						new RingListLoader(
								RingListLoader.SourceType.list, "25", false, userArea);
				ringList.setListener(RingListView.this);
				adapter.setRingList(ringList);
				
				selectedPos = -1;
				if (ringList.getCount() == 0) {
					AppLogger.verbose(TAG, "setRingList: show loading panel");
					setListState(ListState.LIST_LOADING);
					if (!ringList.isLoading())
						ringList.refresh();
				} else {
					setListState(ListState.LIST_CONTENT);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Holds its own ringList reference, set together with the outer field wherever the list
	 * changes; rows read selectedPos and showItemButtons from the outer view.
	 */
	class RingListAdapter extends BaseAdapter {
		final RingListView ringListView = RingListView.this;
		RingListLoader ringList;

		Html.ImageGetter imageGetter;
		private LayoutInflater inflater;

		public void setRingList(RingListLoader ringList) {
			if (this.ringList == ringList) {
				return;
			}
			this.ringList = ringList;
			notifyDataSetChanged();
		}

		private RingListAdapter(Context context) {
			super();
			// Passed to Html.fromHtml in bindItem, which hands it the src of each img tag; here
			// that text is a drawable resource id.
			imageGetter = new ResourceImageGetter(this);
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return (ringList == null) ? 0 : ringList.getCount();
		}

		public Object getItem(int position) {
			return (ringList == null || position < 0
					|| position >= ringList.getCount()) ? null : ringList
					.getRing(position);
		}

		public long getItemId(int position) {
			return position;
		}

		private void bindItem(View view, int position) {
			// Callers must pass a non-null list and an in-range position; cailingId must be
			// non-null, because equals is called on it.
			RingData ring = ringList.getRing(position);
			TextView ringNameTextView = (TextView) view
					.findViewById(R.id.item_song_name);
			TextView singerNameTextView = (TextView) view
					.findViewById(R.id.item_artist);
			TextView durationTextView = (TextView) view
					.findViewById(R.id.item_duration); // 添加铃声时长
			TextView playcntTextView = (TextView) view
					.findViewById(R.id.item_playcnt); // 铃声播放次数
			// 铃声名称
			String ringName = ring.name;
			// A non-empty cailingId adds one icon (only when isCmcc is true), and a non-zero isNew
			// adds another. With both present, both icons are appended.
			if (AppInfoUtils.isCmcc()
					&& !ring.cailingId.equals("")
					&& ring.isNew != 0) {
				ringNameTextView.setText(Html.fromHtml(
						ringName
								+ " <img src=\"" + R.drawable.ring_tag_new + "\" align='center'/> <img src=\"" + R.drawable.ring_tag_cailing + "\" align='center'/>", imageGetter,
						null));
			} else if (AppInfoUtils.isCmcc() && !ring.cailingId.equals("")) {
				ringNameTextView.setText(Html.fromHtml(ringName
						+ " <img src=\"" + R.drawable.ring_tag_cailing + "\" align='center'/>",
						imageGetter, null));
			} else if (ring.isNew != 0) {
				ringNameTextView.setText(Html.fromHtml(ringName
						+ " <img src=\"" + R.drawable.ring_tag_new + "\" align='center'/>", imageGetter, null));
			} else {
				ringNameTextView.setText(ringName);
			}

			singerNameTextView.setText(ring.artist);

			// duration is treated as seconds: 125 gives 02:05, and 6000 gives 100:00 because
			// minutes are not capped.
			durationTextView.setText(String.format("%02d:%02d",
					ring.duration / 60, ring.duration % 60));
			if (ring.duration == 0) {
				durationTextView.setVisibility(View.INVISIBLE);
			} else {
				durationTextView.setVisibility(View.VISIBLE);
			}

			String sLanguage = Locale.getDefault().getLanguage();
			String sPlayTimesVal = "";
			// Empty or Chinese locale: counts above 10000 are shown in units of 万 using integer
			// division, so 25999 gives 播放: 2万, while 10000 itself stays 播放: 10000.
			if (TextUtils.isEmpty(sLanguage) || sLanguage.equals("zh")) {
				if (ring.playCount > 10000) {
					sPlayTimesVal = "万";
				} else {
					sPlayTimesVal = "";
				}
				sPlayTimesVal = "播放: "
						+ String.valueOf(ring.playCount > 10000 ? (ring.playCount / 10000)
								: ring.playCount)
						+ sPlayTimesVal;
			} else {
				// Other locales group digits by three through the default locale's DecimalFormat,
				// so 1234567 reads play:1,234,567 with that locale's grouping separator.
				DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
				df.applyPattern(",###,###,###");
				sPlayTimesVal = "play:" + df.format(ring.playCount);
			}

			// 设置播放次数
			playcntTextView.setText(sPlayTimesVal);
			// 隐藏播放次数
			if (ring.playCount == 0) {
				playcntTextView.setVisibility(View.INVISIBLE);
			} else {
				playcntTextView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * 每个铃声在列表中的显示
		 * 布局：序号 名称 播放时长 播放次数 加载图标 暂停图标 播放图标 失败图标
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			if (ringList == null) {
				v = null;
			} else if (position < ringList.getCount()) {
				if (convertView == null) {
					v = inflater.inflate(R.layout.ring_item, null, false);
				} else {
					v = convertView;
					// A recycled row tagged getMore or gotoHomepage comes from another layout, so
					// a fresh ring_item is inflated instead of binding into it.
					String tag = (String) v.getTag();
					if (tag != null
							&& (tag.equalsIgnoreCase("getMore") || tag
									.equalsIgnoreCase("gotoHomepage"))) {
						v = inflater.inflate(R.layout.ring_item, null, false);
					}
				}
				bindItem(v, position);					// 名称、时长、播放次数

				// 设置加载进度条（下载进度条、下载失败）
				ProgressBar pb = (ProgressBar) v
						.findViewById(R.id.ringitem_download_progress);
				TextView serialNumberView = (TextView) v
						.findViewById(R.id.ringitem_serial_number);
				
				//指定控件事件处理
				ImageButton playButton = (ImageButton) v
						.findViewById(R.id.ringitem_play);
				playButton.setOnClickListener(playClickListener);
				ImageButton pauseButton = (ImageButton) v
				.findViewById(R.id.ringitem_pause);
				pauseButton.setOnClickListener(pauseClickListener);
				ImageButton failedButton = (ImageButton) v
				.findViewById(R.id.ringitem_failed);
				failedButton.setOnClickListener(failedClickListener);

				PlayerService service = PlayerManager.getInstance().getPlayerService();
				// The expanded look needs both conditions: this row is selectedPos, and onSetPlay
				// has set showItemButtons. Any other row shows its serial number, with every
				// action button and status icon hidden.
				if (position == selectedPos && showItemButtons) { // 是正在播放的铃声
					RingData rd = ringList.getRing(position);
					
					Button shareButton = (Button)v.findViewById(R.id.ring_item_button0);
					Button collectButton = (Button)v.findViewById(R.id.ring_item_button1);
					Button applyButton = (Button)v.findViewById(R.id.ring_item_button2);
					Button cailingButton = (Button)v.findViewById(R.id.ring_item_button3);
					// Share is shown when the cailingId is empty or hasMedia is non-zero.
					if ((rd.cailingId.equals("")) || (!rd.cailingId.equals("") && rd.hasMedia != 0)) {
						shareButton.setVisibility(View.VISIBLE);
					}
					else {
						shareButton.setVisibility(View.GONE);
					}
					collectButton.setVisibility(View.VISIBLE);
					applyButton.setVisibility(View.VISIBLE);
					// The cailing button follows the same rule as the cailing tag in bindItem: a
					// non-empty cailingId while isCmcc() is true.
					if (!rd.cailingId.equals("") && AppInfoUtils.isCmcc()) {
						cailingButton.setVisibility(View.VISIBLE);
					}
					else {
						cailingButton.setVisibility(View.GONE);
					}
					
					// 设定列表处理监听器
					shareButton.setOnClickListener(shareClickListener);
					// Icon and text are set on every bind because the row view may be a recycled
					// one.
					collectButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ringitem_btn_collect, 0, 0, 0);
					collectButton.setText(R.string.like);
					collectButton.setOnClickListener(collectClickListener);
					applyButton.setOnClickListener(applyClickListener);
					cailingButton.setOnClickListener(cailingClickListener);
					
					// 隐藏前面的序号
					serialNumberView.setVisibility(View.INVISIBLE);
					
					// 隐藏加载进度条（下载进度条、下载失败）
					pb.setVisibility(View.INVISIBLE);
					playButton.setVisibility(View.INVISIBLE);
					pauseButton.setVisibility(View.INVISIBLE);
					failedButton.setVisibility(View.INVISIBLE);
					// A missing service maps to -1, which matches no case, so every status icon
					// stays hidden; status 0 shows the spinner, 1 the pause button, 2 to 4 the
					// play button and 5 the failed icon.
					switch (service == null ? -1 : service.getStatus()) {
					case 0:
						pb.setVisibility(View.VISIBLE);
						break;
					case 1:
						pauseButton.setVisibility(View.VISIBLE);
						break;
					case 2:
					case 3:
					case 4:
						playButton.setVisibility(View.VISIBLE);
						break;
					case 5:
						failedButton.setVisibility(View.VISIBLE);
						break;
					}
					
				} else {// 不是当前正在播放的铃声
					Button shareButton = (Button)v.findViewById(R.id.ring_item_button0);
					Button collectButton = (Button)v.findViewById(R.id.ring_item_button1);
					Button applyButton = (Button)v.findViewById(R.id.ring_item_button2);
					Button cailingButton = (Button)v.findViewById(R.id.ring_item_button3);

					shareButton.setVisibility(View.GONE);
					collectButton.setVisibility(View.GONE);
					applyButton.setVisibility(View.GONE);
					cailingButton.setVisibility(View.GONE);

					serialNumberView.setText(Integer.toString(position + 1));
					serialNumberView.setVisibility(View.VISIBLE);
					pb.setVisibility(View.INVISIBLE);
					playButton.setVisibility(View.INVISIBLE);
					pauseButton.setVisibility(View.INVISIBLE);
					failedButton.setVisibility(View.INVISIBLE);
				}
			} else {
				v = convertView;
			}
			return v;
		}

		/** 每个铃声前面的播放图标 */
		private View.OnClickListener playClickListener = new RingListPlayClickListener(this);

		/** 每个铃声前面的暂停图标 */
		private View.OnClickListener pauseClickListener = new RingListPauseClickListener(this);

		/** 每个铃声前面的错误图标 */
		private View.OnClickListener failedClickListener = new RetryPlayClickListener(this);
		
		/** 设定每个铃声后面的设彩铃功能 */	
		private View.OnClickListener cailingClickListener = new CailingClickListener(this);

		/** 每个铃声后面的“分享”按钮 */
		private View.OnClickListener shareClickListener = new RingListShareClickListener(this);
		
		/** 设定每个铃声后面的设铃声功能 */	
		private View.OnClickListener applyClickListener = new ApplyClickListener(this);
		
		/** 设定每个铃声后面的收藏功能 */	
		private View.OnClickListener collectClickListener = new CollectClickListener(this);
	}

	/**
	 * Shows the init dialog now; 3000 ms later the timer thread has SdkInitTimerTask send message
	 * 1, so ListHandler starts the SDK. Nothing happens when there is no activity.
	 */
	private void initMobileSdk() {
		AppLogger.verbose(TAG, "准备初始化移动sdk");
		if (activity != null) {
			showInitDialog();
			new Timer().schedule(new SdkInitTimerTask(this), 3000);
		}

	}

	// 显示初始化进度框
	void showInitDialog() {
		// Posting through handler lets callers on any thread show the dialog; ShowInitDialogTask
		// skips creation when a dialog already exists.
		handler.post(new ShowInitDialogTask(this));
	}

	// 取消初始化进度框
	void onConfigUpdated() {
		handler.post(new DismissInitDialogTask(this));
	}

	// 设定选中的按钮状态等信息
	@Override
	public void onSetPlay(int position) {
		// The position becomes the selected row, and that row's buttons are shown.
		showItemButtons = true;
		selectedPos = position;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCancelPlay() {
		showItemButtons = false;
		selectedPos = -1;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayStatusChange() {
		// Only redraws, so the selected row's status icon follows the service's current
		// getStatus().
		adapter.notifyDataSetChanged();
	}
}
