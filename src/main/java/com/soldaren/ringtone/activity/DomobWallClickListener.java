/*
 * On click, makes the DomobWall's content view visible and then calls showAd on its domobAdView.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class DomobWallClickListener implements View.OnClickListener {
	final DomobWall wall;
	
	DomobWallClickListener(DomobWall wall) {
		this.wall = wall;
	}
	
	@Override
	public void onClick(View v) {
		wall.contentView.setVisibility(View.VISIBLE);
		wall.domobAdView.showAd();
	}
	
}
