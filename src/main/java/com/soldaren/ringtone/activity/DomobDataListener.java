/*
 * Records the DomobWall data-load outcome in wall.loadState, then posts the matching view change
 * to the UI thread. Success posts DomobReadyRunnable and failure posts DomobFailedRunnable, while
 * the no-argument callback is ignored. wall.context must be an Activity or the cast fails.
 */
package com.soldaren.ringtone.activity;

import android.app.Activity;

import com.soldaren.ringtone.kernel.AppLogger;

class DomobDataListener implements cn.domob.ui.c.g.b_2 {
	final DomobWall wall;
	
	DomobDataListener(DomobWall wall) {
		this.wall = wall;
	}
	
	@Override
	public void a(final int number) {
		AppLogger.verbose(DomobWall.TAG, "success receive data");
		wall.loadState = DomobWall.LoadState.ready;
    	((Activity)wall.context).runOnUiThread(new DomobReadyRunnable(this));
	}
	
	@Override
	public void a() {
		
	}
	
	@Override
	public void a(final cn.domob.wall.core.a_2.b_2 error, final String message) {
		AppLogger.verbose(DomobWall.TAG, "failed receive data");
		wall.loadState = DomobWall.LoadState.error;
		((Activity)wall.context).runOnUiThread(new DomobFailedRunnable(this));
	}
	
}
