/*
 * Dispatches taps on the popup menu rows by position. Positions must match the order of the text
 * and icon arrays in MenuPopupWindow: 0 user center, 1 store rating, 2 feedback, 3 clear cache, 4
 * about, 5 continuous play. The menu is dismissed after every tap, whichever row it was.
 */
package com.soldaren.ringtone.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.soldaren.videoringtone.R;

class MenuItemClickListener implements AdapterView.OnItemClickListener{
	final MenuPopupWindow menu;

	MenuItemClickListener(MenuPopupWindow menu){
		this.menu = menu;
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (position == 2) {
            // 友盟反馈
        	new com.umeng.fb.l(menu.activity).f();        	
        } else if (position == 3) {
            // Cache clearing waits for confirmation. OK calls the activity's clearCache, and
            // Cancel does nothing beyond closing the dialog.
            new AlertDialog.Builder(menu.activity)
            .setTitle(menu.activity.getResources().getString(R.string.hint))
            .setMessage(R.string.clean_cache_confirm)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(R.string.ok, new CleanCacheConfirmListener(this))
            .setNegativeButton(R.string.cancel, new CleanCacheCancelListener(this))
            .show();
        } else if (position == 4) {
            menu.openAboutPage();
        } else if (position == 5) {
            menu.toggleContinuousPlay();
        } else if (position == 1) {
            // 跳转到系统市场给应用评分
            try{
                // Opens the store page through a market URI. If no app handles it, startActivity
                // throws, and a toast says no store was found.
                menu.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.soldaren.ringtone")));
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(menu.activity, R.string.not_found_store, Toast.LENGTH_SHORT).show();
            }

        } else if (position == 0) {
            // 登陆
            Intent intent = new Intent(menu.activity, UserCenterActivity.class);
            menu.activity.startActivity(intent);
        }
        menu.dismiss();
    }
}
