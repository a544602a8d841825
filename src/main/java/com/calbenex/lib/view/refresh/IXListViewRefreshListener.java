package com.calbenex.lib.view.refresh;

/**
 * 下拉刷新监听：{@link RefreshListView} 开始刷新时调用，刷新完后由调用方调用 onRefreshComplete
 */
public interface IXListViewRefreshListener {

	void onRefresh();
}
