/*
 * Tab header click that switches the scene's ViewPager to page 0, the first tab.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class SceneFirstTabClickListener implements View.OnClickListener{
	final MyRingtoneScene scene;

	SceneFirstTabClickListener(MyRingtoneScene scene){
		this.scene = scene;
	}
	
    @Override
    public void onClick(View v) {
    	scene.viewPager.setCurrentItem(0);
    }
}
