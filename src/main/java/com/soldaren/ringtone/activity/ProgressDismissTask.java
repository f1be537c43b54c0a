/*
 * Dismisses the activity's progress dialog, if there is one, and nulls the field so that
 * ProgressShowTask will build a new one.
 */
package com.soldaren.ringtone.activity;

class ProgressDismissTask implements Runnable
{
	final UserCenterActivity activity;
	ProgressDismissTask(UserCenterActivity a)
	{
		activity = a;
	}

	@Override
	public void run()
	{
		if (activity.progressDialog != null)
		{
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}
}
