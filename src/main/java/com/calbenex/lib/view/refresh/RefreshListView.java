/*
 * Adds a text header row and a text footer row to a ListView and drives them from three flags:
 * refreshing, loading a page, and no more pages. onTouchEvent follows a pull from the top, showing
 * the header with a growing top padding, and calls startRefresh when the finger is released past
 * the threshold. The footer reaches loadBottom by a click or, when auto-loading, through onScroll.
 * Neither job ends by itself: the caller must call onRefreshComplete, onBottomComplete or
 * setNoMore, and until then repeated triggers are ignored.
 */
package com.calbenex.lib.view.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbenex.diapersapp.R;
import com.calbenex.lib.util.DensityUtils;

/**
 * 下拉刷新、底部加载更多的ListView：顶部下拉松手后(或startRefresh)调用IXListViewRefreshListener，
 * 到底部(自动或点击底部)调用IXListViewBottomListener；调用方加载完后调用onRefreshComplete/onBottomComplete
 */
public class RefreshListView extends ListView implements AdapterView<ListAdapter>, AbsListView.OnScrollListener {
	/** 松手即刷新所需的下拉距离(dp) */
	private static final int PULL_DISTANCE_DP = 60;

	private LinearLayout mHeaderLayout;
	private TextView mHeaderText;
	private LinearLayout mFooterLayout;
	private TextView mFooterText;
	/**
	 * The resource id last set on the footer text, so updateFooter can skip setText when nothing
	 * changed.
	 */
	private int mFooterTextId;

	private boolean mDropDownStyle = true;
	private boolean mOnBottomStyle = true;
	private boolean mAutoLoadOnBottom = false;
	/**
	 * When false, the footer hides while the whole list fits on screen.
	 */
	private boolean mBottomShowOutOfScreen = true;

	private boolean mRefreshing = false;
	private boolean mLoadingBottom = false;
	/**
	 * Set by setNoMore and cleared only by startRefresh. While it is set, loadBottom does nothing.
	 */
	private boolean mNoMore = false;

	private IXListViewRefreshListener mRefreshListener;
	private IXListViewBottomListener mBottomListener;

	/** 下拉起点，-1表示当前没有在下拉 */
	private float mDownY = -1;
	/**
	 * The pull threshold in pixels. It is compared with half of the finger's travel.
	 */
	private int mPullDistance;

	public RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int padding = DensityUtils.dip2px(context, 12);
		mPullDistance = DensityUtils.dip2px(context, PULL_DISTANCE_DP);

