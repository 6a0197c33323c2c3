/*
 * Adds an integer priority, 1 by default, to a FutureTask so a PriorityBlockingQueue can order
 * tasks.
 */
package com.alvevo.international.util.task.core;

import android.support.annotation.NonNull;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A {@linkplain FutureTask} with a priority.
 *
 * @param <V> Type of the result.
 */
@SuppressWarnings({"SameParameterValue"})
class PriorityFutureTask<V> extends FutureTask<V> implements Comparable
{
	protected int priority = 1;

	public PriorityFutureTask(Callable<V> callable)
	{
		super(callable);
	}

	public int comparePriority(@NonNull PriorityFutureTask<V> other)
	{
		// Subtracting this priority from the other's sorts higher values first; e.g. this at 5 and
		// other at 1 gives -4, so this comes out ahead.
		return ((null == other) ? 1 : other.getPriority() - getPriority());
	}

	public int compareTo(@NonNull Object object)
	{
		return comparePriority((PriorityFutureTask<V>) object);
	}

	public int getPriority()
	{
		return priority;
	}

	public PriorityFutureTask<V> setPriority(int priority)
	{
		this.priority = priority;
		return this;
	}
}
