/*
 * List adapter over the user's made rings from the UserRingMake singleton, plus one trailing row
 * with a button that opens ring making. It registers itself as ring-list and upload listener, and
 * every callback only sends a message to RefreshHandler, which calls notifyDataSetChanged on the
 * thread that built the adapter. selectedPosition and playing, changed by these callbacks and by
 * the click listeners, decide which row is expanded with share or upload, delete and apply
 * buttons, and which play-state button it shows.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.ringtone.data.MakeRingData;
import com.soldaren.ringtone.data.UploadListener;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.data.RingDataSource;
import com.soldaren.ringtone.data.RingListListener;
import com.soldaren.ringtone.data.UserRingMake;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.PlayerManager;
import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.videoringtone.R;

class MyRingMakeAdapter extends BaseAdapter implements RingListListener, UploadListener {
    private static final String TAG = "MyRingMakeAdapter";
    /**
     * Each code leads to the same full refresh; the codes only tell the callbacks apart.
     */
    private static final int MSG_SELECTED_CHANGED = 10;
    private static final int MSG_SELECTION_CLEARED = 11;
    private static final int MSG_ITEM_UPDATED = 12;
    private static final int MSG_PLAYING_STATE = 13;
    private static final int MSG_LIST_RELOAD = 14;
    private static final int MSG_DATA_CHANGED = 15;
    private static final int MSG_ITEM_REFRESH = 16;

    //显示的数据管理器，从数据管理器中获取数据
    UserRingMake dataManager = null;
    //父activity
    Activity activity;
    //需要此值来绘制界面上的按钮
    int selectedPosition = -1;
    //用来从xml中载入view.
    private LayoutInflater inflater;
    //是否处于播放状态
    private boolean playing = false;

    public MyRingMakeAdapter(Activity activity) {
        super();
        this.activity = activity;
        this.dataManager = UserRingMake.getInstance();
        // The casts pick the setListener overload, so the adapter fills both the upload and the
        // ring-list listener slots.
        dataManager.setListener((UploadListener) this);
        dataManager.setListener((RingListListener) this);
        inflater = LayoutInflater.from(this.activity);
        // Handler's no-argument constructor binds to the current thread's Looper, so the adapter
        // must be constructed on a thread that has one.
        handler = new RefreshHandler();
    }

    /**
     * Only stores the index; the caller must trigger a redraw for the change to appear.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    //设置指定position对应条目上显示的内容
    private void bindItemView(View convertView, final int position) {
        // The cast requires every ring from this manager to be a MakeRingData; a null ring leaves
        // the recycled view's old contents unchanged.
        MakeRingData ring = (MakeRingData) dataManager.getRing(position);
        if (ring != null) {
            TextView songView = (TextView)convertView.findViewById(R.id.item_song_name);
            TextView authorView = (TextView)convertView.findViewById(R.id.item_artist);
            TextView timeView = (TextView)convertView.findViewById(R.id.item_duration);
            ImageView isPhoneSel = (ImageView)convertView.findViewById(R.id.item_select_sign1);
            ImageView isNotificationSel = (ImageView)convertView.findViewById(R.id.item_select_sign2);
            ImageView isAlarmSel = (ImageView)convertView.findViewById(R.id.item_select_sign3);
            isPhoneSel.setVisibility(View.VISIBLE);
            isNotificationSel.setVisibility(View.VISIBLE);
            isAlarmSel.setVisibility(View.VISIBLE);
    
            songView.setText(ring.name);
            authorView.setText(ring.artist);
            String uploadStatus;

            // With uploadState 0, progress -1 shows the error text, 0 shows nothing and any other
            // value shows the uploading text followed by the value and a percent sign, for example
            // 45 gives "45%"; any other uploadState shows the success text.
            if (ring.uploadState == 0) {
                if (ring.uploadProgress == -1) {
                    uploadStatus = activity.getResources().getString(R.string.upload_error);
                } else if (ring.uploadProgress == 0) {
                    uploadStatus = "";
                } else  {
                    uploadStatus = activity.getResources().getString(R.string.uploading) + String.valueOf(ring.uploadProgress) + "%";
                }
            } else {
                uploadStatus = activity.getResources().getString(R.string.upload_suc);
            }
           
            // The status is appended only when a user_uid is stored; for example duration 125
            // renders "02:05", or "02:05 " followed by the status.
            String userUID = PrefsHelper.getStringWithDefault(this.activity, "user_uid", "");
            if (TextUtils.isEmpty(userUID)) {
                timeView.setText(String.format("%02d:%02d", ring.duration/60, ring.duration%60));
            } else {
                timeView.setText(String.format("%02d:%02d %s", ring.duration/60, ring.duration%60, uploadStatus));
            }          
            // A zero duration hides the time text while INVISIBLE keeps its space in the layout.
            if (ring.duration == 0) {
                timeView.setVisibility(View.INVISIBLE);
            } else {
                timeView.setVisibility(View.VISIBLE);
            }

            // Each sign shows its true icon only when the manager's phone, notification or alarm
            // index equals this row's position.
            int sel_phone = dataManager.getPhoneSel();
            int sel_notification = dataManager.getNotificationSel();
            int sel_alarm = dataManager.getAlarmSel();
            isPhoneSel.setVisibility(View.VISIBLE);
            isNotificationSel.setVisibility(View.VISIBLE);
            isAlarmSel.setVisibility(View.VISIBLE);
            isPhoneSel.setImageResource(sel_phone == position ? R.drawable.ring_incoming_call_true : R.drawable.ring_incoming_call_false);
            isNotificationSel.setImageResource(sel_notification == position ? R.drawable.ring_notification_true : R.drawable.ring_notification_false);
            isAlarmSel.setImageResource(sel_alarm == position ? R.drawable.ring_alarm_true : R.drawable.ring_alarm_false);
        }
    }

    @Override
    public int getCount() {
        // One more than the ring count for the trailing ring-making row, so an empty list still
        // shows that row.
        return dataManager.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The trailing row has no data item, so it yields null.
        if ( position < dataManager.getCount() ) {
            return dataManager.getRing(position);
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
        
        // Ring rows come first and the last position uses the ringtone_diy layout. Only that
        // layout carries the "ringtone_diy" tag, so a recycled view of the wrong kind is discarded
        // and a fresh one inflated.
        if ( position < dataManager.getCount() ) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ring_item, null, false);
            } else {
                String viewType = (String) convertView.getTag();
                if (viewType != null) {
                    if (viewType.equalsIgnoreCase("ringtone_diy")) {
                        convertView = inflater.inflate(R.layout.ring_item, null, false);
                    }
                }
            }

            //设置显示的文字
            bindItemView(convertView, position);

            ProgressBar downloadProgressBar = (ProgressBar)convertView.findViewById(R.id.ringitem_download_progress);
            TextView sn = (TextView)convertView.findViewById(R.id.ringitem_serial_number);

            ImageButton playImageButton = (ImageButton)convertView.findViewById(R.id.ringitem_play);
            // The adapter's shared listeners are set on every bind, so a recycled view takes on
            // the current ones.
            playImageButton.setOnClickListener(this.playListener);
            ImageButton pauseImageButton = (ImageButton)convertView.findViewById(R.id.ringitem_pause);
            pauseImageButton.setOnClickListener(this.pauseListener);
            ImageButton failedImageButton = (ImageButton)convertView.findViewById(R.id.ringitem_failed);
            failedImageButton.setOnClickListener(this.failedListener);
            
            // Only the selected row shows action buttons and a play-state button; other rows show
            // their 1-based number, e.g. position 0 shows "1".
            if (position == selectedPosition) {
                MakeRingData ring = (MakeRingData) dataManager.getRing(position);
                Button shareOrUploadButton = (Button) convertView.findViewById(R.id.ring_item_button0);
                Button deleteButton = (Button) convertView.findViewById(R.id.ring_item_button1);
                Button applyButton = (Button) convertView.findViewById(R.id.ring_item_button2);
                shareOrUploadButton.setVisibility(View.VISIBLE);
                // The equals calls require filePath and rid to be non-null. Both branches set
                // listener, icon and text, because a recycled view may come from the other case.
                if (
                    (!ring.filePath.equals("") && ring.uploadState == 1 && !ring.rid.equals(""))
                    || (ring.filePath.equals("") && !ring.rid.equals(""))
                    ){  //上传成功了，或者ring的路径不存在，但rid存在
                    shareOrUploadButton.setOnClickListener(this.shareListener);
                    shareOrUploadButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ringitem_btn_share, 0, 0, 0);
                    shareOrUploadButton.setText(R.string.share);
                    
                } else {
                    shareOrUploadButton.setOnClickListener(this.uploadListener);
                    shareOrUploadButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ringitem_btn_upload, 0, 0, 0);
                    shareOrUploadButton.setText(R.string.upload);
                }
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(this.deleteListener);
                applyButton.setVisibility(View.VISIBLE);
                applyButton.setOnClickListener(this.applyListener);

                // All four state widgets are hidden first, so below at most one becomes visible,
                // and none for a player state outside 0 to 5.
                sn.setVisibility(View.INVISIBLE);
                downloadProgressBar.setVisibility(View.INVISIBLE);
                playImageButton.setVisibility(View.INVISIBLE);
                pauseImageButton.setVisibility(View.INVISIBLE);
                failedImageButton.setVisibility(View.INVISIBLE);

                // The player is only dereferenced when playing is true, so playing must be set
                // only while the service exists. The play button shows unless this ring's rid
                // number is the one currently playing.
                PlayerService player = PlayerManager.getInstance().getService();
                if (!playing || player.getCurrentRid() != dataManager.getRing(position).getRidNumber()) {
                    playImageButton.setVisibility(View.VISIBLE);
                } else {
                    // 按播放器状态显示对应的按钮
                    switch (player.getState()) {
                        case 5:
                            failedImageButton.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                        case 3:
                        case 4:
                            playImageButton.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            pauseImageButton.setVisibility(View.VISIBLE);
                            break;
                        case 0:
                            downloadProgressBar.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            } else {
                // Collapsed rows hide the action buttons with GONE so they take no space, while
                // the state widgets are only made INVISIBLE.
                Button shareOrUploadButton = (Button) convertView.findViewById(R.id.ring_item_button0);
                Button deleteButton = (Button) convertView.findViewById(R.id.ring_item_button1);
                Button applyButton = (Button) convertView.findViewById(R.id.ring_item_button2);
                shareOrUploadButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                applyButton.setVisibility(View.GONE);
                sn.setText(Integer.toString(position+1));
                sn.setVisibility(View.VISIBLE);
                downloadProgressBar.setVisibility(View.INVISIBLE);
                playImageButton.setVisibility(View.INVISIBLE);
                pauseImageButton.setVisibility(View.INVISIBLE);
                failedImageButton.setVisibility(View.INVISIBLE);
            }
        } else {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ringtone_diy, null, false);
                convertView.setTag("ringtone_diy");
            } else {
                String viewType = (String) convertView.getTag();
                if (viewType == null || !viewType.equalsIgnoreCase("ringtone_diy")) {
                    convertView = inflater.inflate(R.layout.ringtone_diy, null, false);
                    convertView.setTag("ringtone_diy");
                }
            }

            Button button = (Button) convertView.findViewById(R.id.btn_ringtone_diy);
            // A new MakeRingClickListener is attached on every bind; a layout without the button
            // is tolerated.
            if (button != null)
                button.setOnClickListener(new MakeRingClickListener(MyRingMakeAdapter.this));
        }
        return convertView;
    }

    // 当dataChanged的时候，adapter作为RingListListener，会收到通知。
    @Override
    public void onStatusChanged(RingDataSource dataSource, int operation) {
        // The operation code is not inspected; any change just redraws the list.
        handler.sendEmptyMessage(MSG_ITEM_UPDATED);
    }

    @Override
    public void onSetPlay(int position) {
        // The reported position becomes the selected row, and that row is marked as playing.
        playing = true;
        selectedPosition = position;
        // The fields are written on the calling thread, while the views change only when the
        // handler runs.
        handler.sendEmptyMessage(MSG_SELECTED_CHANGED);
    }

    @Override
    public void onCancelPlay() {
        // Stopping playback also collapses the expanded row.
        playing = false;
        selectedPosition = -1;
        handler.sendEmptyMessage(MSG_SELECTION_CLEARED);
    }

    @Override
    public void onPlayStatusChange() {
        // Redraw so the selected row swaps between its play, pause, progress or failed widget.
        handler.sendEmptyMessage(MSG_PLAYING_STATE);
    }

    @Override
    public void onUploadStart(RingData ring) {
        // All four upload callbacks ignore their arguments and just redraw; bindItemView reads
        // progress and state from the ring itself.
        handler.sendEmptyMessage(MSG_DATA_CHANGED);
    }

    @Override
    public void onUploadProgress(RingData ring, int progress) {
        handler.sendEmptyMessage(MSG_DATA_CHANGED);
    }

    @Override
    public void onUploadSuccess(RingData ring) {
        handler.sendEmptyMessage(MSG_DATA_CHANGED);
    }

    @Override
    public void onUploadFailure(RingData ring) {
        handler.sendEmptyMessage(MSG_DATA_CHANGED);
    }

    private RefreshHandler handler;

    // 任何消息都刷新列表
    private class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every message triggers a full notifyDataSetChanged, so each upload progress report
            // redraws the whole list.
            notifyDataSetChanged();
            super.handleMessage(msg);
        }
    }

    /**
     * Package-visible so DeleteClickListener can attach this one instance to both buttons of its
     * dialog.
     */
    DialogInterface.OnClickListener deleteConfirmListener = new DeleteConfirmListener(this);

    /**
     * The share, upload and delete listeners are single instances for all rows; they find the ring
     * through selectedPosition, not through the clicked view.
     */
    private View.OnClickListener shareListener = new ShareClickListener(this);

    private View.OnClickListener uploadListener = new UploadClickListener(this);

    private View.OnClickListener deleteListener = new DeleteClickListener(this);

    private View.OnClickListener applyListener = new ApplyRingClickListener(this);

    private View.OnClickListener playListener = new PlayToggleClickListener(this);

    private View.OnClickListener pauseListener = new PauseClickListener(this);
          
    private View.OnClickListener failedListener = new RetryClickListener(this);
}
