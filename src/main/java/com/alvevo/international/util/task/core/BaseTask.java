package com.alvevo.international.util.task.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.alvevo.international.util.Logger;
import com.alvevo.international.util.common.CrashReporter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * call() runs onPreExecute and then doInBackground on a worker thread. Outcomes reach the callback
 * through one main-thread handler.
 */
@SuppressWarnings("unused")
public abstract class BaseTask<Params, Result> implements Callable<Result>
{
	public TaskCallback<Result> callback;
	public TaskFinishListener parentCallback;
	protected final String tag;
	/**
	 * A failure takes precedence: once this is set, postResult and notifyCancelled post nothing,
	 * so the callback sees only the error.
	 */
	protected final AtomicBoolean failed = new AtomicBoolean();
	protected final AtomicBoolean cancelled = new AtomicBoolean();
	private final PriorityFutureTask<Result> futureTask;
	/**
	 * This is set before doInBackground runs, so done() does not post the result a second time.
	 */
	private final AtomicBoolean started = new AtomicBoolean();
	private static ResultHandler s_handler;
	public Params params;
	private String threadName = "BaseTask";

	public BaseTask(final @NonNull String tag, final Params params)
	{
		this.tag = tag;
		this.params = params;
		futureTask = new PriorityFutureTask<Result>(this)
		{
			@Override
			protected void done()
			{
				try
				{
					// posts the result only if call() did not already do it
					deliverResult(get());
				}
				catch (final InterruptedException e)
				{
					Logger.logThrowable(threadName, e);
				}
				catch (final ExecutionException e)
				{
					// An exception thrown from doInBackground is reported here and delivered as an
					// error to the callback and the parentCallback.
					final RuntimeException error = new RuntimeException("An error occured while executing " +
							"doInBackground()", e.getCause());
					CrashReporter.report(error);
					notifyError(error);
				}
				catch (final CancellationException e)
				{
					// cancelled before call() ran
					deliverResult(null);
				}
			}
		};
	}

	private void deliverResult(final Result result)
	{
		// done() posts only when call() never reached doInBackground, for example when the task
		// was cancelled before it ran.
		if (!started.get()) postResult(result);
	}

	private static Handler getHandler()
	{
		// A single handler on the main looper is created lazily and shared by all tasks.
		synchronized (BaseTask.class)
		{
			if (s_handler == null) s_handler = new ResultHandler();
			return s_handler;
		}
	}

	public BaseTask setCallback(TaskCallback<Result> callback)
	{
		this.callback = callback;
		return this;
	}

	@WorkerThread
	protected abstract Result doInBackground(Params params);

	public FutureTask<Result> getFutureTask()
	{
		return futureTask;
	}

	void setParentCallback(TaskFinishListener parentCallback)
	{
		this.parentCallback = parentCallback;
	}

	/**
	 * Runs on the worker thread before {@link #doInBackground}.
	 *
	 * @see #doInBackground
	 */
	@WorkerThread
	protected void onPreExecute(Params params)
	{
	}

	/**
	 * Runs on the worker thread with the result of {@link #doInBackground(Object)} and posts it to the
	 * callback on the main thread, unless the task failed. A cancelled task reports a cancellation instead.
	 *
	 * @param result The result of the operation computed by {@link #doInBackground(Object)}.
	 * @see #onPreExecute
	 * @see #doInBackground
	 */
	@WorkerThread
	protected Result postResult(Result result)
	{
		if (!failed.get())
		{
			if (cancelled.get())
			{
				notifyCancelled();
			}
			else
			{
				if (callback != null)
				{
					// 1: success
					getHandler()
							.obtainMessage(
									1, new MessagePayload<Result>(this, result))
							.sendToTarget();
				}
				// parentCallback runs directly on the worker thread, not through the handler.
				if (parentCallback != null)
				{
					parentCallback.onTaskFinished(tag, this);
				}
			}
		}
		return result;
	}

