package com.soldaren.ringtone.activity;

import android.content.ContentValues;
import android.view.View;

class ContactUnsetClickListener implements View.OnClickListener {
    final ContactRingSettingActivity.ContactRingAdapter adapter;
    final String contactId;
    final ContactRingSettingActivity.ContactViewHolder holder;
    final String ringtoneTitle;
    final ContentValues values;

    ContactUnsetClickListener(ContactRingSettingActivity.ContactRingAdapter anAdapter, String aContactId,
                              ContactRingSettingActivity.ContactViewHolder aHolder, String ringtoneTitle, ContentValues values) {
        adapter = anAdapter;
        contactId = aContactId;
        holder = aHolder;
        this.ringtoneTitle = ringtoneTitle;
        this.values = values;
    }

    @Override
    public void onClick(View v) {
        // Removes the contact so it has no entry at all. It shows ringtoneTitle, marks user_set "0" and
        // swaps the icons the opposite way from Reset.
        adapter.activity.ringSettings.remove(contactId);
        holder.ringText.setText(ringtoneTitle);
        values.put("user_set", "0");
        holder.resetIcon.setVisibility(View.VISIBLE);
        holder.defaultIcon.setVisibility(View.INVISIBLE);
    }
}
