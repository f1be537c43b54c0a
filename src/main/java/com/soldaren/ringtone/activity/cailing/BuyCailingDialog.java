/*
 * Shows a dialog with a read-only four-row summary of a ring (name, artist, price, valid date),
 * plus buttons to close it or to order the ring. The order click is handled by
 * CailingOrderClickListener, which receives this dialog. Showing and dismissing progress are
 * posted as runnables to the handler passed in, so they run on that handler's thread no matter
 * where they are called from. Other dialogs share the same handler for their own messages.
 */
package com.soldaren.ringtone.activity.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.videoringtone.R;

/**
 * 订购彩铃的对话框
 */
public class BuyCailingDialog extends Dialog {
    Context context;
    RingData ringData;
    String source;
    Handler handler; // 登录和开通会员对话框的消息也发到这里
    ProgressDialog progressDialog = null;

    public BuyCailingDialog(Context context, int theme, Handler handler, RingData ringData, String source) {
        super(context, theme);
        this.context = context;
        this.handler = handler;
        this.ringData = ringData;
        this.source = source;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buy_cailing);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.buy_cailing_close).setOnClickListener(new DismissClickListener(this));
        ListView infoList = (ListView) findViewById(R.id.cailing_info_list);
        infoList.setAdapter(new InfoAdapter());
        // Disabling the list makes its rows non-clickable, since it only displays information.
        infoList.setEnabled(false);
        findViewById(R.id.buy_cailing).setOnClickListener(new CailingOrderClickListener(this));
    }

    /**
     * Posts the work rather than touching the dialog directly, so a caller on any thread can ask
     * for progress; ShowOrderProgressRunnable gets this dialog and the message.
     */
    void showProgress(String message) {
        handler.post(new ShowOrderProgressRunnable(this, message));
    }

    void dismissProgress() {
        handler.post(new DismissOrderProgressRunnable(this));
    }

    /**
     * 彩铃信息：歌曲名、歌手、价格、有效期
     */
    class InfoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Fixed at four to match the four entries of desc and content in getView, so changing
            // one means changing the other.
            return 4;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call, and the recycled view argument is not reused.
            View rowView = getLayoutInflater().inflate(R.layout.listitem_buy_cailing, null);
            String[] desc = {"歌曲名", "歌   手", "彩铃价格", "有效期"};
            // Price is divided by 100 as a float and shown in yuan; for example, 200 gives "2.0元".
            String[] content = {ringData.name, ringData.artist, (float) ringData.price / 100 + "元", ringData.validDate};
            ((TextView) rowView.findViewById(R.id.cailing_info_des)).setText(desc[i]);
            ((TextView) rowView.findViewById(R.id.cailing_info_content)).setText(content[i]);
            return rowView;
        }
    }
}
