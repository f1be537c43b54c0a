/*
 * Handles taps on SetRingDialog rows by flipping the row's checkbox, which runs
 * SetRingCheckListener and updates the item flag. Tapping the last row also opens
 * ContactRingSettingActivity with the ring and list id, then closes the dialog.
 */
package com.soldaren.ringtone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.videoringtone.R;

class SetRingItemClickListener implements AdapterView.OnItemClickListener {
    final SetRingDialog dialog;

    SetRingItemClickListener(SetRingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
        // Toggling through the checkbox rather than the flag puts row taps on the same path as
        // direct checkbox taps, prompts included.
        if (cb.isChecked()) {
            AppLogger.verbose("SetRingDialog", "onItemClick:" + position + "set to unchecked");
            cb.setChecked(false);
        } else {
            AppLogger.verbose("SetRingDialog", "onItemClick:" + position + "set to checked");
            cb.setChecked(true);
        }

        if (position == this.dialog.actionItems.size() - 1) {
            com.umeng.a.f.b(this.dialog.context, "SET_CONTACT_RING");
            // The ring travels as the parcelable extra ringdata and the list id as the string
            // extra listid; the dialog is dismissed after the activity is started.
            Intent intent = new Intent(this.dialog.context, ContactRingSettingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("ringdata", this.dialog.ringData);
            intent.putExtras(bundle);
            intent.putExtra("listid", this.dialog.listId);
            this.dialog.context.startActivity(intent);
            this.dialog.dismiss();
        }
    }
}
