/*
 * Downloads files by url into a cache on plain threads and refreshes a RecyclerView adapter
 * through the handler when each download ends. load checks a short failure back-off, and enqueue
 * places a task in a bounded pending list. startPendingTasks then moves tasks to the running list
 * and starts one thread each until the thread limit is reached. Each finishing task removes itself
 * from the running list and starts more pending tasks. The two task lists and the failure
 * timestamps are shared between the caller and the worker threads, guarded by the loader's lock.
 */
package com.alvevo.international.component.voice;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import okhttp3.ResponseBody;

import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.net.http.HttpClient;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoiceLoader {


    boolean cancelled;

    private LoaderConfig config;

    private Handler handler;

    private List<Runnable> runningTasks;
    private List<Runnable> pendingTasks;
    private RecyclerView.Adapter  adapter;
    private ArrayList<String> failedUrls;
    private Context context;

    //url -> 失败时的时间戳
    private android.support.v4.util.ArrayMap<String, Long> cacheTimes;


    public VoiceLoader(Context context, Handler handler,
                       RecyclerView.Adapter adapter) {
        // Uses the default config with the app's files folder as cacheDir.
        this(context,
                handler,
                new LoaderConfig().cacheDir(
                        CacheManager.getFilesFolder(context).getAbsolutePath()),adapter);

    }

    public VoiceLoader(Context context, Handler handler,
            LoaderConfig config, RecyclerView.Adapter  adapter) {

        init(context, handler, config,adapter);

    }

    private synchronized void startPendingTasks() {

        Runnable task;
        // Stops when cancelled, when the running count reaches maxThreads, or when nothing is
        // pending. A task joins runningTasks before its thread starts, so finish, which removes
        // it, cannot run before it is added.
        while (!cancelled && runningTasks.size() < config.getMaxThreads()
                && pendingTasks.size() > 0) {

            // 0: 先进先出，否则后进先出
            if (config.getLifo() == 0) {
                task = pendingTasks.remove(0);
            } else {
                int last_pos = pendingTasks.size() - 1;
                task = pendingTasks.remove(last_pos);
            }

            runningTasks.add(task);

            new Thread(task).start();
        }

    }

    private void init(Context context, Handler handler,
            LoaderConfig config, RecyclerView.Adapter  adapter) {
        this.config = config;
        this.handler = handler;
        this.context = context;
        this.adapter = adapter;
        pendingTasks = Collections.synchronizedList(new ArrayList<Runnable>());
        runningTasks = Collections.synchronizedList(new ArrayList<Runnable>());
        cacheTimes = new android.support.v4.util.ArrayMap<>();
        failedUrls = new ArrayList<>();
    }

    /**
     * Duplicates are matched by DownloadTask.equals, that is by url ignoring case. A running url
     * is ignored, and a pending one moves to the tail. Any other task is appended while pending
     * plus running stays under the capacity; when full, the oldest pending task is dropped first.
     * With capacity 6, 5 running and 1 pending, a new url evicts that pending task.
     */
    private synchronized void enqueue(Runnable newRunnable) {

        if (!runningTasks.contains(newRunnable)) {
            if (pendingTasks.contains(newRunnable)) {
                pendingTasks.remove(newRunnable);
                pendingTasks.add(newRunnable);
            } else if (pendingTasks.size() + runningTasks.size() < config
                    .getQueueCapacity()) {
                pendingTasks.add(newRunnable);
            } else {
                pendingTasks.remove(0);
                pendingTasks.add(newRunnable);
            }
        }
    }

    /**
     * Records when the url failed; load skips the url for 2 seconds after this time.
     */
    private synchronized void markFailed(String url) {
        cacheTimes.put(url, System.currentTimeMillis());
    }

    //加url到任务队列，并运行，下载失败处理
    public void load(String url) {

        if (StringUtils.isEmpty(url)) {
            return;
        }

        // A url that failed in the last 2000 ms is skipped; an older failure timestamp is cleared
        // before the url is queued again. Any error while queueing or starting is logged and
        // recorded as a failure for this url.
        try {
            Long time;
            synchronized (this) {
                time = cacheTimes.get(url);
            }
            // A failure 1500 ms ago makes this call return without queueing. A failure 2500 ms ago
            // is removed and the url is queued again.
            if (time != null) {
                long millis = time;
                if (System.currentTimeMillis() - millis > 2 * 1000) {
                    synchronized (this) {
                        cacheTimes.remove(url);
                    }
                } else {
                    return;
                }
            }
            enqueue(new DownloadTask(url));
            startPendingTasks();
        } catch (Throwable e) {
            Logger.e("VoiceLoader:%s", e);
            markFailed(url);
        }
    }

    public static class LoaderConfig {

        protected String cacheDir;
        protected int queueCapacity;
        protected int maxThreads;
        protected int lifo;

        /**
         * Defaults: at most 6 queued or running tasks, 5 threads, and FIFO order.
         */
        public LoaderConfig() {
            this.queueCapacity = 6;
            this.maxThreads = 5;
            this.lifo = 0;
        }

        public int getQueueCapacity() {
            return queueCapacity;
        }

        /**
         * A null or blank value keeps the current cacheDir.
         */
        public LoaderConfig cacheDir(String cacheDir) {
            if (cacheDir != null && cacheDir.trim().length() > 0) {
                this.cacheDir = cacheDir;
            }

            return this;
        }

        public int getMaxThreads() {
            return maxThreads;
        }

        public int getLifo() {
            return lifo;
        }
    }

    class DownloadTask implements Runnable {
        private String url;
        private String cachePath;
        private ResponseBody response;

        public DownloadTask(String url) {
            super();
            this.url = url;

            this.cachePath = CacheManager.hashName(url);
        }

        /**
         * Synchronized on the task itself, while startPendingTasks takes the loader's lock. The
         * adapter refresh is posted to run on the handler's thread and is skipped when no handler
         * was given.
         */
        private synchronized void finish(boolean success) {
            runningTasks.remove(this);
            startPendingTasks();
            if (success) {
                if (handler != null) {
                    // 在主线程刷新列表
                    handler.post(() -> adapter.notifyDataSetChanged());
                }
            }
        }

        public void close() {
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }

        /**
         * Matches urls ignoring case, so enqueue treats two tasks for the same url as one.
         */
        @Override
        public boolean equals(Object o) {
            if (o instanceof DownloadTask) {
                DownloadTask dt = (DownloadTask) o;
                if (url.equalsIgnoreCase(dt.url)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Each failure path records the url in cacheTimes before finishing, and every path passes
         * true to finish, so the adapter is refreshed after failures too. The finally block closes
         * the response however the method exits.
         */
        @Override
        public void run() {

            if (url == null)
                return;

            Logger.debug("VoiceLoader:%s","down_url=" + url);
            try {
                response = HttpClient.download(url);
                if (response == null) {
                    // 下载有误
                    markFailed(url);
                    finish(true);
                    return;
                }
                InputStream stream = response.byteStream();
                Logger.debug("VoiceLoader:%s","contentLength=" + response.contentLength());
                if (stream == null) {
                    // 下载有误
                    markFailed(url);
                    finish(true);
                    return;
                }

                // The body is copied to the url's cache path; a false result from copyStream
                // counts as a failure.
                File cacheFile = new File(CacheManager.getCachePath(context, url));
                if (!FileUtils.copyStream(stream, new FileOutputStream(
                        cacheFile))) {
                    markFailed(url);
                    finish(true);
                    return;
                }

                finish(true);

            } catch (Throwable e) {
                markFailed(url);
                finish(true);
                Logger.e("VoiceLoader:%s", e);
            } finally {
                close();
            }
        }

    }
}
