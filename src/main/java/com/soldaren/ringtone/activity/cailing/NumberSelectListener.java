package com.soldaren.ringtone.activity.cailing;

import android.content.DialogInterface;

class NumberSelectListener implements DialogInterface.OnClickListener {
    private final GiveCailingActivity activity;
    private final String[] numbers;

    NumberSelectListener(GiveCailingActivity activity, String[] numbers) {
        this.activity = activity;
        this.numbers = numbers;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        // which must be a valid index into numbers. Spaces and dashes are dropped, e.g. "138
        // 1234-5678" becomes "13812345678"; a null entry is set unchanged.
        String phoneNumber = numbers[which];
        if (phoneNumber != null) {
            phoneNumber = phoneNumber.trim();
            phoneNumber = phoneNumber.replace(" ", "");
            phoneNumber = phoneNumber.replace("-", "");
        }
        activity.phoneInput.setText(phoneNumber);
    }
}
