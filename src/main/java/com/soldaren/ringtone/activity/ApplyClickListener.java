/*
 * Handles the apply button of a ring list row by reading the ring at the list view's selected
 * position. It logs the apply, adds the ring to the user's collection when its rid is not yet
 * there, and opens SetRingDialog with the list's source name. A null ring does nothing.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

import com.soldaren.ringtone.activity.RingListView.RingListAdapter;
import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.data.UserRingCollect;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.videoringtone.R;

class ApplyClickListener implements View.OnClickListener {
	final RingListAdapter adapter;
	ApplyClickListener(RingListAdapter a) {adapter = a;}
	@Override
	public void onClick(View v) {
		AppLogger.verbose(RingListView.TAG, "RingtoneDuoduo: CategoryScene: click apply button!");
		RingData ring = adapter.ringList.getRing(adapter.ringListView.selectedPos);
		if (ring != null) {
			ClientLogger.getInstance().logApplyRing(adapter.ringList.getType(), ring);
			String rid = ring.rid;
			UserRingCollect userCollect = UserRingCollect.getInstance();
			// Checked by rid, so applying the same ring twice leaves one collection entry.
			if (!userCollect.containsRid(rid)) {
				userCollect.addRing(ring);
			}
			SetRingDialog dialog = new SetRingDialog(adapter.ringListView.activity, R.style.DuoDuoDialog, ring, adapter.ringList.getSourceName());
			dialog.show();
		}
	}
}
