package com.soldaren.ringtone.activity;

import android.view.View;

/**
 * When data is ready, hides the progress bar if present and both content and error views, so the
 * entry shows.
 */
class DomobReadyRunnable implements Runnable {
	final DomobDataListener owner;
	
	DomobReadyRunnable(DomobDataListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if (owner.wall.progressBar != null) {
			owner.wall.progressBar.setVisibility(View.INVISIBLE);
		}
		owner.wall.contentView.setVisibility(View.INVISIBLE);
		owner.wall.errorView.setVisibility(View.INVISIBLE);
	}
	
}
