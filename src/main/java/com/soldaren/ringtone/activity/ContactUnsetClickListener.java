package com.soldaren.ringtone.activity;

import android.content.ContentValues;
import android.view.View;

class ContactUnsetClickListener implements View.OnClickListener {
    final ContactRingSettingActivity.ContactRingAdapter adapter;
    final String key;
    final ContactRingSettingActivity.ContactViewHolder holder;
    final String defaultText;
    final ContentValues values;

    ContactUnsetClickListener(ContactRingSettingActivity.ContactRingAdapter anAdapter, String aKey,
                              ContactRingSettingActivity.ContactViewHolder aHolder, String defaultText, ContentValues values) {
        adapter = anAdapter;
        key = aKey;
        holder = aHolder;
        this.defaultText = defaultText;
        this.values = values;
    }

    @Override
    public void onClick(View v) {
        // Removes the key so it has no entry at all. It shows defaultText, marks user_set "0" and
        // swaps the icons the opposite way from Reset.
        adapter.activity.ringSettings.remove(key);
        holder.ringText.setText(defaultText);
        values.put("user_set", "0");
        holder.resetIcon.setVisibility(View.VISIBLE);
        holder.defaultIcon.setVisibility(View.INVISIBLE);
    }
}
