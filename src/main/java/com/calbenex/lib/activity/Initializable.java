package com.calbenex.lib.activity;

/**
 * Activity/Fragment初始化接口
 * 
 */
public interface Initializable {

	/**
	 * 加载Activity/Fragment的数据
	 * 
	 */
	public void initData();

	/**
	 * 加载Activity/Fragment的一些监听器
	 * 
	 */
	public void initListeners();
}
