/*
 * A drawn on/off switch. Each click flips the state, repaints, tells the listener, and then runs
 * the usual click handling. setChecked only stores the state and repaints, so setting it from code
 * never calls the listener.
 */
package com.soldaren.ringtone.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击切换开关状态并通知监听者
 */
public class SwitchButton extends View {
	private boolean checked = false;
	private OnCheckedChangeListener listener = null;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnCheckedChangeListener {
		void onCheckedChanged(SwitchButton view, boolean isChecked);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void setOnChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// The state is flipped before the listener is called, so the listener receives the new
		// value.
		setChecked(!checked);
		if (listener != null) {
			listener.onCheckedChanged(this, checked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 48 by 24 dp, so density 2 gives 96 by 48 px; resolveSize lets an
		// EXACTLY spec, or an AT_MOST spec smaller than that, take over.
		setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
				resolveSize((int) (24 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// 打开时绿色，关闭时灰色，白色滑块在右边表示打开
		paint.setColor(checked ? 0xff4caf50 : 0xff9e9e9e);
		canvas.drawRect(0, 0, w, h, paint);
		paint.setColor(Color.WHITE);
		// The white knob fills one half with a 2 px inset: at 96 by 48 px, checked draws x 50..94
		// and unchecked x 2..46, both with y 2..46.
		canvas.drawRect(checked ? w / 2 + 2 : 2, 2, checked ? w - 2 : w / 2 - 2, h - 2, paint);
	}
}
