package com.calbenex.lib.task;

import android.os.Bundle;

/**
 * The outcome of a task, handed to a {@link TaskCallback}: the task's id (the request state),
 * its result code ({@link #SUCCESS} when it worked), the error text, the parsed result and the
 * extras the sender attached.
 */
public class TaskMessage {

	public static final int SUCCESS = 1000;

	public int taskId;
	public int resultCode;
	public String errorMsg;
	public Object result;
	public Bundle params = new Bundle();

	public TaskMessage() {
	}

	public TaskMessage(int taskId, int resultCode) {
		this.taskId = taskId;
		this.resultCode = resultCode;
	}
}
