/*
 * Draws an on/off switch as a rounded track with a white knob and flips it on each tap. onClick
 * goes through setState, which repaints the view and tells the listener. onMeasure sizes the view,
 * and onDraw paints from the current width, height and state.
 */
package com.calbenex.diapersapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件：圆角底条上的圆形滑块，点击切换。
 * setState and a tap both tell the SlideListener, but only when the state changes.
 */
public class SlideSwitch extends View implements View.OnClickListener {
	private static final int COLOR_ON = Color.parseColor("#4CAF50");
	private static final int COLOR_OFF = Color.parseColor("#BDBDBD");

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private boolean state = false;
	private SlideListener listener;

	public interface SlideListener {
		void onSwitchOn();

		void onSwitchOff();
	}

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		// No change means no repaint and no callback, so setting the same state twice reports it
		// once.
		if (this.state == state) {
			return;
		}
		this.state = state;
		invalidate();
		if (listener != null) {
			if (state) {
				listener.onSwitchOn();
			} else {
				listener.onSwitchOff();
			}
		}
	}

	@Override
	public void onClick(View v) {
		setState(!state);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Default 50 x 28 dp, e.g. 100 x 56 px at density 2; resolveSize keeps an exact size from
		// the parent and caps the default to an at-most size.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float radius = h / 2f;
		paint.setColor(state ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setColor(Color.WHITE);
		// Example h = 56: radius 28, knob radius 25, leaving a 3 px ring of track; on puts the
		// knob centre at w - 28, off at 28.
		float cx = state ? w - radius : radius;
		canvas.drawCircle(cx, radius, radius - 3, paint);
	}
}
