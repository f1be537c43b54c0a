/*
 * Scroll listener that saves the first visible row per loader in positionMap and drives paging and
 * the footer. While the loader has more data, reaching the bottom of a list longer than one screen
 * after a user scroll starts a refresh and shows the retrieving footer. With no more data, the
 * footer shows the total or hides. userScrolled is set on any scroll-state change and reset by
 * onStatusChanged, so another page waits for a new user scroll.
 */
package com.soldaren.ringtone.activity;

import android.widget.AbsListView;

class FooterScrollListener implements AbsListView.OnScrollListener {
	final RingListView ringListView;

	FooterScrollListener(RingListView ringListView){
		this.ringListView = ringListView;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		ringListView.userScrolled = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The first visible row is stored for the current list even when ringList is null,
		// because HashMap accepts a null key.
		if (!ringListView.positionMap.containsKey(ringListView.ringList)) {
			ringListView.positionMap.put(ringListView.ringList, ringListView.new ListPosition() );
		}
		ringListView.positionMap.get(ringListView.ringList).scrollPos = 
			firstVisibleItem;
		if (null == ringListView.ringList) {
			return;
		}
		
		if (ringListView.ringList.isHasMore()) {
			// firstVisibleItem为当前第一个item的index，visibleItemCount为一屏能显示多少总Item数，
			// totalItemCount为Item的总数
			// 滚动条要滚动到底部并且数量超过一屏时才自动开始获取更多
			if (ringListView.userScrolled
					&& firstVisibleItem + visibleItemCount == totalItemCount
					&& totalItemCount > 0 	// 第一页没有内容，不通知“正在自动获取”
					&& visibleItemCount < totalItemCount
					&& !ringListView.ringList.isLoading()) {
				
				ringListView.ringList.refresh();
				ringListView.updateFooter(RingListView.FooterState.RETRIEVE);
			}
		}
		else {
			// totalItemCount includes the footer row, so a count above one means at least one ring
			// is listed.
			if (totalItemCount > 1) {
				ringListView.updateFooter(RingListView.FooterState.TOTAL);
			}
			else {
				ringListView.updateFooter(RingListView.FooterState.INVISIBLE);
			}
		}		
	}

}
