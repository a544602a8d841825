package com.calbenex.lib.task;

import java.util.Map;

/**
 * {@link TaskContext} is used as data holder for a task: it keeps the task's
 * state, result, extra data and callback.
 */
public class TaskContext {

	/**
	 * No meaning is defined for state values here; it reads 0 until setState is called.
	 */
	private int state;
	private Object result;
	private TaskCallback listener;
	/**
	 * Raw Map; stays null until setExtras, and getExtras returns the stored reference.
	 */
	private Map extras;

	public TaskContext(TaskCallback listener) {
		this.listener = listener;
	}

	/**
	 * 操作状态
	 *
	 * @return
	 */
	public int getState() {
		return state;
	}

	/**
	 * 设置操作状态
	 *
	 * @param state
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * 设置结果
	 *
	 * @param result
	 */
	public void setResult(Object result) {
		this.result = result;
	}

	/**
	 * 设置扩展数据
	 *
	 * @param extras
	 */
	public void setExtras(Map extras) {
		this.extras = extras;
	}

	/**
	 * 操作扩展数据
	 *
	 * @return
	 */
	public Map getExtras() {
		return extras;
	}

	/**
	 * 返回操作结果
	 *
	 * @return
	 */
	public Object getResult() {
		return result;
	}

	/**
	 * 回调接口
	 *
	 * @return
	 */
	public TaskCallback getListener() {
		return listener;
	}

}
