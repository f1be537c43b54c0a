/*
 * Keeps a SetRingDialog action item's checked flag in step with its checkbox, and opens a
 * follow-up prompt when certain items become checked.
 */
package com.soldaren.ringtone.activity;

import android.widget.CompoundButton;

class SetRingCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SetRingDialog.SetRingAdapter adapter;
    final int position;

    SetRingCheckListener(SetRingDialog.SetRingAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Prompts fire only on a change from unchecked to checked, judged by the stored flag
        // before it is updated below. With five items, the purchase item is index 3.
        if (this.position == this.adapter.owner.actionItems.size() - 2 && this.adapter.owner.actionItems.size() == 5) {// 铃音购买
            if (isChecked && !this.adapter.owner.actionItems.get(this.position).checked) {
                this.adapter.owner.showConfirmDialog();
            }
        }

        if (this.position == 1 || this.position == 0) {// 短信和来电铃声
            if (isChecked && !this.adapter.owner.actionItems.get(this.position).checked) {
                this.adapter.owner.promptSimChoice(this.position);
            }
        }
        this.adapter.owner.actionItems.get(this.position).checked = isChecked;
    }
}
