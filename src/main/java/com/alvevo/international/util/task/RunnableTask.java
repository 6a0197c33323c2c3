/*
 * Runs a Runnable on a task worker thread and always yields an empty string, so callbacks learn
 * only that it finished.
 */
package com.alvevo.international.util.task;

import android.support.annotation.NonNull;

import com.alvevo.international.util.task.core.BaseTask;

public class RunnableTask extends BaseTask<Runnable, String> {
	public RunnableTask(@NonNull String tag, Runnable runnable) {
		super(tag, runnable);
	}

	@Override
	protected String doInBackground(Runnable runnable) {
		runnable.run();
		return "";
	}
}