	/**
	 * Posts a cancellation to the callback on the main thread, unless the task failed.
	 */
	@WorkerThread
	protected final void notifyCancelled()
	{
		if (!failed.get())
		{
			if (callback != null)
			{
				// 4: cancelled
				getHandler()
						.obtainMessage(4, new MessagePayload<Result>(this))
						.sendToTarget();
			}
			if (parentCallback != null)
			{
				parentCallback.onTaskFinished(tag, this);
			}
		}
	}

	/**
	 * Marks the task as failed and posts the error to the callback on the main thread.
	 *
	 * @param exception The reason for the error.
	 */
	@WorkerThread
	protected final void notifyError(final Exception exception)
	{
		failed.set(true);

		// Each call posts its own error message, so calling this twice delivers onError twice.
		if (callback != null)
		{
			// 3: error
			getHandler()
					.obtainMessage(
							3, new MessagePayload<Exception>(this, new Exception[]{exception}))
					.sendToTarget();
		}
		if (parentCallback != null)
		{
			parentCallback.onTaskFinished(tag, this);
		}
	}

	/**
	 * Posts a progress update to the callback on the main thread.
	 */
	@WorkerThread
	protected void onProgress(final int progress, final int maxValue)
	{
		// 2: progress
		if (callback != null)
			getHandler()
					.obtainMessage(2,
							new MessagePayload<>(this, new Integer[]{progress, maxValue})).sendToTarget();
	}

	public final boolean cancel(final boolean mayInterruptIfRunning)
	{
		// The flag is set before the future is cancelled. A call() that is already running
		// therefore reports a cancellation instead of success.
		cancelled.set(true);
		return futureTask.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled()
	{
		return cancelled.get();
	}

	/**
	 * Sets the priority used to order the task in the priority executor.
	 *
	 * @param priority
	 */
	public BaseTask<Params, Result> setPriority(int priority)
	{
		futureTask.setPriority(priority);
		return this;
	}

	public boolean isStopped()
	{
		return failed.get() || cancelled.get();
	}

	@Override
	public final Result call()
	{
		threadName = Thread.currentThread().getName();
		onPreExecute(params);
		// Cancellation is checked after onPreExecute, so onPreExecute still runs for a task
		// cancelled at this point.
		if (isCancelled()) notifyCancelled();
		else
		{
			// the result is posted here, so done() must not post it again
			started.set(true);

			// This lowers the priority of the pooled thread itself, and it stays lowered for later
			// tasks that run on that thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

			return postResult(doInBackground(params));
		}

		return null;
	}

	@Retention(RetentionPolicy.SOURCE)
	public @interface Priority
	{
	}

	private static class ResultHandler extends Handler
	{
		public ResultHandler()
		{
			super(Looper.getMainLooper());
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(final Message message)
		{
			final MessagePayload<?> payload = (MessagePayload<?>) message.obj;
			// Messages for a task whose callback is now null are dropped.
			if (payload.task.callback != null)
			{
				switch (message.what)
				{
					case 4:
						payload.task.callback.onCancelled();
						break;
					case 3:
						payload.task.callback.onError((Exception) payload.data[0]);
						break;
					case 2:
						final Integer[] ints = (Integer[]) payload.data;
						payload.task.callback.onProgress(ints[0], ints[1]);
						break;
					case 1:
						// A success payload always holds exactly one element, the result.
						payload.task.callback.onSuccess(payload.data[0]);
						break;
				}
			}
		}
	}

	/**
	 * Carries a task and its data to the main-thread handler.
	 *
	 * @param <Data> The type of payload that is expected.
	 */
	private static class MessagePayload<Data>
	{
		final BaseTask task;
		final Data[] data;

		@SafeVarargs
		MessagePayload(final @NonNull BaseTask task, final Data... data)
		{
			this.task = task;
			this.data = data;
		}
	}
}
