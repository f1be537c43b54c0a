package com.soldaren.ringtone.activity;

import android.view.View;

class DuoduoFamilyClickListener implements View.OnClickListener {
	final MoreOptionsController activity;

	DuoduoFamilyClickListener(MoreOptionsController activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if( activity.softwareList.getCount()>0 ){
			activity.showPanel(MoreOptionsController.PanelState.PANEL_DUODUO_FAMILY);						
			activity.currentPanel = activity.familyPanel;
		}else if( activity.softwareList.getCount()==0 ){
			// 开始加载数据
			activity.showPanel(MoreOptionsController.PanelState.PANEL_LOADING_DUODUO_FAMILY);			
			activity.currentPanel = activity.loadingFamilyPanel;
			activity.softwareList.refresh();
		}
		((RingToneDuoduoActivity)activity.activity).setHeader(RingToneDuoduoActivity.HeaderType.HEADER_DUODUO_FAMILY);
	}
}
