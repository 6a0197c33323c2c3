/*
 * Notified by a task when it finishes; the default does nothing.
 */
package com.alvevo.international.util.task.core;

class TaskFinishListener
{

	public void onTaskFinished(String tag, BaseTask task)
	{
	}
}
