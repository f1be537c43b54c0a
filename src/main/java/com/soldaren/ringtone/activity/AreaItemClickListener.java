/*
 * Handles taps in the area list by passing the chosen city name to whoever supplied the dialog's
 * handler, then closing the dialog.
 */
package com.soldaren.ringtone.activity;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.soldaren.ringtone.kernel.AppLogger;

/**
 * Sends the tapped city to the dialog's handler as MSG_CHANGE_AREA, with the name in obj, then
 * dismisses.
 */
class AreaItemClickListener implements AdapterView.OnItemClickListener {
    final AreaPickerDialog dialog;

    AreaItemClickListener(AreaPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // The tapped position is stored before the redraw request so the adapter can compare rows
        // against it. The range check below keeps the index inside cityNames.
        dialog.selectedIndex = position;
        dialog.areaAdapter.notifyDataSetChanged();
        if (dialog.selectedIndex > -1 && dialog.selectedIndex < dialog.cityNames.length) {
            AppLogger.verbose(AreaPickerDialog.TAG, "选择地域：" + dialog.cityNames[dialog.selectedIndex]);
            Message msg = new Message();
            msg.what = RingListView.MSG_CHANGE_AREA;
            msg.obj = dialog.cityNames[dialog.selectedIndex];
            dialog.resultHandler.sendMessage(msg);
        }
        // 清理掉列表选中状态
        dialog.selectedIndex = -1;
        // selectedIndex was reset just above so a reopened dialog starts with no row checked. The
        // dialog closes whether or not a message was sent.
        dialog.dismiss();
    }

}
