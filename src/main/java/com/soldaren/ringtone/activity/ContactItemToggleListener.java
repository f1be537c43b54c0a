/*
 * Lets a tap anywhere on a contact row flip that row's checkbox.
 */
package com.soldaren.ringtone.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.soldaren.videoringtone.R;

class ContactItemToggleListener implements AdapterView.OnItemClickListener {
    final ContactRingSettingActivity activity;

    ContactItemToggleListener(ContactRingSettingActivity anActivity) {
        activity = anActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.contact_item_check);
        // setChecked notifies any OnCheckedChangeListener on the box, so a row tap records the
        // change the same way a direct check does.
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
        } else {
            checkBox.setChecked(true);
        }
    }
}
