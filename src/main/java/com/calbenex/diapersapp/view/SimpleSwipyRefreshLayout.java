/*
 * Pull-to-refresh layout that watches an AbsListView given to setViewGroup and switches its own
 * enabled state from the list's scroll position. setViewGroup installs this object as the list's
 * scroll listener and as a one-shot global layout listener that records the list height. The
 * bottom checks compare the last child's bottom with that height, so they depend on that layout
 * pass having run. The overridden a() returns true when the list is scrolled away from its top.
 * The overridden b() returns false only when the last row sits exactly at the recorded bottom.
 * Both fall back to the superclass when no list is set.
 */
package com.calbenex.diapersapp.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.calbenex.lib.util.LogUtils;

/**
 * 支持上拉加载更多
 */
public class SimpleSwipyRefreshLayout extends SwipyRefreshLayout implements
		ViewTreeObserver.OnGlobalLayoutListener, AbsListView.OnScrollListener {

	private int listHeight;
	private AbsListView listView;

	public SimpleSwipyRefreshLayout(Context context) {
		super(context);
	}

	public SimpleSwipyRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean a() {
		if (listView != null) {
			try {
				// ret is true when the first visible row is past position 0 or the first child is
				// scrolled above the top padding. The layout disables itself in that case and
				// enables itself otherwise.
				boolean ret = listView.getChildCount() > 0
						&& (listView.getFirstVisiblePosition() > 0 || listView
								.getChildAt(0).getTop() < listView
								.getPaddingTop());

				if (ret) {
					setEnabled(false);
				} else {
					setEnabled(true);
				}

				return ret;
			} catch (Exception e) {
				// After an exception the superclass result is returned instead.
				e.printStackTrace();
			}
		}

		return super.a();
	}

	/**
	 * 刷新被允许
	 */
	@Override
	public boolean b() {
		// 只要listView不为空,就默认其上拉刷新是允许的
		if (listView != null) {
			try {
				if (listView.getCount() > 0
						&& listView.getLastVisiblePosition() + 1 == listView
								.getCount()) {
					boolean ret = true;
					View v = listView.getChildAt(listView.getChildCount() - 1);
					// A last child whose bottom equals listHeight means the list sits fully at its
					// end, so ret becomes false.
					if (v != null && v.getBottom() == listHeight)
						ret = false;

					// 列表未填满一屏时也允许刷新
					if (!ret || listView.getFirstVisiblePosition() == 0
							&& listView.getLastVisiblePosition() + 1 == listView
									.getCount())
						setEnabled(true);
					else
						setEnabled(false);

					return ret;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached when the list is empty, when its last item is not visible, or after an
			// exception.
			return true;
		}

		return super.b();
	}

	/**
	 * 取得ListView的高度，当可见的底部的View的底部不等于ListView的底部时，可以上拉加载更多信息
	 */
	@Override
	public void onGlobalLayout() {
		// listView must already be set, because only setViewGroup registers this listener.
		listHeight = listView.getHeight();

		// The listener is removed after the first layout, so listHeight keeps that first measured
		// height.
		if (Build.VERSION.SDK_INT > 16)
			listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		else
			listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

	}

	/**
	 * 判断滚动到顶部或滚动到底部
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (listView != null) {
			if (firstVisibleItem == 0) {
				View topView = listView.getChildAt(0);
				if (topView != null && topView.getTop() == 0) {
					setEnabled(true);
					LogUtils.debug("ListView", "<----滚动到顶部----->");
				}
			} else if (firstVisibleItem + visibleItemCount == totalItemCount) {
				View bottomView = listView.getChildAt(listView.getChildCount() - 1);
				// Uses the same bottom test as b(), against the height recorded at first layout.
				if (bottomView != null && bottomView.getBottom() == listHeight) {
					setEnabled(true);
					LogUtils.debug("ListView", "#####滚动到底部######");
				}
			}
		}
	}

	// ListView滚动状态变化
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void setEnabled(boolean enabled) {
		// 状态未变化时不重复设置
		if (enabled == isEnabled()) {
			return;
		}

		super.setEnabled(enabled);
	}

	/**
	 * 设置需要监听的列表
	 * 
	 * @param listView
	 */
	public void setViewGroup(AbsListView listView) {
		this.listView = listView;
		if (this.listView != null) {
			this.listView.setOnScrollListener(this);
			this.listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
	}
}
