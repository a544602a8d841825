/*
 * Keeps BaseApplication.tasks in step with running tasks. Each task adds itself before it runs,
 * and removes itself once it finishes or is cancelled.
 */
package com.calbenex.lib.task;

import android.os.AsyncTask;

import com.calbenex.lib.BaseApplication;

public abstract class TrackedAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	@Override
	protected void onPostExecute(Result result) {
		BaseApplication.tasks.remove(this);
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled(Result result) {
		// Stops tracking this task once it has been cancelled.
		BaseApplication.tasks.remove(this);
		super.onCancelled(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		BaseApplication.tasks.add(this);
	}
}
