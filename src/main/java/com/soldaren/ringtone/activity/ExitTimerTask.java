/*
 * Timer task that, when run, sets result code 777 on the ExitHandler's activity and then finishes
 * that activity.
 */
package com.soldaren.ringtone.activity;

import java.util.TimerTask;

class ExitTimerTask extends TimerTask
{
	final UserCenterActivity.ExitHandler owner;

	ExitTimerTask(UserCenterActivity.ExitHandler eh)
	{
		owner = eh;
	}

	@Override
	public void run()
	{
		owner.activity.setResult(777);
		owner.activity.finish();
	}
}
