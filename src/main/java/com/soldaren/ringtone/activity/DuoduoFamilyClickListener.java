/*
 * Shows the family software panel when the list already has entries; otherwise it shows a loading
 * panel and starts a refresh. The header is switched in every case, which assumes the activity is
 * a RingToneDuoduoActivity.
 */
package com.soldaren.ringtone.activity;

import android.view.View;

class DuoduoFamilyClickListener implements View.OnClickListener {
	final MoreOptionsController controller;

	DuoduoFamilyClickListener(MoreOptionsController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		// A negative count matches neither branch, so only the header changes.
		if( controller.softwareList.getCount()>0 ){
			controller.showPanel(MoreOptionsController.PanelState.PANEL_DUODUO_FAMILY);						
			controller.currentPanel = controller.familyPanel;
		}else if( controller.softwareList.getCount()==0 ){
			// 开始加载数据
			controller.showPanel(MoreOptionsController.PanelState.PANEL_LOADING_DUODUO_FAMILY);			
			controller.currentPanel = controller.loadingFamilyPanel;
			controller.softwareList.refresh();
		}
		((RingToneDuoduoActivity)controller.activity).setHeader(RingToneDuoduoActivity.HeaderType.HEADER_DUODUO_FAMILY);
	}
}
