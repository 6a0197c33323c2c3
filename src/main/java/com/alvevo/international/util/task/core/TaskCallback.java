/*
 * Receives task outcomes on the main thread; every hook defaults to doing nothing.
 */
package com.alvevo.international.util.task.core;

public class TaskCallback<Result>
{
	public void onCancelled()
	{
	}

	public void onError(Exception e)
	{
	}

	public void onProgress(int progress, int maxValue)
	{
	}

	public void onSuccess(Result data)
	{
	}
}
