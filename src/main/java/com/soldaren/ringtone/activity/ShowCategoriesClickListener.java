/*
 * Click listener fixed to one CategoryPanel, so every view it is set on opens that same panel's
 * categories.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

/**
 * Delegates to the panel's showCategories.
 */
class ShowCategoriesClickListener implements View.OnClickListener {
    final CategoryPanel panel;

    ShowCategoriesClickListener(CategoryPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        panel.showCategories();
    }
}
