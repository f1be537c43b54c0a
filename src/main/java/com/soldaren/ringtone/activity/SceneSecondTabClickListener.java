/*
 * Tab header click that switches the scene's ViewPager to page 1, the second tab.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class SceneSecondTabClickListener implements View.OnClickListener{
	final MyRingtoneScene scene;

	SceneSecondTabClickListener(MyRingtoneScene scene){
		this.scene = scene;
	}
	
    @Override
    public void onClick(View v) {
    	scene.viewPager.setCurrentItem(1);
    }
}
