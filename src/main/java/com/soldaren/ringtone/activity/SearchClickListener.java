/*
 * Runs a search from the text in the panel's search input when the search button is clicked,
 * whether a person tapped it or SearchPanel or HotKeywordClickListener called performClick. It
 * stops current playback, then either handles one of two special input commands or builds a
 * keyword tagged with where it came from. A tagged keyword becomes a RingListLoader, which is
 * handed to the result view before the list panel is shown. The fromPush, fromHotWord and
 * fromRingId flags on SearchPanel are read here and cleared only after a real search.
 */
package com.soldaren.ringtone.activity;

import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.soldaren.ringtone.data.RingListLoader;
import com.soldaren.ringtone.kernel.AppLogger;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.AppInfoUtils;
import com.soldaren.ringtone.util.ClientLogger;
import com.soldaren.ringtone.util.PlayerManager;
import com.soldaren.videoringtone.R;

import java.io.IOException;

class SearchClickListener implements View.OnClickListener {

    final SearchPanel searchPanel;

    SearchClickListener(SearchPanel searchPanel) {
        this.searchPanel = searchPanel;
    }

    @Override
    public void onClick(View view) {
        AppLogger.verbose(SearchPanel.TAG, "Search Button Clicked!");
        // 先停止已经播放的铃声
        PlayerService player = PlayerManager.getInstance().getPlayerService();

        // Nothing happens at all, not even stopping playback, while the player service is not
        // available.
        if (searchPanel.activity != null && player != null) {
            // 停止播放
            player.stopPlay();
            // 获取输入框中的关键字
            EditText input = (EditText) searchPanel.activity.findViewById(R.id.search_input);
            String keyword = input.getText().toString();
            // An empty input returns without clearing the source flags, so a flag set by a caller
            // stays set for the next click.
            if (keyword.length() == 0) {
                AppLogger.verbose(SearchPanel.TAG, "the keyword is empty! Search Returns Immediately!");
            } else if (keyword.equalsIgnoreCase("*#06#getinstallsrc")) {
                // The first command shows the version with channel in a toast; neither command is
                // sent as a search.
                Toast.makeText(searchPanel.activity, AppInfoUtils.getVersionWithChannel(), Toast.LENGTH_LONG).show();
            } else if (keyword.equalsIgnoreCase("*#06#logcat")) {
                //logcat的命令行，要把日志写到/sdcard/logcat.log文件
                String[] cmdLine = {
                        "logcat",
                        "-v",
                        "time",
                        "-d",
                        "-f",
                        "/sdcard/logcat.log"
                };
                Runtime rt = Runtime.getRuntime();
                try {
                    // With -d, logcat dumps the current buffer and exits. waitFor blocks this
                    // click handler until then, and the toast appears only if neither exception
                    // was thrown.
                    Process process = rt.exec(cmdLine);
                    process.waitFor();
                    Log.d("test", "exitcode = " + process.exitValue());
                    Toast.makeText(searchPanel.activity, "日志已取出，请拷贝/sdcard/logcat.log", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // 输入完毕，搜索关键字
                String src = "input";
                // Worked example: ring id 12345 with no push or hot flag becomes
                // "&rid=12345&src=input" with src "input", while the hot word love becomes
                // "love&src=hot" with src "hot". Push takes precedence over hot when both flags
                // are set.
                if (searchPanel.fromRingId) {
                    keyword = "&rid=" + keyword;
                }
                if (searchPanel.fromPush) {
                    keyword += "&src=push";
                } else if (searchPanel.fromHotWord) {
                    keyword += "&src=hot";
                } else {
                    keyword += "&src=input";
                }

                // Same precedence again, giving the loader a bare source name alongside the tagged
                // keyword.
                if (searchPanel.fromPush) {
                    src = "push";
                } else if (searchPanel.fromHotWord) {
                    src = "hot";
                } else {
                    src = "input";
                }

                // 启动搜索
                searchPanel.searchRequest = new RingListLoader(RingListLoader.SourceType.search, keyword, src);
                // resetSearch removes the result view from the panel, so it is added back only
                // when detached; Android refuses to add a view that already has a parent.
                if (searchPanel.searchResultView.getParent() == null) {
                    searchPanel.searchListPanel.addView(searchPanel.searchResultView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT));
                }
                // 在结果列表中对搜索数据进行处理
                searchPanel.searchResultView.setRingList(searchPanel.searchRequest);

                // 记录搜索日志
                ClientLogger.getInstance().logSearch(keyword, searchPanel.fromHotWord ? "hot_word" : "user_input");

                // Hides the hint panel and shows the list panel and back button, the reverse of
                // showHintPanel.
                searchPanel.showListPanel();

                // Clearing all three flags here keeps one programmatic search from tagging the
                // next typed search.
                searchPanel.fromHotWord = false;
                searchPanel.fromPush = false;
                searchPanel.fromRingId = false;
            }
        }
    }
}
