/*
 * Retry handler that keeps the ring box panel it was created for.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

/**
 * Tapping the failed panel shows the loading panel and refreshes the current loader; nothing
 * happens when no loader is set.
 */
class RingBoxRetryClickListener implements View.OnClickListener
{
	final UserRingBoxListPanel panel;
	RingBoxRetryClickListener(UserRingBoxListPanel p)
	{
		panel = p;
	}

	@Override
	public void onClick(View v)
	{
		if (panel.ringList != null)
		{
			// Loading is set before refresh, so any state set during the refresh is not
			// overwritten by it.
			panel.setListState(UserRingBoxListPanel.ListState.LIST_LOADING);
			panel.ringList.refresh();
		}
	}
}
