/*
 * A drawn on/off switch. A tap flips the state, redraws, then tells the listener the new state;
 * setChecked only changes the state and redraws, without notifying.
 */
package com.mirilio.guess.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑动开关: 点击切换开/关并通知OnChangedListener, setChecked只设置状态不通知
 */
public class SlipButton extends View {

	private boolean isChecked;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Makes the view clickable so taps reach performClick.
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		isChecked = checked;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		setChecked(!isChecked);
		if (listener != null) {
			listener.OnChanged(isChecked);
		}
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		float w = getWidth();
		// 开: 绿色底, 滑块在右; 关: 灰色底, 滑块在左
		paint.setColor(isChecked ? Color.rgb(76, 175, 80) : Color.GRAY);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// The knob's radius is 4 px less than half the height, and its center sits half a height
		// in from the left or right edge. Example: a 100×40 view puts the knob at x 20 when off or
		// x 80 when on, with radius 16.
		canvas.drawCircle(isChecked ? w - h / 2 : h / 2, h / 2, h / 2 - 4, paint);
	}
}
