/*
 * Click listener for the set button on the selected ring list row. It makes that ring's file the
 * default sound for the list's type through RingtoneUtils, shows a toast naming the ring and the
 * type, and passes the type to RingSetter. Every value is read from the panel's bound list at
 * selectedPosition.
 */
package com.soldaren.ringtone.activity;

import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.RingSetter;
import com.soldaren.ringtone.util.RingtoneUtils;
import com.soldaren.videoringtone.R;

import java.io.File;

class RingListSetRingClickListener implements View.OnClickListener {
	final RingListPanel.RingListAdapter adapter;
	RingListSetRingClickListener(RingListPanel.RingListAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		
		String title = "";
		// When the list holds no ring at selectedPosition, the click ends here with no effect.
		RingData ringData = adapter.panel.ringDataList.getRing(adapter.panel.selectedPosition);
		if (ringData == null) {
			return;
		}
		RingtoneUtils ru = new RingtoneUtils(AppInfoUtils.getContext());
		File file = new File(adapter.panel.ringDataList.getRing(adapter.panel.selectedPosition).filePath);
		// If no file exists at filePath, the click does nothing and shows no message.
		if (file.exists()) {
			ru.setDefaultRingtone(adapter.panel.ringDataList.getType(), Uri.fromFile(file));
			String name = adapter.panel.ringDataList.getRing(adapter.panel.selectedPosition).name;
			String hint = adapter.panel.context.getResources().getString(R.string.set_ring_hint2);
			// 1：来电，2：短信，4：闹钟
			switch (adapter.panel.ringDataList.getType()) {
			case RingtoneManager.TYPE_RINGTONE:
				title = name + hint + adapter.panel.context.getResources().getString(R.string.set_ring_incoming_call);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				title = name + hint + adapter.panel.context.getResources().getString(R.string.set_ring_message);
				break;
			case RingtoneManager.TYPE_ALARM:
				title = name + hint + adapter.panel.context.getResources().getString(R.string.set_ring_alarm);
				break;
			// Any other type still sets the ringtone, but the toast text is empty.
			default:
				break;
			}
			Toast.makeText(adapter.panel.context, title, Toast.LENGTH_LONG).show();
			RingSetter.peekInstance().notifyTypeOnly(adapter.panel.ringDataList.getType());
		}
	}
	
}
