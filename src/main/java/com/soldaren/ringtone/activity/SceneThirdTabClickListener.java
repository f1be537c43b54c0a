/*
 * Tab header click that switches the scene's ViewPager to page 2, the third tab.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class SceneThirdTabClickListener implements View.OnClickListener{
	final MyRingtoneScene scene;

	SceneThirdTabClickListener(MyRingtoneScene scene){
		this.scene = scene;
	}
	
    @Override
    public void onClick(View v) {
    	scene.viewPager.setCurrentItem(2);
    }
}
