package com.soldaren.ringtone.activity;

import android.widget.RadioGroup;

import com.soldaren.ringtone.util.PrefsHelper;
import com.soldaren.videoringtone.R;

class WallAdTabCheckListener implements RadioGroup.OnCheckedChangeListener {
    final WallAdView view;

    WallAdTabCheckListener(WallAdView wallAdView) {
        view = wallAdView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.adbtn_3) {
            if (view.hasGameWall) {
                view.adPager.setCurrentItem(2);
            } else {
                view.adPager.setCurrentItem(1);
            }
            PrefsHelper.putInt(view.context, WallAdView.appPressedKey, 1);
            view.rightPoint.setVisibility(4);
        } else if (checkedId == R.id.adbtn_1) {
            view.adPager.setCurrentItem(0);
            if (view.hasGameWall) {
                PrefsHelper.putInt(view.context, WallAdView.gamePressedKey, 1);
            } else {
                PrefsHelper.putInt(view.context, WallAdView.businessPressedKey, 1);
            }
            view.leftPoint.setVisibility(4);
        } else if (checkedId == R.id.adbtn_2) {
            view.adPager.setCurrentItem(1);
            PrefsHelper.putInt(view.context, WallAdView.businessPressedKey, 1);
        }
    }
}
