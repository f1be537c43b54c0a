/*
 * Handles the collect button for the ring at the list view's selected position. When no ring is
 * there, it reports an event with the list type, position and ring count. Otherwise it logs the
 * collect, adds the ring to the user collection if absent and shows a toast. It then reports the
 * collect to the server from a new thread through CollectRunnable.
 */
package com.soldaren.ringtone.activity;

import android.view.View;
import android.widget.Toast;

import com.soldaren.ringtone.activity.RingListView.RingListAdapter;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.data.UserRingCollect;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.kernel.FileLogger;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.videoringtone.R;

class CollectClickListener implements View.OnClickListener {
	final RingListAdapter adapter;
	CollectClickListener(RingListAdapter a) {adapter = a;}

	@Override
	public void onClick(View v) {
		AppLogger.verbose(RingListView.TAG, "RingtoneDuoduo: click collect button!");
		RingData ringData = adapter.ringList.getRing(adapter.ringListView.selectedPos);
		if (ringData == null) {
			AppInfoUtils.reportEvent("get ring from list error! list is "+ adapter.ringList.getType() + ", pos = "+ adapter.ringListView.selectedPos + ", len = "+ adapter.ringList.getRingCount());
		} else {
			ClientLogger.getInstance().logCollectRing(adapter.ringList.getType(), ringData);
			UserRingCollect userCollect = UserRingCollect.getInstance();
			// Guards against a duplicate entry; the success toast below shows either way.
			if (!userCollect.containsRing(ringData)) {
				userCollect.addRing(ringData);
			}
			Toast.makeText(adapter.ringListView.activity, R.string.add_favorite_suc, Toast.LENGTH_SHORT).show();
			try {
				// rid is a String, so a non-numeric value such as "abc" throws here. The catch
				// below reports it, and the local collect and toast still stand while only the
				// server report is skipped.
				int rid = Integer.valueOf(ringData.rid);
				// The network report runs on its own thread to keep it off the UI thread.
				new Thread(new CollectRunnable(this, rid)).start();
			} catch (Exception e) {
				AppInfoUtils.reportEvent("Error when collect ring. data.rid = "+ringData.rid+"\n"+FileLogger.stackTraceToString(e));
			}
		}
	}
}
