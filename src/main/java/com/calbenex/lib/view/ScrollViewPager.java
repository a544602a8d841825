/*
 * Lets the pager ignore swipes while locked. Both touch handlers return false without calling the
 * pager's own logic, so pages then change only through code.
 */
package com.calbenex.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可禁止滑动的ViewPager：锁定后只能由代码切换页面
 */
public class ScrollViewPager extends ViewPager {
	private boolean mLocked = false;

	public ScrollViewPager(Context context) {
		super(context);
	}

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLocked(boolean locked) {
		mLocked = locked;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !mLocked && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !mLocked && super.onTouchEvent(ev);
	}
}
