/*
 * Shows a non-cancelable progress dialog on the activity and stores it in the progressDialog field
 * that ProgressDismissTask clears.
 */
package com.soldaren.ringtone.activity;

import android.app.ProgressDialog;

class ProgressShowTask implements Runnable
{
	final UserCenterActivity activity;
	final String message;

	ProgressShowTask(UserCenterActivity a, String msg)
	{
		activity = a;
		message = msg;
	}

	public void run()
	{
		// If a dialog already exists, this message is dropped and the existing text stays.
		if (activity.progressDialog == null)
		{
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setMessage(message);
			activity.progressDialog.setIndeterminate(false);
			activity.progressDialog.setCancelable(false);
			if (!activity.isFinishing())
			{
				activity.progressDialog.show();
			}
		}
	}

}
