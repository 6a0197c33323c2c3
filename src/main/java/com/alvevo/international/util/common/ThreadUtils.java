/*
 * Chooses where a Runnable runs: on the task pool, on the main thread through one lazily created
 * Handler, or inline when the caller is already on the target thread. Task-pool jobs are named by
 * the Runnable's toString, which cancelPending uses as the key to cancel them.
 */
package com.alvevo.international.util.common;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.alvevo.international.util.Logger;
import com.alvevo.international.util.task.RunnableTask;
import com.alvevo.international.util.task.core.TaskManager;

/**
 * 线程工具
 */
public class ThreadUtils {

    private static Handler mainHandler;

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isBackgroundThread() {
        return !isMainThread();
    }

    /**
     * 异步线程中运行
     */
    public static void submitToTaskPool(@NonNull Runnable runnable) {
        TaskManager.getInstance().executeWithPriority(new RunnableTask(runnable.toString(), runnable));
    }

    /**
     * 运行在异步线程
     */
    public static void runInBackground(@NonNull Runnable runnable) {
        if (isBackgroundThread()) {
            // Runs synchronously on the caller's thread instead of queueing.
            runnable.run();
        } else {
            submitToTaskPool(runnable);
        }
    }

    /**
     * UI主线程运行
     */
    public static void postToMainThread(@NonNull Runnable runnable) {
        if (isMainThread()) {
            // Already on the main thread, so the runnable runs at once, before this method
            // returns.
            runnable.run();
        } else {
            if (mainHandler == null) {
                synchronized (ThreadUtils.class) {
                    if (mainHandler == null) {
                        mainHandler = new Handler(Looper.getMainLooper());
                    }
                }
            }
            mainHandler.post(runnable);
        }
    }

    /**
     * 运行在UI主线程
     *
     * @param runnable runnable
     */
    public static void post(@NonNull Runnable runnable) {
        // With a zero delay this ends in postToMainThread, so it still runs inline when called
        // from the main thread.
        postDelayedWithLog(runnable, 0);
    }

    /**
     * UI主线程延迟时间运行
     *
     * @param runnable    runnable
     * @param delayMillis 延迟时间
     */
    public static void postToMainThreadDelayed(@NonNull Runnable runnable, long delayMillis) {
        if (delayMillis <= 0) {
            postToMainThread(runnable);
        } else {
            if (mainHandler == null) {
                synchronized (ThreadUtils.class) {
                    if (mainHandler == null) {
                        mainHandler = new Handler(Looper.getMainLooper());
                    }
                }
            }
            mainHandler.postDelayed(runnable, delayMillis);
        }

    }

    public static void postDelayedWithLog(@NonNull Runnable runnable, long delayMillis) {
        final long millisBeforePost = System.currentTimeMillis();
        postToMainThreadDelayed(() -> {
            // 从提交到开始执行实际经过的时间
            final long delay = System.currentTimeMillis() - millisBeforePost;
            final long millisBeforeRun = System.currentTimeMillis();
            runnable.run();

            // Logs how far the start lagged behind the requested delay: asking for 100 ms and
            // starting after 130 ms gives 30.
            Logger.info("执行结束！任务繁忙延时:%s,delay:%s,执行耗时:%s", delay - delayMillis, delayMillis,
                    System.currentTimeMillis() - millisBeforeRun);
        }, delayMillis);
    }

    /**
     * 取消任务
     */
    public static void cancelPending(@NonNull Runnable runnable) {
        TaskManager.getInstance().cancel(runnable.toString());
        if (mainHandler != null) {
            // Removes only callbacks posted with this exact Runnable object.
            mainHandler.removeCallbacks(runnable);
        }
    }

    /**
     * 测量任务耗时
     */
    public static long measureRunTime(@NonNull Runnable runnable) {
        long millisBeforeRun = System.currentTimeMillis();
        runnable.run();
        // Wall-clock time of a synchronous run on the calling thread.
        return System.currentTimeMillis() - millisBeforeRun;
    }
}
