/*
 * Turns the image one full turn per second about its centre at constant speed. The repeat count is
 * read only when startRotate builds the animation, so a change takes effect at the next start.
 */
package com.calbenex.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 旋转的图片(加载图标)
 */
public class RotateImageView extends ImageView {
	/**
	 * 0 gives a single turn. For example, 2 gives three turns, three seconds in all.
	 */
	private int mRepeatCount = 0;

	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * -1 (Animation.INFINITE) keeps rotating until the view goes away.
	 */
	public void setAnimationRepeatCount(int count) {
		mRepeatCount = count;
	}

	public void startRotate() {
		RotateAnimation animation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(mRepeatCount);
		startAnimation(animation);
	}
}
