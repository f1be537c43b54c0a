package com.soldaren.ringtone.activity;

import android.view.View;

class DuoduoFamilyClickListener implements View.OnClickListener {
	final MoreOptionsController activity;

	DuoduoFamilyClickListener(MoreOptionsController activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if( activity.softwareList.getSoftwareCount()>0 ){
			activity.showPanel(MoreOptionsController.PanelType.PANEL_DUODUO_FAMILY);						
			activity.currentPanel = activity.familyPanel;
		}else if( activity.softwareList.getSoftwareCount()==0 ){
			// 开始加载数据
			activity.showPanel(MoreOptionsController.PanelType.PANEL_LOADING_DUODUO_FAMILY);			
			activity.currentPanel = activity.loadingFamilyPanel;
			activity.softwareList.loadData();
		}
		((RingToneDuoduoActivity)activity.activity).setHeader(RingToneDuoduoActivity.HeaderType.HEADER_DUODUO_FAMILY);
	}
}
