/*
 * Runs the given tasks in order on its own worker thread by calling each FutureTask directly, and
 * stops with its own error at the first one that failed or was cancelled.
 */
package com.alvevo.international.util.task;

import com.alvevo.international.util.common.CrashReporter;
import com.alvevo.international.util.task.core.BaseTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SerializerTask extends BaseTask<Void, Void> {

	private List<BaseTask> tasks = new ArrayList<>();

	public SerializerTask(String tag, BaseTask... task) {
		super(tag, null);

		// With no tasks, the error is only reported and the task later finishes having run
		// nothing.
		if (task.length == 0) {
			CrashReporter.reportError("SerializerTask:任务数量必须大于一...");
		} else {
			tasks.addAll(Arrays.asList(task));
		}
	}

	@Override
	protected Void doInBackground(Void aVoid) {
		for (BaseTask task : tasks) {
			task.getFutureTask().run();
			if (task.isStopped()) {
				notifyError(new RuntimeException("任务错误"));
				return aVoid;
			}
		}
		return aVoid;
	}
}
