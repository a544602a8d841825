package com.calbenex.lib.activity;

/**
 * 对象清理动作接口
 *
 */
public interface Cleanable {

	/**
	 * 清理动作
	 */
	public void clean();
}
