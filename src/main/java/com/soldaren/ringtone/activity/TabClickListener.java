/*
 * Switches the home scene's pager to the page index fixed at construction, so each tab button gets
 * its own instance.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class TabClickListener implements View.OnClickListener {
    final HomepageScene scene;
    final int sceneIndex;

    TabClickListener(HomepageScene scene, int sceneIndex) {
        this.scene = scene;
        this.sceneIndex = sceneIndex;
    }

    @Override
    public void onClick(View v) {
        this.scene.pager.setCurrentItem(sceneIndex);
    }
}
