/*
 * Maps the three radio tabs of the ad wall onto pages of adPager. It stores a flag in preferences
 * for the pressed tab and hides that tab's dot indicator. Page numbers depend on hasGameWall: with
 * a game wall the tabs go to pages 0, 1 and 2. Without one, tab 3 goes to page 1, and tab 1
 * records the business key instead of the game key.
 */
package com.soldaren.ringtone.activity;

import android.view.View;
import android.widget.RadioGroup;

import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.videoringtone.R;

class WallAdTabCheckListener implements RadioGroup.OnCheckedChangeListener {
    final WallAdView wallAdView;

    WallAdTabCheckListener(WallAdView wallAdView) {
        this.wallAdView = wallAdView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.adbtn_3) {
            if (wallAdView.hasGameWall) {
                wallAdView.adPager.setCurrentItem(2);
            } else {
                wallAdView.adPager.setCurrentItem(1);
            }
            PrefsHelper.putInt(wallAdView.context, WallAdView.appPressedKey, 1);
            // Flags are only ever written as 1 here, marking a tab as seen, and its dot is hidden
            // from then on.
            wallAdView.rightPoint.setVisibility(View.INVISIBLE);
        } else if (checkedId == R.id.adbtn_1) {
            wallAdView.adPager.setCurrentItem(0);
            if (wallAdView.hasGameWall) {
                PrefsHelper.putInt(wallAdView.context, WallAdView.gamePressedKey, 1);
            } else {
                PrefsHelper.putInt(wallAdView.context, WallAdView.businessPressedKey, 1);
            }
            wallAdView.leftPoint.setVisibility(View.INVISIBLE);
        } else if (checkedId == R.id.adbtn_2) {
            wallAdView.adPager.setCurrentItem(1);
            PrefsHelper.putInt(wallAdView.context, WallAdView.businessPressedKey, 1);
        }
    }
}
