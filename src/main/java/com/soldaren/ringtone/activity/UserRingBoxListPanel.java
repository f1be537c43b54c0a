/*
 * Shows the user's ring box as one of three stacked panels: list content, loading or failed.
 * setRingList installs a RingListLoader, registers the panel as its listener, starts a ring query
 * through ChinaMobileSdk, and picks the loading or content panel. Status callbacks from the loader
 * then switch panels and redraw the RingBoxAdapter. Taps select a row and play it, and player
 * callbacks toggle selection mode, which lets the selected row show set-default, give and delete
 * buttons. Dialogs and progress changes go through MessageHandler and run on the thread that built
 * the panel.
 */
package com.soldaren.ringtone.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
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
import com.soldaren.ringtone.data.RingListLoader;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.kernel.FileLogger;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.PlayerManager;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;
import com.soldaren.videoringtone.R;
import com.umeng.a.f;

public class UserRingBoxListPanel extends ViewGroup implements ListView.OnItemClickListener, RingListListener
{
	private final static String TAG = "UserRingBoxListPanel";

	// 彩铃操作消息
	static final int MSG_REFRESH_LIST = 1113;
	/**
	 * Posted when the data source reports status 5; it shows the prompt to open the service.
	 */
	private static final int MSG_SHOW_OPEN_DIALOG = 1153;

	private ListView listView;
	private RelativeLayout contentLayout;
	private RelativeLayout loadingLayout;
	private RelativeLayout failedLayout;

	/**
	 * Id of the current default ring. bindItemView refills it from the DEFAULT_CM_CAILING_ID
	 * preference whenever it is null or empty.
	 */
	String defaultRingId = "";
	String lastRingId = "";

	private RingBoxAdapter adapter;
	/**
	 * The loader now shown; onStatusChanged ignores updates from any other data source.
	 */
	RingListLoader ringList;

	/**
	 * Row that may show action buttons, or -1 for none; the buttons appear only while
	 * selectionMode is also true.
	 */
	int selectedPosition = -1;
	boolean selectionMode = false;

	/**
	 * A Handler made with no arguments binds to the Looper of the thread that constructs the
	 * panel, so every message and posted runnable runs there.
	 */
	MessageHandler handler = new MessageHandler();

	public static enum ListState
	{
		LIST_CONTENT, LIST_LOADING, LIST_FAILED;
	}
	/**
	 * Starts in the loading state so the first status 0 update switches the panel to content.
	 */
	ListState listState = ListState.LIST_LOADING;
	private DialogInterface.OnClickListener cancelListener;
	private DialogInterface.OnClickListener confirmListener;
	ProgressDialog progressDialog = null;
	/**
	 * Used by the adapter, the dialogs and the preference read in bindItemView.
	 */
	Context context;

	public UserRingBoxListPanel(Context context)
	{
		super(context);
		cancelListener = new OpenCailingCancelListener(this);
		confirmListener = new ConfirmDialogListener(this);
		// Must be set before initViews, which passes this field to the RingBoxAdapter.
		this.context = context;
		initViews();
	}

