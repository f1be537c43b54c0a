/*
 * Dialog for choosing where a ring is applied: a checkable list of action items (incoming call,
 * message, alarm, contact) with OK and cancel buttons. Each row's checkbox is tied to a
 * SetRingItem flag through SetRingCheckListener, and a row tap toggles the checkbox through
 * SetRingItemClickListener. Checking either of the first two items can open a SIM choice whose
 * result lands in selectedSim. Checking the purchase item of a five-item list opens a confirmation
 * whose buttons write the flag back. The dialog also tells PlayerService while it is on screen.
 */
package com.soldaren.ringtone.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.GioneeRingtoneUtil;
import com.soldaren.ringtone.util.widget.DialogFactory;
import com.soldaren.videoringtone.R;

import java.util.ArrayList;

public class SetRingDialog extends Dialog {
    private static final String SET_RING_TAG = "SetRingDialog";
    /**
     * Index of the SIM chosen in the prompt, 0 or 1; it stays 0 unless an entry in the prompt is
     * tapped.
     */
    int selectedSim = 0;
    Context context;
    RingData ringData;
    String listId;
    SetRingAdapter actionAdapter;
    /**
     * Built in onCreate, so it is null until the dialog is first created; listeners index it by
     * position and treat the last entry as the contact item.
     */
    ArrayList<SetRingItem> actionItems;
    private Button cancelButton;
    private ListView actionList;
    private Button okButton;
    private AdapterView.OnItemClickListener itemClickListener = new SetRingItemClickListener(this);

    /**
     * Leaves context, ringData and listId unset, although onCreate and the listeners read all
     * three.
     */
    public SetRingDialog(Context context) {
        super(context);
    }

    /**
     * The listId is passed on with ringData when the ring is set.
     */
    public SetRingDialog(Context context, int theme, RingData ringData, String listId) {
        super(context, theme);
        this.context = context;
        this.ringData = ringData;
        this.listId = listId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_ring);
        // 初始化控件
        actionList = (ListView) findViewById(R.id.set_ring_action_list);
        actionList.setItemsCanFocus(false);
        // Rows are kept from taking focus so that row taps reach itemClickListener even though
        // each row holds a checkbox.
        actionList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        actionList.setOnItemClickListener(this.itemClickListener);

        cancelButton = (Button) findViewById(R.id.set_ring_cancel);
        actionAdapter = new SetRingAdapter();

        cancelButton.setOnClickListener(new SetRingCancelListener(this));

        okButton = (Button) findViewById(R.id.set_ring__ok);
        okButton.setOnClickListener(new SetRingOkListener(this));

        setCanceledOnTouchOutside(true);
        // Four items in this order, with only the incoming call item starting checked. Index 0 and
        // 1 can trigger the SIM prompt, and the last item opens ContactRingSettingActivity.
        actionItems = new ArrayList<SetRingItem>();
        actionItems.add(new SetRingItem(context.getResources().getString(R.string.set_ring_incoming_call), true, R.drawable.icon_ring_call));
        actionItems.add(new SetRingItem(context.getResources().getString(R.string.set_ring_message), false, R.drawable.icon_ring_sms));
        actionItems.add(new SetRingItem(context.getResources().getString(R.string.set_ring_alarm), false, R.drawable.icon_ring_alarm));
        actionItems.add(new SetRingItem(context.getResources().getString(R.string.set_ring_contact), false, R.drawable.icon_ring_contact));

        // Attached only after actionItems exists, since getCount reads its size.
        actionList.setAdapter(actionAdapter);
    }

    final void promptSimChoice(int position) {
        // 如果是金立双卡手机，需要选择sim卡1或sim卡2设置铃声
        if ((position == 0 || position == 1)) {
            // Positions other than 0 and 1, or devices failing either check, get no prompt and
            // leave selectedSim unchanged.
            if (GioneeRingtoneUtil.isGionee() && GioneeRingtoneUtil.isDualSim()) {
                String[] items = new String[]{"sim卡1", "sim卡2"};
                new AlertDialog.Builder(
                        context).setTitle("请选择sim卡").setSingleChoiceItems(items, 0, new SimCardChoiceListener(this)).show();
            }
        }
    }

    /**
     * Its buttons write the purchase item's flag and refresh the list, so the checkbox ends up
     * matching the answer.
     */
    final void showConfirmDialog() {
        new DialogFactory.AlertDialogBuilder(context)
                .setTitle(R.string.hint)
                .setMessage(R.string.buy_cailing_confirm)
                .setPositiveButton(R.string.ok, new ConfirmPositiveListener(this))
                .setNegativeButton(R.string.cancel, new ConfirmNegativeListener(this))
                .create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set while the dialog is visible and cleared again in onStop.
        PlayerService.setDialogShown(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerService.setDialogShown(false);
    }

    class SetRingItem {
        private String description;
        private int iconRes;
        boolean checked;

        public SetRingItem(String description, boolean checked, int iconRes) {
            this.description = description;
            this.checked = checked;
            this.iconRes = iconRes;
        }
    }

    class SetRingAdapter extends BaseAdapter {

        // 外部对话框，供监听器使用
        final SetRingDialog owner = SetRingDialog.this;

        /**
         * Receives the owning adapter so it can reach the dialog's context for resources.
         */
        Html.ImageGetter imageGetter = new HtmlImageGetter(this);

        private SetRingAdapter() {
        }

        @Override
        public int getCount() {
            return actionItems.size();
        }

        @Override
        public Object getItem(int position) {
            return actionItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call instead of reusing convertView, so each checkbox
            // gets a fresh listener bound to its position.
            View view = getLayoutInflater().inflate(R.layout.listitem_set_ring, null);
            TextView descView = (TextView) view.findViewById(R.id.ringtype_desc);
            CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
            ImageView imageView = (ImageView) view.findViewById(R.id.ringtype_icon);
            // The listener is attached before setChecked below, so restoring a checked item calls
            // it with the flag already true; that shows no prompt and rewrites the same value.
            cb.setOnCheckedChangeListener(new SetRingCheckListener(this, position));
            // The last row, the contact item, gets an arrow background because tapping it opens
            // another screen.
            if (position == actionItems.size() - 1) {
                cb.setBackgroundResource(R.drawable.set_ring_right_arraw);
            }
            if (actionItems.get(position).checked) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }

            // With five items, the second-to-last label gets a tag image whose src is the drawable
            // id as decimal text; HtmlImageGetter parses it back.
            if (position == actionItems.size() - 2 && actionItems.size() == 5) {
                descView.setText(Html.fromHtml(actionItems.get(position).description + " <img src=\"" + R.drawable.set_ring_cailing_tag + "\" align='center'/>", imageGetter, null));
            } else {
                descView.setText(actionItems.get(position).description);
            }
            imageView.setImageResource(actionItems.get(position).iconRes);
            return view;
        }
    }

}
