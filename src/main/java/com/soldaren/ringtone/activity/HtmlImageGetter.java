/*
 * Resolves the img tag that SetRingAdapter.getView puts into an item's HTML label. The src holds a
 * drawable resource id as decimal text; it is loaded from the dialog context's resources and drawn
 * at 70 percent of its size.
 */
package com.soldaren.ringtone.activity;

import android.graphics.drawable.Drawable;
import android.text.Html;

class HtmlImageGetter implements Html.ImageGetter {
    final SetRingDialog.SetRingAdapter adapter;

    HtmlImageGetter(SetRingDialog.SetRingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = null;
        int drawableId = 0;
        try {
            drawableId = Integer.parseInt(source);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Bounds are truncated to int, e.g. a drawable of intrinsic size 40 by 30 is drawn as 28
        // by 21.
        drawable = adapter.owner.context.getResources().getDrawable(drawableId);
        // 按原尺寸的0.7倍设置显示边界
        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * 0.7), (int) (drawable
                                                                                            .getIntrinsicHeight() * 0.7));
        return drawable;
    }
}
