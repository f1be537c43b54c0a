/*
 * Closes the contact ring screen with RESULT_CANCELED and saves nothing, unlike the confirm
 * listener, which saves first.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;
import android.view.View;

class ContactCancelClickListener implements View.OnClickListener {
    final ContactRingSettingActivity activity;

    ContactCancelClickListener(ContactRingSettingActivity anActivity) {
        activity = anActivity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
