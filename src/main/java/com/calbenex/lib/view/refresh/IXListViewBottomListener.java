package com.calbenex.lib.view.refresh;

/**
 * 底部加载更多监听：{@link RefreshListView} 要下一页时调用，加载完后由调用方调用 onBottomComplete
 */
public interface IXListViewBottomListener {

	void onGetMore();
}
