package com.calbenex.lib.service;

import android.app.Service;

import com.calbenex.lib.BaseApplication;
import com.calbenex.lib.task.TaskCallback;
import com.calbenex.lib.task.TaskMessage;

/**
 * Service base: registers itself in BaseApplication.runningComponents while it lives, so that
 * BaseApplication.exit() can release it and, when {@link #canStop()} allows, stop it. Task results
 * for tasks the service sent itself arrive at {@link #onMessage}.
 */
public abstract class BaseService extends Service implements TaskCallback {

	protected String TAG = getClass().getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
		BaseApplication.runningComponents.add(this);
	}

	@Override
	public void onDestroy() {
		BaseApplication.runningComponents.remove(this);
		super.onDestroy();
	}

	/**
	 * Does nothing unless a subclass handles its own task results.
	 */
	@Override
	public void onMessage(TaskMessage msg, Object... params) {
	}

	/**
	 * Frees what the service holds; called when the app exits.
	 */
	public abstract void release();

	/**
	 * Whether the service may be stopped when the app exits.
	 */
	public abstract boolean canStop();
}
