package com.soldaren.ringtone.activity;

import android.view.View;

/**
 * Wired to the back button; it stops playback and returns the panel to the hint state.
 */
class SearchResetListener implements View.OnClickListener {

    final SearchPanel searchPanel;

    SearchResetListener(SearchPanel searchPanel) {
        this.searchPanel = searchPanel;
    }

    @Override
    public void onClick(View v) {
        searchPanel.resetSearch();
    }
}
