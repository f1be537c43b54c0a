/*
 * Handles a tap on a category. It builds a list loader for that category's key, shows the ring
 * list, and stores the title and posts it to the UI handler. It also stops any current playback.
 */
package com.soldaren.ringtone.activity;

import android.view.View;
import android.widget.AdapterView;

import com.soldaren.ringtone.data.RingListLoader;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.PlayerManager;

class ListItemClickListener implements AdapterView.OnItemClickListener{
	final CategoryPanel owner;

	ListItemClickListener(CategoryPanel owner){
		this.owner = owner;
	}
	
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        owner.currentList = new RingListLoader(RingListLoader.SourceType.list, owner.categories.get(position).categoryKey, false, "");
        owner.showRingList();
        owner.currentTitle = owner.categories.get(position).name;
        // 分类被点击
        owner.uiHandler.sendMessage(owner.uiHandler.obtainMessage(CategoryPanel.SET_TITLE_MSG, owner.categories.get(position).name));
        // 停止当前播放
        PlayerService player = PlayerManager.getInstance().getPlayerService();
        if (player != null) {
            player.stop();
        }
    }

}
