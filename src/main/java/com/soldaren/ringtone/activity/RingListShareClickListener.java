/*
 * Share button of the ring list. It takes the ring at the view's selected position, turns its aac,
 * mp3 and ring paths into full URLs using the list's base URL, and opens the share dialog. The
 * paths are rewritten on the RingData the list holds, so later readers of that ring also see the
 * full paths.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.activity.RingListView.RingListAdapter;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.kernel.AppLogger;

class RingListShareClickListener implements View.OnClickListener {
	final RingListAdapter adapter;
	RingListShareClickListener(RingListAdapter a) {adapter = a;}
	@Override
	public void onClick(View v) {
		AppLogger.verbose(RingListView.TAG, "RingtoneDuoduo: click share button!");
		RingData ring = adapter.ringList.getRing(adapter.ringListView.selectedPos);
		// A null or empty URL leaves all three paths as they are, and so does a null or empty
		// path.
		String url = adapter.ringList.getUrl();
		// Relative paths get the list URL in front. For example, url "base/" and path "r.aac" give
		// "base/r.aac".
		if (url != null && url.length() > 0) {
			// The startsWith check stops repeated clicks from adding the prefix twice, since the
			// ring is changed in place.
			if (ring.aacPath != null && ring.aacPath.length() > 0 && !ring.aacPath.startsWith(url)) {
				ring.aacPath = url+ring.aacPath;
			}
			if (ring.mp3Path != null && ring.mp3Path.length() > 0 && !ring.mp3Path.startsWith(url)) {
				ring.mp3Path = url + ring.mp3Path;
			}
			if (ring.ringPath != null && ring.ringPath.length() > 0 && !ring.ringPath.startsWith(url)) {
				ring.ringPath = url + ring.ringPath;
			}
		}
		// Only the mp3 path is passed to the share dialog.
		SharePopupDialog.show(adapter.ringListView.activity, ring.name, ring.rid, ring.mp3Path, adapter.ringList.getSourceName());
	}
}
