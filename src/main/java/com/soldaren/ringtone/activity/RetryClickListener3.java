package com.soldaren.ringtone.activity;

import android.view.View;

/**
 * Tapping the failed panel shows the loading panel and refreshes the current loader; nothing
 * happens when no loader is set.
 */
class RetryClickListener3 implements View.OnClickListener
{
	final UserRingBoxListPanel panel;
	RetryClickListener3(UserRingBoxListPanel p)
	{
		panel = p;
	}

	@Override
	public void onClick(View v)
	{
		if (panel.ringList3 != null)
		{
			panel.setListState(UserRingBoxListPanel.ListState.LIST_LOADING);
			panel.ringList3.refresh();
		}
	}
}
