/*
 * Drives the collected-ring list: rows come from the UserRingCollect singleton, and the adapter
 * registers itself as that collection's listener. Playback callbacks update playing and
 * selectedPosition, then post a message to RefreshHandler, which redraws the whole list. getView
 * renders the selected row expanded, with share, delete and apply buttons plus one player control
 * chosen from PlayerService status. Every other row is collapsed and shows its serial number.
 * Deletion runs through deleteConfirmListener, which reads and clears selectedPosition before
 * removing the ring.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.data.RingDataSource;
import com.soldaren.ringtone.data.RingListListener;
import com.soldaren.ringtone.data.UserRingCollect;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.PlayerManager;
import com.soldaren.videoringtone.R;

class CollectRingListAdapter extends BaseAdapter implements
		RingListListener {
	private static final String TAG = "CollectRingListAdapter";
	/**
	 * Used only as message what codes. RefreshHandler treats each of them the same way.
	 */
	private static final int MSG_PLAYING = 10;
	private static final int MSG_STOPPED = 11;
	private static final int MSG_DATA_CHANGED = 12;
	private static final int MSG_PAUSED = 13;
	private static final int MSG_RESERVED = 14;

	/**
	 * The row shown expanded, or -1 for none. onSetPlay and setSelectedPosition set it, and
	 * onCancelPlay and the delete confirmation clear it.
	 */
	int selectedPosition = -1;
	Activity activity;
	UserRingCollect ringManager;
	/**
	 * True from onSetPlay until onCancelPlay. Only while it is true can the selected row show player
	 * status.
	 */
	private boolean playing = false;

	private LayoutInflater inflater;
	private RefreshHandler handler;

	/**
	 * Package-visible so the delete confirmation dialog can be given this listener. It acts on
	 * selectedPosition.
	 */
	DialogInterface.OnClickListener deleteConfirmListener = new RingDeleteConfirmListener(
			this);
	/**
	 * One shared instance per action is attached to every row's buttons.
	 */
	private View.OnClickListener shareClickListener = new CollectRingShareClickListener(this);
	private View.OnClickListener deleteClickListener = new CollectRingDeleteClickListener(this);
	private View.OnClickListener applyClickListener = new CollectRingApplyClickListener(this);
	private View.OnClickListener playClickListener = new CollectRingPlayClickListener(this);
	private View.OnClickListener pauseClickListener = new CollectRingPauseClickListener(this);
	private View.OnClickListener failedClickListener = new CollectRingFailedClickListener(this);

	public CollectRingListAdapter(Activity activity) {
		super();
		this.activity = activity;
		ringManager = UserRingCollect.getInstance();
		ringManager.setListener(this);
		this.inflater = LayoutInflater.from(activity);
		handler = new RefreshHandler();
	}

	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
	}

	/**
	 * Fills the name, artist, duration and three assignment icons for one row. Duration is in
	 * whole seconds and shown as mm:ss, so 125 gives 02:05, and 0 hides the field. Each icon
	 * compares rd.rid case-insensitively with the matching assigned ring id, so those getters must
	 * not return null.
	 */
	private void bindRingView(View view, int position) {
		RingData rd = ringManager.getRing(position);
		TextView ringNameView, ringAuthorView, ringDuration;
		ImageView phoneRingSign, notifRingSign, alarmRingSign;

		ringNameView = (TextView) view.findViewById(R.id.item_song_name);
		ringAuthorView = (TextView) view.findViewById(R.id.item_artist);
		ringDuration = (TextView) view.findViewById(R.id.item_duration);

		phoneRingSign = (ImageView) view.findViewById(R.id.item_select_sign1);
		notifRingSign = (ImageView) view.findViewById(R.id.item_select_sign2);
		alarmRingSign = (ImageView) view.findViewById(R.id.item_select_sign3);
		phoneRingSign.setVisibility(View.VISIBLE);
		notifRingSign.setVisibility(View.VISIBLE);
		alarmRingSign.setVisibility(View.VISIBLE);

		ringNameView.setText(rd.name);
		ringAuthorView.setText(rd.artist);
		ringDuration.setText(String.format("%02d:%02d", rd.duration / 60,
				rd.duration % 60));

		if (rd.duration == 0)
			ringDuration.setVisibility(View.INVISIBLE);
		else
			ringDuration.setVisibility(View.VISIBLE);

		phoneRingSign.setVisibility(View.VISIBLE);
		notifRingSign.setVisibility(View.VISIBLE);
		alarmRingSign.setVisibility(View.VISIBLE);
		phoneRingSign
				.setImageResource(ringManager.getPhoneRingId().equalsIgnoreCase(
						rd.rid) ? R.drawable.ring_incoming_call_true
						: R.drawable.ring_incoming_call_false);
		notifRingSign
				.setImageResource(ringManager.getNotifRingId()
						.equalsIgnoreCase(rd.rid) ? R.drawable.ring_notification_true
						: R.drawable.ring_notification_false);
		alarmRingSign.setImageResource(ringManager.getAlarmRingId()
				.equalsIgnoreCase(rd.rid) ? R.drawable.ring_alarm_true
				: R.drawable.ring_alarm_false);
	}

	@Override
	public int getCount() {
		return ringManager.getCount();
	}

	@Override
	public Object getItem(int position) {
		if (position < ringManager.getCount()) {
			return ringManager.getRing(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		// Positions at or past getCount skip binding and return convertView as given.
		if (position < ringManager.getCount()) {
			if (itemView == null) {
				itemView = inflater.inflate(R.layout.ring_item, null, false);
			} else {
				// A recycled view tagged system_ringtone is not reused; a fresh ring_item is
				// inflated instead. Untagged or otherwise tagged views are rebound in place.
				String tag = (String) itemView.getTag();
				if (tag != null && tag.equalsIgnoreCase("system_ringtone")) {
					itemView = inflater.inflate(R.layout.ring_item, null, false);
				}
			}

			this.bindRingView(itemView, position);

			ProgressBar bar = (ProgressBar) itemView
					.findViewById(R.id.ringitem_download_progress);

			TextView serialNumberText = (TextView) itemView
					.findViewById(R.id.ringitem_serial_number);

			ImageButton playButton = (ImageButton) itemView
					.findViewById(R.id.ringitem_play);
			// Click listeners are reattached on every bind, since the view may be recycled from
			// any row.
			playButton.setOnClickListener(playClickListener);

			ImageButton pauseButton = (ImageButton) itemView
					.findViewById(R.id.ringitem_pause);
			pauseButton.setOnClickListener(pauseClickListener);

			ImageButton failedButton = (ImageButton) itemView
					.findViewById(R.id.ringitem_failed);
			failedButton.setOnClickListener(failedClickListener);

			// On the expanded row, the three action buttons appear and the serial number gives way
			// to a single player control.
			if (position == selectedPosition) { // 显示正在播放的列表项
				RingData rd = ringManager.getRing(position);

				Button shareButton = (Button) itemView
						.findViewById(R.id.ring_item_button0);
				Button deleteButton = (Button) itemView
						.findViewById(R.id.ring_item_button1);
				Button applyButton = (Button) itemView
						.findViewById(R.id.ring_item_button2);

				// Reduces to: share is visible when cailingId is empty or hasMedia is not 0. rd.cailingId must not
				// be null.
				if (rd.cailingId.equals("") || (!rd.cailingId.equals("") && rd.hasMedia != 0)) {
					shareButton.setVisibility(View.VISIBLE);
				} else {
					shareButton.setVisibility(View.GONE);
				}
				shareButton.setOnClickListener(shareClickListener);

				deleteButton.setVisibility(View.VISIBLE);
				deleteButton.setOnClickListener(deleteClickListener);

				applyButton.setVisibility(View.VISIBLE);
				applyButton.setOnClickListener(applyClickListener);

				// Everything in the status slot is hidden first, so the checks below show at most
				// one control.
				serialNumberText.setVisibility(View.INVISIBLE);
				bar.setVisibility(View.INVISIBLE);
				playButton.setVisibility(View.INVISIBLE);
				pauseButton.setVisibility(View.INVISIBLE);
				failedButton.setVisibility(View.INVISIBLE);

				// The service is queried only while playing is true, so it must be available
				// whenever onSetPlay has fired.
				PlayerService svc = PlayerManager.getInstance().getService();
				if (playing
						&& (svc.getCurrentRidNumber() == ringManager.getRing(position)
								.getRidNumber())) {
					// Each status value selects one control. An unlisted value leaves the slot
					// empty, so the expanded row then shows only its action buttons.
					switch (svc.getStatus()) {
					case 0:
						bar.setVisibility(View.VISIBLE);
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

					default:
						break;
					}
				} else {
					// When nothing is playing, or another ring is current, the expanded row offers
					// the play button.
					playButton.setVisibility(View.VISIBLE);
				}
			} else { // 显示正常的列表项
				Button shareButton = (Button) itemView
						.findViewById(R.id.ring_item_button0);
				Button deleteButton = (Button) itemView
						.findViewById(R.id.ring_item_button1);
				Button applyButton = (Button) itemView
						.findViewById(R.id.ring_item_button2);

				// On a collapsed row, the buttons are hidden because a recycled view may come from
				// the expanded row.
				shareButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				applyButton.setVisibility(View.GONE);

				// Serial numbers are one-based, so position 0 shows 1.
				serialNumberText.setText(Integer.toString(position + 1));
				serialNumberText.setVisibility(View.VISIBLE);
				bar.setVisibility(View.INVISIBLE);
				playButton.setVisibility(View.INVISIBLE);
				pauseButton.setVisibility(View.INVISIBLE);
				failedButton.setVisibility(View.INVISIBLE);
			}
		}
		return itemView;
	}

	/**
	 * Created with no Looper argument, so messages run on the thread that constructed the adapter.
	 * Every message triggers a full notifyDataSetChanged, whatever its what code.
	 */
	private class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			CollectRingListAdapter.this.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	}

	@Override
	public void onStatusChanged(RingDataSource ringList, int position) {
		handler.sendEmptyMessage(MSG_DATA_CHANGED);
	}

	@Override
	public void onSetPlay(int position) {
		// The position reported by onSetPlay becomes the expanded row.
		playing = true;
		selectedPosition = position;
		handler.sendEmptyMessage(MSG_PLAYING);
	}

	@Override
	public void onCancelPlay() {
		// Clearing both collapses the expanded row and stops player status from showing on any
		// row.
		playing = false;
		selectedPosition = -1;
		handler.sendEmptyMessage(MSG_STOPPED);
	}

	@Override
	public void onPlayStatusChange() {
		// Only a redraw is needed, because getView reads the current status from PlayerService.
		handler.sendEmptyMessage(MSG_PAUSED);
	}

}
