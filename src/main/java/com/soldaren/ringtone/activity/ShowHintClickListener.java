package com.soldaren.ringtone.activity;

import android.view.View;

/**
 * Delegates to the panel's showCategories.
 */
class ShowHintClickListener implements View.OnClickListener {
    final CategoryPanel target;

    ShowHintClickListener(CategoryPanel panel) {
        target = panel;
    }

    @Override
    public void onClick(View v) {
        target.showCategories();
    }
}
