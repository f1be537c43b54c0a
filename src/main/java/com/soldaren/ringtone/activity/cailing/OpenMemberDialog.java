/*
 * Shows the dialog that offers to open the ring service. onCreate wires its close button to
 * dismiss it and its confirm button to OpenMemberClickListener, which starts the request.
 * showLoading and dismissLoading post spinner runnables to the handler given in the constructor,
 * so that handler must be non-null.
 */
package com.soldaren.ringtone.activity.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageButton;

import com.soldaren.videoringtone.R;

/**
 * 开通会员的对话框
 */
public class OpenMemberDialog extends Dialog {
    private static String TAG = OpenMemberDialog.class.getSimpleName();
    /**
     * Set and cleared only by the spinner runnables; null means no spinner is showing.
     */
    ProgressDialog progressDialog = null;
    Context context = null;
    private ImageButton closeButton = null; // 关闭Dialog的按钮
    private Button openButton = null; // 确认按钮
    private Handler handler = null;

    public OpenMemberDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_migu_member);

        // 关闭按钮设置
        closeButton = (ImageButton) findViewById(R.id.open_migu_close);
        closeButton.setOnClickListener(new CloseOpenMemberListener(this));

        // 确认开通按钮,以及异步交互
        openButton = (Button) findViewById(R.id.open_migu_member);
        openButton.setOnClickListener(new OpenMemberClickListener(this));

        setCanceledOnTouchOutside(true); // 点击外部可关闭Dialog
    }

    /**
     * A call while a spinner is up leaves the first spinner and its message in place.
     */
    void showLoading(String msg) {
        handler.post(new ShowOpenMemberProgressRunnable(this, msg));
    }

    void dismissLoading() {
        handler.post(new DismissOpenMemberProgressRunnable(this));
    }
}
