/*
 * A round toggle switch drawn on a canvas, starting checked. A finished touch (ACTION_UP) goes
 * through performClick to toggle: the state flips, the view redraws and the listener is told.
 * setChecked alone only redraws. onMeasure asks for 120dp by 60dp unless the parent sets the size.
 * onDraw paints a pill-shaped track and a white thumb from the current size and state.
 */
package com.hk.alsalia.comm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关控件（锁屏解锁用）
 * Starts checked (locked); a tap toggles it and tells the listener. setChecked changes the state
 * without telling the listener.
 */
public class SwitchView extends View {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(boolean isChecked);
	}

	private boolean isChecked = true;
	private OnCheckedChangeListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SwitchView(Context context) {
		super(context);
		setClickable(true);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean checked) {
		if (isChecked != checked) {
			isChecked = checked;
			invalidate();
		}
	}

	public void toggle() {
		// The listener is called after the flip, so it receives the new state.
		setChecked(!isChecked);
		if (listener != null) {
			listener.onCheckedChanged(isChecked);
		}
	}

	@Override
	public boolean performClick() {
		toggle();
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view returns false, so the touch passes on without toggling.
		if (!isEnabled()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// The view must consume ACTION_DOWN for the later ACTION_UP to reach it.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 默认 120dp x 60dp
		int w = resolveSize(Util.dip2px(getContext(), 120), widthMeasureSpec);
		int h = resolveSize(Util.dip2px(getContext(), 60), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// r is half the height; it fully rounds the track ends and places the thumb. For a 120 by
		// 60 px view, r is 30 and the thumb centre is at x 90 when checked or 30 when not, with
		// radius 30 minus 4dp.
		float r = h / 2f;

		// track: green when checked (locked), grey when not
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(isChecked ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);

		// thumb: right when checked, left when not
		paint.setColor(Color.WHITE);
		float cx = isChecked ? w - r : r;
		canvas.drawCircle(cx, r, r - Util.dip2px(getContext(), 4), paint);
	}
}
