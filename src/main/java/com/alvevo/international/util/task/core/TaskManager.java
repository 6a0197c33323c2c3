/*
 * Runs tasks on shared thread pools and keeps two registries of what it started, by tag and by
 * class. Both execute methods register the task, cancelling any earlier task with the same tag,
 * then set finishListener as its parent callback so a reported success, error or cancellation
 * removes it from the registries. threadPoolExecutor has an unbounded FIFO queue, priorityExecutor
 * orders waiting tasks by priority, and serialExecutor feeds the former from a bounded LIFO
 * backlog.
 */
package com.alvevo.international.util.task.core;

import android.app.DownloadManager;
import android.support.annotation.NonNull;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskManager
{

	private static TaskManager instance;

	public static final Executor serialExecutor = new SerialExecutor();

	/**
	 * Registered tasks grouped by class.
	 */
	private static final Map<Class<?>, List<BaseTask>> tasksByClass = new ConcurrentHashMap<>();

	/**
	 * Registered tasks by tag; registering a tag again cancels the earlier task.
	 */
	private static final Map<String, BaseTask> tasksByName = new ConcurrentHashMap<>();

	private static final int cpuCount = Runtime.getRuntime().availableProcessors();
	private static final int coreThreads = cpuCount;
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger threadCount = new AtomicInteger(1);

		@Override
		public Thread newThread(@NonNull Runnable r) {
			return new Thread(r, "TaskManager #" + threadCount.getAndIncrement());
		}
	};

	/**
	 * With an unbounded queue, ThreadPoolExecutor only adds threads past the core size when the
	 * queue refuses work, so at most coreThreads tasks run here at once.
	 */
	public static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(coreThreads, Integer.MAX_VALUE, 1,
			TimeUnit.SECONDS, new LinkedBlockingDeque<>(), threadFactory);
	/**
	 * Waiting items are ordered by compareTo, which is why executeWithPriority submits the
	 * PriorityFutureTask itself; a priority changed after queuing does not reorder it.
	 */
	private static final PriorityBlockingQueue<Runnable> priorityQueue = new PriorityBlockingQueue<>();
	public static final ThreadPoolExecutor priorityExecutor = new ThreadPoolExecutor(coreThreads, coreThreads * 2,
			1, TimeUnit.SECONDS, priorityQueue, threadFactory);

	private static TaskFinishListener finishListener = new TaskFinishListener()
	{
		@Override
		public void onTaskFinished(String tag, BaseTask task)
		{
			super.onTaskFinished(tag, task);
			tasksByName.remove(tag);
			List list = getTasksByClass().get(task.getClass());
			if (list != null) list.remove(task);
		}
	};
	static Map<Class<?>, List<BaseTask>> getTasksByClass()
	{
		return tasksByClass;
	}

	private TaskManager()
	{
	}

	public static TaskManager getInstance()
	{
		if (instance == null) synchronized (DownloadManager.class) {
			if (instance == null) instance = new TaskManager();
		}
		return instance;
	}

	private void register(BaseTask task)
	{
		if (tasksByName.get(task.tag) != null) cancel(task.tag);

		tasksByName.put(task.tag, task);
		// The lock makes the lookup and creation of a class list atomic, so two tasks of a new
		// class cannot each create a list and lose one.
		synchronized (tasksByClass) {
			List<BaseTask> list = getTasksByClass().get(task.getClass());
			if (list == null) getTasksByClass().put(task.getClass(), list = Collections.synchronizedList(new ArrayList<>()));
			list.add(task);
		}
	}

	public <T extends BaseTask> T getTask(final String tag)
	{
		return (T) tasksByName.get(tag);
	}

	public void executeWithPriority(final BaseTask task)
	{
		register(task);
		task.setParentCallback(finishListener);
		FutureTask future = task.getFutureTask();

		priorityExecutor.execute(future);
	}

	public BaseTask cancel(final String tag)
	{
		if (tag == null) return null;
		BaseTask task = tasksByName.remove(tag);
		if (task != null)
		{
			// A task not yet started reports cancellation through FutureTask's done(); a running
			// one is interrupted and reports it only if doInBackground then returns normally.
			task.cancel(true);

			final List<BaseTask> tasks = getTasksByClass().get(task.getClass());
			if (tasks != null) tasks.remove(task);
		}
		return task;
	}

	public void executeConcurrently(final BaseTask task)
	{
		register(task);
		task.setParentCallback(finishListener);
		FutureTask future = task.getFutureTask();

		threadPoolExecutor.execute(future);
	}

	/**
	 * Starts a task at once when no serial task is running or the pool has fewer than maxActive
	 * active threads, otherwise queues it; each finishing task starts one queued task, so several
	 * can run together.
	 */
	private static class SerialExecutor implements Executor {

		private ArrayDeque<Runnable> tasks;
		private static int maxActive;
		private static int maxQueue;

		private enum QueueMode {LIFO, FIFO}

		private QueueMode mode;

		private int running;

		public SerialExecutor() {
			tasks = new ArrayDeque<>();
			mode = QueueMode.LIFO;
			// cpuCount is not yet initialized when this executor is created
			setLimits(Runtime.getRuntime().availableProcessors());
		}

		private void setLimits(int maxActive) {
			SerialExecutor.maxActive = maxActive;
			// Example: with 4 processors, maxActive is 4 and maxQueue is (4 + 3) * 16 = 112.
			SerialExecutor.maxQueue = (maxActive + 3) * 16;
		}

		public synchronized void scheduleNext() {
			Runnable r;

			switch (mode) {
				case LIFO:
					r = tasks.pollLast();
					break;
				case FIFO:
					r = tasks.pollFirst();
					break;
				default:
					r = tasks.pollLast();
			}
			if (r != null) {
				running++;
				threadPoolExecutor.execute(r);
			}
		}

		@Override
		public synchronized void execute(@NonNull final Runnable task) {
			final Runnable r = () -> {
				try {
					task.run();
				} finally {
					synchronized (this) {
						// Inside the lambda, this is the SerialExecutor, so the decrement shares
						// the lock of execute and scheduleNext; the finally also frees the slot
						// when the task throws.
						running--;
					}
					scheduleNext();
				}
			};
			// getActiveCount covers the whole shared pool, including work from
			// executeConcurrently, so busy concurrent tasks push serial work into the queue
			// unless no serial task is running.
			if (running == 0 || threadPoolExecutor.getActiveCount() < maxActive) {
				running++;
				threadPoolExecutor.execute(r);
			} else {
				// A full backlog drops its oldest entry without running it; in LIFO mode that is
				// the task that would have run last.
				if (tasks.size() >= maxQueue) tasks.pollFirst();
				tasks.offerLast(r);
			}
		}
	}
}
