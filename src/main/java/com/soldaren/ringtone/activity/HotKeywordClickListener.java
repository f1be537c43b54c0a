/*
 * Turns a tap in the hot keyword grid into a search. The keyword at the tapped position is copied
 * into the search input and the search button is clicked in code, so SearchClickListener runs the
 * same path as a typed search.
 */
package com.soldaren.ringtone.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.soldaren.ringtone.data.Keyword;
import com.soldaren.videoringtone.R;

class HotKeywordClickListener implements AdapterView.OnItemClickListener {

    final SearchPanel searchPanel;

    HotKeywordClickListener(SearchPanel searchPanel) {
        this.searchPanel = searchPanel;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Keyword kw = searchPanel.keywordList.getKeyword(position);
        if (kw != null) {
            EditText input = (EditText) searchPanel.activity.findViewById(R.id.search_input);
            if (input != null) {
                input.setText(kw.text);
                
                if (searchPanel.searchButton != null) {
                	// Set before performClick because the click runs SearchClickListener at once,
                	// which reads this flag to tag the search as hot and then clears it.
                	searchPanel.fromHotWord = true;
                    searchPanel.searchButton.performClick();
                }
            }
        }
    }
}