		// The texts sit in wrapping layouts so that hiding a text collapses its row to no height.
		mHeaderLayout = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setPadding(padding, padding, padding, padding);
		mHeaderText.setVisibility(View.GONE);
		mHeaderLayout.addView(mHeaderText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The header is added as not selectable, so it takes no item clicks. Still, it shifts the
		// base list's positions by one.
		addHeaderView(mHeaderLayout, null, false);

		mFooterLayout = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(padding, padding, padding, padding);
		mFooterTextId = R.string.lib_refresh_bottom_more;
		mFooterText.setText(mFooterTextId);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadBottom();
			}
		});
		mFooterLayout.addView(mFooterText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(mFooterLayout, null, false);

		// The list listens to its own scrolls to keep the footer up to date and to auto-load. A
		// later setOnScrollListener call replaces this listener.
		super.setOnScrollListener(this);
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setDropDownStyle(boolean dropDownStyle) {
		mDropDownStyle = dropDownStyle;
	}

	/**
	 * 是否显示底部加载更多
	 */
	public void setOnBottomStyle(boolean onBottomStyle) {
		mOnBottomStyle = onBottomStyle;
		// Takes effect on the footer at once. setDropDownStyle, by contrast, is only read at the
		// next touch.
		updateFooter();
	}

	/**
	 * 滑到底部时是否自动加载更多(否则点击底部加载)
	 */
	public void setAutoLoadOnBottom(boolean autoLoadOnBottom) {
		mAutoLoadOnBottom = autoLoadOnBottom;
	}

	/**
	 * 列表不满一屏时是否也显示底部
	 */
	public void setBottomShowOutOfScreen(boolean bottomShowOutOfScreen) {
		mBottomShowOutOfScreen = bottomShowOutOfScreen;
		updateFooter();
	}

	public void setOnRefreshListener(IXListViewRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnBottomListener(IXListViewBottomListener listener) {
		mBottomListener = listener;
	}

	/**
	 * Item clicks with positions among the adapter's own items: the header and footer rows are not
	 * counted and not reported.
	 */
	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		super.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				// getAdapter() returns ListView's wrapper while header or footer rows exist, so
				// its count includes those rows. With one header, one footer and 10 items, the
				// wrapper counts 12 and count is 10. Position 1 becomes index 0, and the footer at
				// position 11 gives index 10, which is not reported.
				int index = position - getHeaderViewsCount();
				int count = getAdapter() == null ? 0 : getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount();
				if (listener != null && index >= 0 && index < count) {
					listener.onItemClick(RefreshListView.this, view, index, id);
				}
			}
		});
	}

	/**
	 * 显示刷新中并调用刷新监听；刷新后可以重新加载更多
	 */
	public void startRefresh() {
		// A second trigger during a refresh, whether by pull or by code, is ignored.
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		// Resets paging and shows the "more" footer again. This also drops a page load in
		// progress, so a refresh takes over from it.
		mNoMore = false;
		mLoadingBottom = false;
		updateFooter();
		if (mDropDownStyle) {
			showHeader(R.string.lib_refresh_loading, 0);
			// Position 0 is the header row, so its loading text comes into view.
			setSelection(0);
		}
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	/**
	 * 刷新完成，收起顶部
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderText.setVisibility(View.GONE);
	}

	/**
	 * 加载更多完成
	 */
	public void onBottomComplete() {
		mLoadingBottom = false;
		updateFooter();
	}

	/**
	 * 没有更多数据：底部显示没有更多，不再加载
	 */
	public void setNoMore() {
		mNoMore = true;
		mLoadingBottom = false;
		updateFooter();
	}

	private void loadBottom() {
		// No page loads during a refresh.
		if (!mOnBottomStyle || mNoMore || mLoadingBottom || mRefreshing) {
			return;
		}
		mLoadingBottom = true;
		updateFooter();
		if (mBottomListener != null) {
			mBottomListener.onGetMore();
		}
	}

	private void updateFooter() {
		// Guards against calls made before init has built the footer.
		if (mFooterText == null) {
			return;
		}
		// Without bottomShowOutOfScreen the footer waits until the items no longer fit the screen.
		boolean fits = getChildCount() > 0 && getFirstVisiblePosition() == 0
				&& getLastVisiblePosition() == getCount() - 1;
		// Before the first layout there are no children, so fits is false. For example, with a
		// header, 3 items and a footer all on screen, first is 0 and last is 4, which is
		// getCount() - 1, so fits is true.
		if (!mOnBottomStyle || (!mBottomShowOutOfScreen && fits)) {
			mFooterText.setVisibility(View.GONE);
			return;
		}
		mFooterText.setVisibility(View.VISIBLE);
		// "No more" comes before "loading", and "loading" comes before "more".
		int textId = mNoMore ? R.string.lib_refresh_bottom_no_more
				: mLoadingBottom ? R.string.lib_refresh_bottom_loading : R.string.lib_refresh_bottom_more;
		// Set only on a change: this runs on every scroll, also during layout.
		if (textId != mFooterTextId) {
			mFooterTextId = textId;
			mFooterText.setText(textId);
		}
	}

	/**
	 * extraTop grows the top padding with the pull, so the header follows the finger. startRefresh
	 * passes 0.
	 */
	private void showHeader(int textId, int extraTop) {
		int padding = DensityUtils.dip2px(getContext(), 12);
		mHeaderText.setText(textId);
		mHeaderText.setPadding(padding, padding + extraTop, padding, padding);
		mHeaderText.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDropDownStyle && !mRefreshing) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A pull is armed only when the touch starts with the header row in view. -1
					// means no pull.
					mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
					break;
				case MotionEvent.ACTION_MOVE:
					// A gesture that scrolls back to the top arms the pull from the first move
					// seen there.
					if (mDownY < 0 && getFirstVisiblePosition() == 0) {
						mDownY = ev.getY();
					}
					if (mDownY >= 0) {
						// Halving the travel makes the header lag behind: with a 60 dp threshold
						// the finger must move 120 dp.
						float distance = (ev.getY() - mDownY) / 2;
						if (distance > 0) {
							showHeader(distance >= mPullDistance ? R.string.lib_refresh_release : R.string.lib_refresh_pull,
									(int) distance);
						} else {
							// Moving back above the start point hides the header, but the pull
							// stays armed.
							mHeaderText.setVisibility(View.GONE);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (mDownY >= 0) {
						// ACTION_CANCEL only resets and never starts a refresh.
						boolean pulled = ev.getAction() == MotionEvent.ACTION_UP
								&& (ev.getY() - mDownY) / 2 >= mPullDistance;
						mDownY = -1;
						mHeaderText.setVisibility(View.GONE);
						if (pulled) {
							startRefresh();
						}
					}
					break;
				default:
					break;
			}
		}
		// The base list gets every event, so the list still scrolls during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		updateFooter();
		// The last row is the footer: reaching it loads the next page when loading is automatic.
		if (mAutoLoadOnBottom && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// There must be at least one item beyond the header and footer rows, so an empty list
			// does not load by itself. Repeated calls while a page loads are dropped by
			// loadBottom.
			loadBottom();
		}
	}
}
