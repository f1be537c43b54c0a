/*
 * Timer tick that raises the owner's simulated upload progress by one and reports it; above 95 it
 * pins the value at 95 and cancels the timer.
 */
package com.soldaren.ringtone.data;

import java.util.TimerTask;

class UploadProgressTask extends TimerTask
{
	private final UploadRingTask task;

	UploadProgressTask(UploadRingTask task)
	{
		this.task = task;
	}

	@Override
	public void run()
	{
		task.owner.uploadProgress++;
		if ( task.owner.uploadProgress > 95 )
		{
			task.owner.uploadProgress = 95;
			task.owner.timer.cancel();
		}
		task.owner.onMakeProgress( task.ring, task.owner.uploadProgress );
	}
}