	/**
	 * Inflates the three state panels and adds them in the order content, failed, loading, so
	 * loading is drawn last and on top. All three share the same origin, and setListState decides
	 * which one is visible.
	 */
	private void initViews()
	{
        LayoutInflater inflater =  (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        try
		{
			contentLayout = (RelativeLayout) inflater.inflate(R.layout.list_content,null);
			failedLayout = (RelativeLayout) inflater.inflate(R.layout.list_failed,null);
			loadingLayout = (RelativeLayout) inflater.inflate(R.layout.list_loading,null);
		}
		catch (InflateException e)
		{
			e.printStackTrace();
		}
        
		addView(contentLayout);
		addView(failedLayout);
		addView(loadingLayout);

        listView = (ListView) contentLayout.findViewById(R.id.list_view);
		adapter = new RingBoxAdapter(context);
		listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        // The whole failed panel is clickable, not just a button inside it.
        failedLayout.setOnClickListener(new RingBoxRetryClickListener(this));
	}

	/**
	 * Replaces the loader. Passing the same one again returns at once, so no new query or refresh
	 * starts. The ring box query runs even when the new list is null.
	 */
	public void setRingList(RingListLoader list)
	{
		if (list == ringList)
			return ;
		
		ringList = list;
		selectionMode = false;
		
		// 查询彩铃盒内容
		queryRingBox();
		
		if (ringList != null)
		{
			ringList.setListener(this);
			adapter.setRingList(ringList);
			this.selectedPosition = -1;
			// An empty loader shows the loading panel and starts a refresh unless one is already
			// running. The loader's later status callback then reveals content or failure.
			if (ringList.getCount() == 0)
			{
				AppLogger.verbose(TAG, "setRingList: show loading panel");
				setListState(ListState.LIST_LOADING);
				if (!ringList.isLoading())
				{
					ringList.refresh();
				}
			}
			else
			{
				AppLogger.verbose(TAG, "setRingList: Show list content");
				setListState(ListState.LIST_CONTENT);
			}
		}
		else
		{
			// With no list the adapter reports zero rows, and the panel keeps whichever state it
			// was in.
			adapter.setRingList(null);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Issues the ring query through ChinaMobileSdk, with a DefaultCailingQueryCallback bound to
	 * this panel receiving the reply.
	 */
	private void queryRingBox()
	{
		AppLogger.verbose(TAG, "begin queryUserRingBox");
		ChinaMobileSdk.getInstance(AppInfoUtils.getContext()).queryRingsByMsisdn("", new DefaultCailingQueryCallback(this));
	}

	/**
	 * Each child gets the panel's own measure specs unchanged, so all three state panels take the
	 * same size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			View v = getChildAt(i);
			v.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Places every non-GONE child at the top-left corner at its measured size. setListState only
	 * uses VISIBLE and INVISIBLE, so it never drops a panel from layout.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int count = getChildCount();
		View child;
		for (int i = 0; i < count; i++)
		{
			child = getChildAt(i);
			if (child.getVisibility() != GONE)
			{
				child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
			}
		}
	}

	/**
	 * Shows exactly one of the three panels and records the state, which onStatusChanged checks
	 * before it leaves the loading panel.
	 */
	void setListState(ListState state)
	{
		switch (state)
		{
		case LIST_CONTENT:
			contentLayout.setVisibility(VISIBLE);
			failedLayout.setVisibility(INVISIBLE);
			loadingLayout.setVisibility(INVISIBLE);
			break;

		case LIST_FAILED:
			contentLayout.setVisibility(INVISIBLE);
			failedLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(INVISIBLE);
			break;

		case LIST_LOADING:
			contentLayout.setVisibility(INVISIBLE);
			failedLayout.setVisibility(View.INVISIBLE);
			loadingLayout.setVisibility(VISIBLE);
			break;
		}
		listState = state;
		invalidate();
	}

	/**
	 * Tapping the selected row again hides its three action buttons directly on that row view and
	 * clears the selection without a redraw. Tapping any other row selects it, redraws the list
	 * and plays the loader from that position. Example: with 2 selected, a tap on 2 gives -1,
	 * while a tap on 4 gives 4 and starts playback of row 4.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		// Taps do nothing until a loader is set.
		if (ringList == null) return;
		if (pos == selectedPosition)
		{
			Button setDefaultButton = (Button) view.findViewById(R.id.cailing_item_set_default);
			Button giveButton = (Button) view.findViewById(R.id.cailing_item_give);
			Button deleteButton = (Button) view.findViewById(R.id.cailing_item_delete);
			setDefaultButton.setVisibility(View.GONE);
			giveButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);

			AppLogger.verbose(TAG, "UserRingBoxListPanelUnselect! sel_pos = " + selectedPosition);
			selectedPosition = -1;
		}
		else
		{
			selectedPosition = pos;
			adapter.notifyDataSetChanged();
			
			AppLogger.verbose(TAG, "UserRingBoxListPanelSelect item, pos = " + selectedPosition);
			PlayerService player = PlayerManager.getInstance().getPlayerService();
			if (player != null)
			{
				player.play(ringList, selectedPosition);
			}
			else
			{
				AppLogger.warn(TAG, "PlayerService is unavailable!");
			}
		}
	}

	@Override
	public void onSetPlay(int position)
	{
		// The position becomes the selected row, and selection mode is turned on so that row
		// shows its buttons.
		selectionMode = true;
		selectedPosition = position;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCancelPlay()
	{
		selectionMode = false;
		selectedPosition = -1;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayStatusChange()
	{
		adapter.notifyDataSetChanged();
	}

	/**
	 * Maps the loader's status codes. Codes 0 and 2 redraw rows, 1 shows the failed panel, and 5
	 * posts the open-service dialog through the handler. Any other code is ignored.
	 */
	@Override
	public void onStatusChanged(RingDataSource ds, int status)
	{
		AppLogger.verbose(TAG, "onDataUpdate in");
		// Late updates from a loader that has since been replaced are dropped here.
		if (ds != ringList)
		{
			AppLogger.verbose(TAG, "onDataUpdate: the list update is not current list.");
			return;
		}

		switch (status)
		{
			case 0:
				// Leaves the loading panel only if it is showing; a failed panel stays up on status
				// 0.
				if (listState == ListState.LIST_LOADING)
				{
					AppLogger.verbose(TAG, "show content now!");
					setListState(ListState.LIST_CONTENT);
				}
				adapter.notifyDataSetChanged();
				break;
	
			case 1:
				AppLogger.verbose(TAG, "show failed now.");
				setListState(ListState.LIST_FAILED);
				break;
	
			case 2:			// 载入更多
				AppLogger.verbose(TAG, "more data ready. notify the adapter to update.");
				adapter.notifyDataSetChanged();
				break;

			case 5:
				{
					// The dialog itself is built in handleMessage on the handler's thread, after
					// that method has posted a progress dismissal.
					handler.sendEmptyMessage(MSG_SHOW_OPEN_DIALOG);
				}
				break;
		}
	}
	
	/**
	 * Every message, whatever its code, first posts a progress dismissal. Then MSG_REFRESH_LIST
	 * redraws the list, and MSG_SHOW_OPEN_DIALOG shows the open-service prompt, whose buttons go
	 * to confirmListener and cancelListener.
	 */
	class MessageHandler extends Handler
	{
	
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
	
			dismissProgress();
			switch (msg.what)
			{
				case MSG_REFRESH_LIST:
				{
					adapter.notifyDataSetChanged();
				}
				break;
	
				case MSG_SHOW_OPEN_DIALOG:
				{
					try
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("").setMessage("尊敬的用户，您好！您还不是中国移动彩铃用户，是否立即开通彩铃业务？")
								.setPositiveButton("确认", confirmListener)
								.setNegativeButton("取消", cancelListener).show();
					}
					catch (Exception e)
					{
						// Any failure while building or showing the dialog is caught, and the
						// message with the stack trace text is passed to f.a.
						f.a(context, "AlertDialog Failed2!" + " \n" + FileLogger.stackTraceToString(e));
					}
				}
				break;
				
			}
		}
	
	}
	
	/**
	 * Both progress calls post runnables to the handler instead of acting directly, so the dialog
	 * changes run on the handler's thread in the order they were posted.
	 */
	void showProgress(String msg)
	{
		handler.post(new ShowProgressRunnable(this, msg));
	}
	
	void dismissProgress()
	{
		handler.post(new DismissProgressRunnable(this));
	}

	/**
	 * Adapter over the current loader, with one cailing_item row per ring. The selected row in
	 * selection mode swaps its serial number for the action buttons and a player-state control. It
	 * keeps its own loader reference, which the panel's setRingList sets.
	 */
	class RingBoxAdapter extends BaseAdapter
	{
		final UserRingBoxListPanel panel = UserRingBoxListPanel.this;

		RingListLoader ringList;
		private LayoutInflater inflater;
		/**
		 * One instance of each button listener is shared by all rows instead of being created on
		 * every bind.
		 */
		private OnClickListener playClickListener = new PlayClickListener(this);
		private OnClickListener pauseClickListener = new RingBoxPauseClickListener(this);
		private OnClickListener failedClickListener = new FailedClickListener(this);
		private OnClickListener deleteClickListener = new RingBoxDeleteClickListener(this);
		private OnClickListener setDefaultClickListener = new SetDefaultClickListener(this);
		private OnClickListener giveClickListener = new GiveClickListener(this);
		
		public void setRingList(RingListLoader list)
		{
			// Redraws only when the loader really changes.
			if (ringList != list)
			{
				ringList = list;
				notifyDataSetChanged();
			}
		}

		private RingBoxAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// Zero rows while no loader is set.
			return ringList == null ? 0 : ringList.getCount();
		}

		@Override
		public Object getItem(int pos)
		{
			// A missing loader or an out-of-range position returns null instead of throwing.
			if (ringList == null || pos < 0 || pos >= ringList.getCount())
				return null;
			return ringList.getRing(pos);
		}

		@Override
		public long getItemId(int pos)
		{
			// Row ids are plain positions, so an id names a different ring once the list changes.
			return pos;
		}

		/**
		 * Fills one row's name, artist, expiry and current-ring marker. validDate and cailingId
		 * must be non-null, since equals is called on them.
		 */
		private void bindItemView(View v, int pos)
		{
			RingData ringData = ringList.getRing(pos);
			TextView song_name_tv = (TextView) v.findViewById(R.id.cailing_item_song_name);
			TextView artist_name_tv = (TextView) v.findViewById(R.id.cailing_item_artist);
			TextView valid_date_tv = (TextView) v.findViewById(R.id.cailing_item_valid_date);
			TextView default_tip_tv = (TextView) v.findViewById(R.id.cailing_item_default_tip);

			song_name_tv.setText(ringData.name);
			artist_name_tv.setText(ringData.artist);

			// An empty validDate hides the expiry text.
			if (ringData.validDate.equals(""))
				valid_date_tv.setVisibility(View.INVISIBLE);
			else
				valid_date_tv.setVisibility(View.VISIBLE);
			
			valid_date_tv.setText(String.format("截止 " + ringData.validDate));
			default_tip_tv.setText("当前彩铃");

			AppLogger.verbose(TAG, "是否显示默认铃声，cid:" + ringData.cailingId + " 默认铃声id：" + defaultRingId);
			
			// The preference is read only while the cached id is empty. Once a non-empty id is
			// cached, later preference changes are not seen here.
			if(defaultRingId == null || defaultRingId.equals(""))
			{
				defaultRingId = PrefsHelper.getStringWithDefault(context, "DEFAULT_CM_CAILING_ID", "");
				AppLogger.verbose(TAG, "load default cail id from sharedpref, id:" + defaultRingId);
			}
			
			// The row whose cailingId equals the default id is marked as the current ring.
			if (ringData.cailingId.equals(defaultRingId))
			{
				default_tip_tv.setVisibility(View.VISIBLE);
			}
			else
			{
				default_tip_tv.setVisibility(View.GONE);
			}
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup viewGroup)
		{
			// getCount is zero without a loader, so the list has no rows to request here.
			if (ringList == null)
			{
				return null;
			}

			if (pos >= ringList.getCount())
			{
				// use the same view
				return convertView;
			}

			View v = convertView;

			if (v == null)
			{
				v = inflater.inflate(R.layout.cailing_item, null, false);
			}
			else
			{
				String tag = (String) v.getTag();
				if (tag != null && tag.equalsIgnoreCase("getMore"))
				{
					// a recycled "get more" view cannot be reused for a ring item
					v = inflater.inflate(R.layout.cailing_item, null, false);
				}
			}

			// Binding runs on every call, so the text and the current-ring marker are refreshed
			// even for reused views.
			bindItemView(v, pos);
			ProgressBar progress = (ProgressBar) v.findViewById(R.id.cailing_item_download_progress);

			TextView serialNumber = (TextView) v.findViewById(R.id.cailing_item_serial_number);

			ImageButton play = (ImageButton) v.findViewById(R.id.cailing_item_play);
			play.setOnClickListener(playClickListener);

			ImageButton pause = (ImageButton) v.findViewById(R.id.cailing_item_pause);
			pause.setOnClickListener(pauseClickListener);

			ImageButton failed = (ImageButton) v.findViewById(R.id.cailing_item_failed);
			failed.setOnClickListener(failedClickListener);

			// Action buttons show only when this row is selected and selection mode is on. A tap
			// sets selectedPosition but not selectionMode, so the row keeps its serial number
			// until onSetPlay turns the mode on.
			if (pos == selectedPosition && selectionMode)
			{
				Button setDefaultButton = (Button) v.findViewById(R.id.cailing_item_set_default);
				Button giveButton = (Button) v.findViewById(R.id.cailing_item_give);
				Button deleteButton = (Button) v.findViewById(R.id.cailing_item_delete);
				setDefaultButton.setVisibility(View.VISIBLE);
				giveButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				
				setDefaultButton.setOnClickListener(setDefaultClickListener);
				giveButton.setOnClickListener(giveClickListener);
				deleteButton.setOnClickListener(deleteClickListener);
				
				// Every control is hidden first, and the switch then reveals one: state 0 shows
				// the progress bar, 1 pause, 2 to 4 play and 5 failed. No control shows if the
				// service is missing or the state is any other code.
				serialNumber.setVisibility(View.INVISIBLE);
				progress.setVisibility(View.INVISIBLE);
				play.setVisibility(View.INVISIBLE);
				pause.setVisibility(View.INVISIBLE);
				failed.setVisibility(View.INVISIBLE);
				PlayerService player = PlayerManager.getInstance().getPlayerService();
				if (player != null)
				{
					// show the control that matches the player state
					switch (player.getState())
					{
					case 0:
						progress.setVisibility(View.VISIBLE);
						break;
	
					case 1:
						pause.setVisibility(View.VISIBLE);
						break;
	
					case 2:
					case 3:
					case 4:
						play.setVisibility(View.VISIBLE);
						break;
	
					case 5:
						failed.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
			else
			{
				// Unselected rows hide the action buttons and every player control and show a
				// 1-based number; for example, position 0 reads 1.
				Button setDefaultButton = (Button) v.findViewById(R.id.cailing_item_set_default);
				Button giveButton = (Button) v.findViewById(R.id.cailing_item_give);
				Button deleteButton = (Button) v.findViewById(R.id.cailing_item_delete);
				setDefaultButton.setVisibility(View.GONE);
				giveButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				
				serialNumber.setText(Integer.toString(pos + 1));
				serialNumber.setVisibility(View.VISIBLE);
				progress.setVisibility(View.INVISIBLE);
				play.setVisibility(View.INVISIBLE);
				pause.setVisibility(View.INVISIBLE);
				failed.setVisibility(View.INVISIBLE);
			}
			return v;
		}
	}

}
