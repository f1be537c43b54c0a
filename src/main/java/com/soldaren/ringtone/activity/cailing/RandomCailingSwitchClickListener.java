/*
 * Forwards clicks on the random-cailing switch to CailingManageActivity.toggleRandomCailing, which
 * flips, saves and uploads the state.
 */
package com.soldaren.ringtone.activity.cailing;

import android.view.View;

/**
 * Click handler that forwards to the activity's toggleRandomCailing.
 */
class RandomCailingSwitchClickListener implements View.OnClickListener {
    final CailingManageActivity activity;

    RandomCailingSwitchClickListener(CailingManageActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.toggleRandomCailing();
    }
}
