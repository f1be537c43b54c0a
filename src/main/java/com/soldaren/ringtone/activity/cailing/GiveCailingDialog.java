/*
 * Shows a dialog for giving a ring to another phone number. onCreate binds a close button, a
 * four-row list of the ring's name, artist, price and valid date, a phone input and the gift
 * button, whose listener starts the order. setRingData must be called before the list is drawn,
 * because getView reads ring. showLoading and dismissLoading post spinner work to the handler
 * passed in, so progressDialog is set and cleared on that handler's thread.
 */
package com.soldaren.ringtone.activity.cailing;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.ringtone.data.RingData;
import com.soldaren.ringtone.player.PlayerService;
import com.soldaren.ringtone.util.chinamobile.ChinaMobileSdk;
import com.soldaren.videoringtone.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 赠送彩铃的对话框
 */
public class GiveCailingDialog extends Dialog {
    /**
     * These package-visible fields are read directly by the listeners and runnables in this
     * package.
     */
    Context context = null;
    EditText phoneInput = null; // 输入电话的编辑框
    RingData ring = null; // 保存的铃声，用来显示以及购买使用

    private ListView infoList = null; // 显示彩铃名称、歌手等信息的列表，有4项：彩铃名称、歌手、彩铃价格、有效期
    private Button closeButton = null; // 关闭Dialog的按钮
    private Button buyButton = null; // 确认按钮
    String source = null; // 来源
    ProgressDialog progressDialog = null; // 显示加载对话框
    /**
     * Must be non-null before showLoading or dismissLoading is called; it comes only from the
     * constructor.
     */
    Handler handler = null;

    public GiveCailingDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected void onStart() {
        super.onStart();
        PlayerService.setDialogShowing(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerService.setDialogShowing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_give_cailing);

        // 关闭按钮设置
        closeButton = (Button) findViewById(R.id.buy_cailing_close);
        closeButton.setOnClickListener(new CloseDialogListener(this));

        setCanceledOnTouchOutside(true); // 点击外部可关闭Dialog

        infoList = (ListView) findViewById(R.id.cailing_info_list);
        infoList.setAdapter(new CailingInfoAdapter());
        // Disables the list as a whole; the price row sets its own click listener on its TextView
        // in getView.
        infoList.setEnabled(false);

        phoneInput = (EditText) findViewById(R.id.give_cailing_phone_num);

        buyButton = (Button) findViewById(R.id.buy_cailing);
        // GiftClickListener validates the number and starts the order; on success its callback
        // closes this dialog.
        buyButton.setOnClickListener(new GiftClickListener(this));
    }

    /**
     * Posting lets callers on other threads use this. A second call while a spinner is up keeps
     * the first spinner and its message.
     */
    void showLoading(String msg) {
        handler.post(new ShowDialogProgressRunnable(this, msg));
    }

    /**
     * Posted to the same handler as showLoading, so a dismiss posted after a show runs after it.
     */
    void dismissLoading() {
        handler.post(new DismissDialogProgressRunnable(this));
    }

    /**
     * Must be called before the dialog is shown: getView and GiftClickListener read ring, and the
     * open-member listeners log source.
     */
    public void setRingData(RingData ringData, String source) {
        this.ring = ringData;
        this.source = source;
    }

    /**
     * 判断手机号码是否正确的辅助方法
     */
    private boolean isValidPhone(String phone) {
        // For example, "13812345678" matches through 13[0-9] plus eight digits, while a 12-digit
        // input fails because matches() needs the whole string to fit.
        Pattern p = Pattern.compile("^((13[0-9])|14[5,7]|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * "彩铃信息"部分的适配器
     */
    class CailingInfoAdapter extends BaseAdapter {
        /**
         * Alias of the enclosing dialog, so that CailingPriceClickListener, which receives only
         * the adapter, can reach its context, handler, ring and source.
         */
        final GiveCailingDialog dialog = GiveCailingDialog.this; // 所属的对话框

        @Override
        public int getCount() {
            // Fixed at four rows, one for each case in getView.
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
            // 加载布局资源
            View rowView = getLayoutInflater().inflate(R.layout.listitem_buy_cailing, null);
            // 获取各个控件对象
            TextView infoDesc = (TextView) rowView.findViewById(R.id.cailing_info_des);
            final TextView infoContent = (TextView) rowView.findViewById(R.id.cailing_info_content);

            // 根据位置（position）设置相应信息
            switch (i) {
                case 0:
                    infoDesc.setText("歌曲名");
                    infoContent.setText(ring.name);
                    break;
                case 1:
                    infoDesc.setText("歌   手");
                    infoContent.setText(ring.artist);
                    break;
                case 2:
                    infoDesc.setText("彩铃价格");

                    // 获取彩铃价格和用户的会员状态信息
                    int price = ring.price;
                    // A user level equal to "3" counts as a member here; any other value shows the
                    // discount offer instead.
                    boolean isVip = ChinaMobileSdk.getInstance(context).getUserLevel().equals("3");
                    // The price is divided by 100 for display. A price of 200 gives "2.0元", and members see
                    // 200 * 0.7 / 100, giving "1.4元(会员优惠价)".
                    String originPrice = String.valueOf((float) price / 100.0) + "元"; // 这里的原价，记得除100以转换单位
                    String vipPrice;
                    if (isVip)
                        vipPrice = String.valueOf((float) price * 0.7 / 100.0) + "元(会员优惠价)"; // 这里的vip价格，记得计算并除以100
                    else
                        vipPrice = "开通会员七折优惠";

                    // 生成带删除线、下划线和颜色变化的特殊文本
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    // The single space is why the spans below start at originPrice.length() + 1;
                    // for "2.0元" (length 4), the second part starts at index 5.
                    sb.append(originPrice + " " + vipPrice);

                    // 会员给原价画删除线；不是会员的话，给优惠提示画下划线，点击可开通会员
                    if (isVip)
                        sb.setSpan(new StrikethroughSpan(), 0, originPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    else {
                        // Only non-members get the underline and the tap handler that opens the
                        // member dialog.
                        sb.setSpan(new UnderlineSpan(), originPrice.length() + 1,
                                originPrice.length() + 1 + vipPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        infoContent.setOnClickListener(new CailingPriceClickListener(this));
                    }

                    // 设置颜色
                    ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#68ad2e"));
                    sb.setSpan(greenSpan, originPrice.length() + 1,
                            originPrice.length() + 1 + vipPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    infoContent.setText(sb);
                    break;
                case 3:
                    infoDesc.setText("有效期");
                    // validDate must be non-null, since equals is called on it.
                    String validDate = ring.validDate;
                    // An empty validDate falls back to a fixed default date.
                    if (validDate.equals(""))
                        validDate = "2016-06-30";
                    infoContent.setText(validDate);
                    break;
                default:
                    break;
            }
            return rowView;
        }
    }
}
