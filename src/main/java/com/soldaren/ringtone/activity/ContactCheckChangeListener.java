/*
 * Keeps one row's checkbox state in the activity. ringSettings holds 1 or 0 per contact id, and
 * checkedStates holds the same choice by list position.
 */
package com.soldaren.ringtone.activity;

import android.widget.CompoundButton;

class ContactCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    final ContactRingSettingActivity.ContactRingAdapter adapter;
    final String contactId;
    /**
     * The row index this listener was created for. It must stay a valid index into checkedStates.
     */
    final int position;

    ContactCheckChangeListener(ContactRingSettingActivity.ContactRingAdapter anAdapter, String aContactId,
                               int pos) {
        adapter = anAdapter;
        contactId = aContactId;
        position = pos;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores 1 or 0 for the contact and mirrors the state into checkedStates. That array must have
        // an entry at position.
        if (isChecked) {
            adapter.activity.ringSettings.put(contactId, 1);
            adapter.activity.checkedStates[position] = true;
        } else {
            adapter.activity.ringSettings.put(contactId, 0);
            adapter.activity.checkedStates[position] = false;
        }
    }
}
