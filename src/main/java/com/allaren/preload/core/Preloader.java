package com.allaren.preload.core;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.allaren.callback.DataConsumer;
import com.allaren.callback.DataSupplier;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads data in the background ahead of the screen that shows it. Each load has an id; a screen
 * asks for the result by id (see com.allaren.cache.list.ListWarmupCache) and gets it on the main
 * thread once it is there.
 */
public final class Preloader {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final SparseArray<Entry> ENTRIES = new SparseArray<>();

    private static final class Entry {
        boolean done;
        Object data;
        final List<DataConsumer<Object>> waiting = new ArrayList<>();
    }

    private Preloader() {
    }

    /** Starts loading with supplier on a background thread; returns the load's id. */
    public static int preload(DataSupplier<? extends List<?>> supplier) {
        final int id = NEXT_ID.incrementAndGet();
        final Entry entry = new Entry();
        synchronized (ENTRIES) {
            ENTRIES.put(id, entry);
        }
        EXECUTOR.execute(() -> {
            Object data = null;
            try {
                data = supplier.get();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            final Object result = data;
            MAIN.post(() -> {
                entry.done = true;
                entry.data = result;
                for (DataConsumer<Object> consumer : entry.waiting) {
                    consumer.accept(result);
                }
                entry.waiting.clear();
            });
        });
        return id;
    }

    /** The load of id still exists (not removed or cleared). */
    public static boolean isAlive(int id) {
        synchronized (ENTRIES) {
            return ENTRIES.get(id) != null;
        }
    }

    /**
     * Hands the result of id to consumer on the main thread, once loading has finished; null when
     * the load is gone. Call on the main thread.
     */
    @SuppressWarnings("unchecked")
    public static void get(int id, DataConsumer<?> consumer) {
        Entry entry;
        synchronized (ENTRIES) {
            entry = ENTRIES.get(id);
        }
        DataConsumer<Object> c = (DataConsumer<Object>) consumer;
        if (entry == null) {
            MAIN.post(() -> c.accept(null));
        } else if (entry.done) {
            Object data = entry.data;
            MAIN.post(() -> c.accept(data));
        } else {
            entry.waiting.add(c);
        }
    }

    public static void remove(int id) {
        synchronized (ENTRIES) {
            ENTRIES.remove(id);
        }
    }

    public static void clearAll() {
        synchronized (ENTRIES) {
            ENTRIES.clear();
        }
    }
}
