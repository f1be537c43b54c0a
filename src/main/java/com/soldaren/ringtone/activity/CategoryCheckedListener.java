/*
 * Makes two RadioGroups behave as one choice across the upload dialog's ten category buttons and
 * stores the chosen code in the dialog's category field.
 */
package com.soldaren.ringtone.activity;

import android.widget.CompoundButton;

import com.soldaren.videoringtone.R;

class CategoryCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final RingUploadDialog dialog;

    CategoryCheckedListener(RingUploadDialog d) {dialog = d;}

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only checking matters; the unchecked events fired by clearCheck come back here with
        // false and are ignored.
        if (isChecked) {
            // A RadioGroup only keeps its own children exclusive, so checking a button clears the
            // other group.
            if (buttonView.getParent() == dialog.categoryGroup1) {
                dialog.categoryGroup2.clearCheck();
            } else {
                dialog.categoryGroup1.clearCheck();
            }

            // Ids map to codes 1 to 6 and 31 to 34, for example chunyinyue gives 32. An unlisted
            // id leaves category unchanged.
            if (buttonView.getId() == R.id.liuxingjinqu) {
                dialog.category = 1;
            } else if (buttonView.getId() == R.id.xinxiduanxi) {
                dialog.category = 2;
            } else if (buttonView.getId() == R.id.yingshiguanggao) {
                dialog.category = 3;
            } else if (buttonView.getId() == R.id.djwuqu) {
                dialog.category = 4;
            } else if (buttonView.getId() == R.id.dongmanyouxi) {
                dialog.category = 5;
            } else if (buttonView.getId() == R.id.gaoxiaolinglei) {
                dialog.category = 6;
            } else if (buttonView.getId() == R.id.rihanchaoliu) {
                dialog.category = 31;
            } else if (buttonView.getId() == R.id.chunyinyue) {
                dialog.category = 32;
            } else if (buttonView.getId() == R.id.oumeiliuxing) {
                dialog.category = 33;
            } else if (buttonView.getId() == R.id.yueyuliuxing) {
                dialog.category = 34;
            }
        }
    }
}
