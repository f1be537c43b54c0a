/*
 * Applies load results on this Handler's thread. A success message merges the page into the
 * loader's shared list and state, and the two failure codes set the error flag. Every message,
 * including codes with no case here, is then passed to the loader's listener.
 */
package com.soldaren.ringtone.data;

import android.os.Handler;
import android.os.Message;

import com.soldaren.ringtone.kernel.AppLogger;

class RingListHandler extends Handler {
	final RingListLoader loader;

	RingListHandler(RingListLoader ringListLoader) {
		loader = ringListLoader;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case RingListLoader.STATE_SUCCESS_RETRIEVE_DATA:
			RingListResult result = (RingListResult) msg.obj;
			
			if (result != null) {
				AppLogger.verbose("RingList", "new obtained list data size = " + result.items.size());
				if(loader.ringList == null){
					loader.ringList = result.items;
				}else{
					loader.ringList.addAll(result.items);
				}
				loader.area = result.area;
				loader.hasMore = result.hasMore;
				loader.baseUrl = result.baseUrl;
				// Pointing the result at the merged list makes a pending cache write store every
				// page loaded so far, not just this one.
				result.items = loader.ringList;
				if (loader.cacheWritePending) {
					loader.cache.saveList(result);
					loader.cacheWritePending = false;
				}
			}

			loader.loading = false;
			loader.error = false;
			break;
		case RingListLoader.STATE_FAIL_RETRIEVE_DATA:
			loader.loading = false;
			loader.error = true;
			break;
		case RingListLoader.STATE_FAIL_NET_ERROR:
			loader.loading = false;
			loader.error = true;
		}

		if (loader.listener != null) {
			loader.listener.onStatusChanged(loader, msg.what);
		}

	}
}
