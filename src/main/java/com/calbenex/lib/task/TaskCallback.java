/*
 * Declares a callback that receives a task message together with any number of extra parameters.
 */
package com.calbenex.lib.task;

public interface TaskCallback {
	
	public abstract void onMessage(TaskMessage msg, Object... params);

}
