package com.soldaren.ringtone.activity;

import android.content.ContentValues;
import android.view.View;

import com.soldaren.videoringtone.R;

class ContactResetClickListener implements View.OnClickListener {
    final ContactRingSettingActivity.ContactRingAdapter adapter;
    final String contactId;
    final ContactRingSettingActivity.ContactViewHolder holder;
    final ContentValues values;

    ContactResetClickListener(ContactRingSettingActivity.ContactRingAdapter anAdapter, String aContactId,
                              ContentValues values, ContactRingSettingActivity.ContactViewHolder aHolder) {
        adapter = anAdapter;
        contactId = aContactId;
        this.values = values;
        holder = aHolder;
    }

    @Override
    public void onClick(View v) {
        // Puts 0 for the contact, unlike Unset which removes it. It marks user_set "1" and shows the
        // default ring text with the default icon.
        adapter.activity.ringSettings.put(contactId, 0);
        values.put("user_set", "1");
        holder.ringText.setText(R.string.default_ring);
        holder.resetIcon.setVisibility(View.INVISIBLE);
        holder.defaultIcon.setVisibility(View.VISIBLE);
    }
}
