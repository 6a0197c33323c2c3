package com.allaren.cache.list;

import com.allaren.callback.DataConsumer;
import com.allaren.preload.core.Preloader;

import java.util.List;

/**
 * The lists the Preloader loaded ahead of their screens, by load id.
 */
public final class ListWarmupCache {

    private ListWarmupCache() {
    }

    /** Delivers the list of id on the main thread once loaded (null if gone). */
    @SuppressWarnings("rawtypes")
    public static void load(int id, DataConsumer<List> consumer) {
        Preloader.get(id, consumer);
    }

    /** Drops the list of id. */
    public static void remove(int id) {
        Preloader.remove(id);
    }
}
