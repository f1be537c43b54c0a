/*
 * Keeps one popup menu, shared through a static instance, that offers to order or give the ring
 * whose button opened it. toggle records the ring and source before showing the menu. A click
 * dismisses the popup and opens BuyCailingDialog or GiveCailingDialog with that ring and the
 * shared MenuHandler. MenuHandler handles login results from those dialogs: message 2 queries user
 * info through the SDK, and message 3 shows an error toast. destroy clears the static instance, so
 * the next getInstance builds a menu for a new activity.
 */
package com.soldaren.ringtone.activity.cailing;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.util.chinamobile.CailingCallback;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;
import com.soldaren.videoringtone.R;

/**
 * 铃声列表中彩铃按钮弹出的菜单：订购彩铃、赠送彩铃
 */
public class CailingMenu {
    private static CailingMenu instance = null;

    Activity activity;
    PopupWindow popup;
    RingData ring;
    String source;
    // 订购、赠送对话框以及其中的登录对话框（消息 2 登录成功，3 失败）都用这个 handler
    Handler handler = new MenuHandler();

    /**
     * The activity argument is used only on the first call; later calls return the menu bound to
     * the first activity until destroy clears it.
     */
    public static CailingMenu getInstance(Activity activity) {
        if (instance == null)
            instance = new CailingMenu(activity);

        return instance;
    }

    private CailingMenu(Activity activity) {
        this.activity = activity;
        View contentView = activity.getLayoutInflater().inflate(R.layout.cailing_menu, null);
        contentView.findViewById(R.id.cailing_menu_buy).setOnClickListener(new MenuClickListener());
        contentView.findViewById(R.id.cailing_menu_give).setOnClickListener(new MenuClickListener());
        // The final true makes the popup focusable, so it receives the back key and outside
        // touches.
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setAnimationStyle(R.style.menuPopupStyle);
        // 使返回键和点击外部能够关闭菜单
        popup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    /**
     * 菜单显示时关闭，否则在按钮下方为这首铃声打开
     */
    public void toggle(View anchor, RingData ring, String source) {
        if (popup.isShowing()) {
            popup.dismiss();
            return;
        }
        // Stored because the click listener reads ring and source later, after the popup has
        // closed.
        this.ring = ring;
        this.source = source;
        popup.showAsDropDown(anchor);
    }

    public void destroy() {
        popup.dismiss();
        // Without clearing, getInstance would keep returning a menu tied to the old activity.
        instance = null;
    }

    class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            popup.dismiss();
            if (view.getId() == R.id.cailing_menu_buy) {
                new BuyCailingDialog(activity, R.style.DuoDuoDialog, handler, ring, source).show();
            } else {
                GiveCailingDialog dialog = new GiveCailingDialog(activity, R.style.DuoDuoDialog, handler);
                dialog.setRingData(ring, source);
                dialog.show();
            }
        }
    }

    class MenuHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                // 登录成功，查询会员等级（赠送对话框显示会员价）
                ChinaMobileSdk.getInstance(activity).queryUserInfo(new CailingCallback());
            } else if (msg.what == 3) {
                Toast.makeText(activity, R.string.init_error_hint, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
