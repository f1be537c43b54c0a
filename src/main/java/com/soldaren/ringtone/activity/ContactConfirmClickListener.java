/*
 * Saves the contact ring settings through saveContactRings before finishing with RESULT_OK, so the
 * caller only sees OK after saving.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.view.View;

class ContactConfirmClickListener implements View.OnClickListener {
    final ContactRingSettingActivity activity;

    ContactConfirmClickListener(ContactRingSettingActivity anActivity) {
        activity = anActivity;
    }

    @Override
    public void onClick(View v) {
        activity.saveContactRings();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
