/*
 * Marks one of count indicator dots under the banner as selected and resets the rest to normal.
 */
package com.soldaren.ringtone.activity;

import android.view.View;
import android.widget.AdapterView;

import com.soldaren.videoringtone.R;

/**
 * Adv banner 小白点的change listener class
 */
class HintIndicatorSelectListener implements android.widget.AdapterView.OnItemSelectedListener {
	final CategoryPanel owner;
	final int count;
	HintIndicatorSelectListener(CategoryPanel o, int c) { owner = o; count = c;}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		for (int i = 0; i < count; i++) {
			// position%count maps the adapter position onto a dot; with count 4 and position 9,
			// dot 1 is highlighted.
			View hint = owner.bannerHintPanel.getChildAt(i%count);
			if (i == position%count)
				hint.setBackgroundResource(R.drawable.adv_hint_selected);
			else
				hint.setBackgroundResource(R.drawable.adv_hint_normal);
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
}
