package com.calbenex.diapersapp.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {
	/**
	 * 1.0 keeps the platform durations unchanged.
	 */
	private double scaleFactor = 1.0;

	/**
	 * Create a Scroller with the specified interpolator. If the interpolator
	 * is null, the default (viscous) interpolator will be used.
	 *
	 * @param context
	 * @param interpolator
	 */
	public ScaledScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	/**
	 * 设置滑动时长的缩放系数
	 *
	 * @param scaleFactor
	 */
	public void setScaleFactor(double scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// Only this explicit-duration call is scaled. The result is truncated: 250 ms at factor
		// 2.5 gives 625, and at 0.3 gives 75.
		super.startScroll(startX, startY, dx, dy, (int) (duration * scaleFactor));
	}

}
