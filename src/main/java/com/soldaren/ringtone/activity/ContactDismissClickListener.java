/*
 * Finishes the contact ring screen with RESULT_CANCELED without saving, the same as the cancel
 * listener.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.view.View;

class ContactDismissClickListener implements View.OnClickListener {
    final ContactRingSettingActivity activity;

    ContactDismissClickListener(ContactRingSettingActivity anActivity) {
        activity = anActivity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
