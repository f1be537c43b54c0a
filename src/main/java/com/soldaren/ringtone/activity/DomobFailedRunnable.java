/*
 * Puts a DomobWall into its error state: it shows the error view, hides the content view, and
 * hides the progress bar only when the wall has one.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class DomobFailedRunnable implements Runnable {
	final DomobDataListener owner;
	
	DomobFailedRunnable(DomobDataListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.wall.errorView.setVisibility(View.VISIBLE);
		owner.wall.contentView.setVisibility(View.INVISIBLE);
		if (owner.wall.progressBar != null) {
			owner.wall.progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
}
