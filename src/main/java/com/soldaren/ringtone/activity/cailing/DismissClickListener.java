/*
 * Closes the BuyCailingDialog when the view it is attached to is clicked.
 */
package com.soldaren.ringtone.activity.cailing;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final BuyCailingDialog dialog;

    DismissClickListener(BuyCailingDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
