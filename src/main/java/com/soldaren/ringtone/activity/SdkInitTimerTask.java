/*
 * Timer task that, from the timer's thread, asks the list view's handler to start SDK init with
 * message 1.
 */
package com.soldaren.ringtone.activity;

import java.util.TimerTask;

class SdkInitTimerTask extends TimerTask
{
	final RingListView ringListView;

	SdkInitTimerTask(RingListView ringListView)
	{
		this.ringListView = ringListView;
	}
	
	@Override
	public void run()
	{
		if (ringListView.activity != null) {
			ringListView.handler.sendEmptyMessage(1);
		}
	}
}
