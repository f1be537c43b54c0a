package com.soldaren.ringtone.activity;

import android.view.View;

/**
 * When data is ready, shows the progress bar if present and hides both content and error views.
 */
class DomobReadyRunnable implements Runnable {
	final DomobDataListener owner;
	
	DomobReadyRunnable(DomobDataListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		if (owner.wall.progressBar != null) {
			owner.wall.progressBar.setVisibility(View.VISIBLE);
		}
		owner.wall.contentView.setVisibility(View.INVISIBLE);
		owner.wall.errorView.setVisibility(View.INVISIBLE);
	}
	
}
