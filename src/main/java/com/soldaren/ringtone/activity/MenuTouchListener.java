/*
 * Closes the popup when a finger lifts above the top of menu_layout. It consumes every touch on
 * the content view by always returning true.
 */
package com.soldaren.ringtone.activity;

import android.view.MotionEvent;
import android.view.View;

import com.soldaren.videoringtone.R;

class MenuTouchListener implements View.OnTouchListener {
	final MenuPopupWindow menu;

	MenuTouchListener(MenuPopupWindow menu) {
		this.menu = menu;
	}
	
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int top = menu.contentView.findViewById(R.id.menu_layout).getTop();
        int y = (int) event.getY();

        // Down and move events are consumed but otherwise ignored, so only the release decides.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (y < top) {
                menu.dismiss();
            }
        }
        return true;
    }
}
