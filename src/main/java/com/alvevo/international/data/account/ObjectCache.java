/*
 * Stores strings and JSON-serialized objects in a single on-disk LRU cache of up to 50 MB under
 * the app cache directory, shared through one lazily created instance. Every public lookup first
 * hashes the caller's key, then reads or edits the entry's first value slot. Reads go
 * getInputStream to getString to fastjson parsing, writes go edit to putString, and the async
 * variants run those same calls on the task pool. When the cache could not be opened, each
 * operation quietly yields null, false or 0.
 */
package com.alvevo.international.data.account;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alvevo.international.App;
import com.alvevo.international.util.DateUtils;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.common.Md5Utils;
import com.alvevo.international.util.common.ThreadUtils;
import com.alibaba.fastjson.JSON;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

public final class ObjectCache {
    /**
     * Created once under the class lock, but getInstance may reopen its cache later.
     */
    private static ObjectCache instance;
    private static final int appVersion = DensityUtils.getVersionCode(App.context);

    private DiskLruCache diskCache;

    private ObjectCache() {
        open();
    }

    /**
     * The second check reopens the cache when it is missing or closed, for example after open
     * failed because no context was available yet.
     */
    public static ObjectCache getInstance() {
        if (instance == null) {
            synchronized (ObjectCache.class) {
                if (instance == null) {
                    instance = new ObjectCache();
                }
            }
        }
        if (instance.diskCache == null || instance.diskCache.isClosed()) {
            synchronized (ObjectCache.class) {
                if (instance.diskCache == null || instance.diskCache.isClosed()) {
                    instance.open();
                }
            }
        }
        return instance;
    }

    /**
     * The entry count of 1 means each key holds one value, which is why every read and write below
     * uses index 0.
     */
    private DiskLruCache openCache(Context context, String uniqueName, int maxSize) throws IOException {
        File cacheFile = getCacheFile(context, uniqueName);
        return DiskLruCache.open(cacheFile, appVersion, 1, maxSize);
    }

    private File getCacheFile(Context context, String uniqueName) {
        File directory = CacheManager.getCacheDir(context);
        return new File(directory.getAbsolutePath() + File.separator + uniqueName);
    }

    /**
     * On an IO failure or a null App.context, diskCache keeps its previous value, possibly null,
     * so every later method falls back to its default result.
     */
    private void open() {
        Context c = App.context;
        if (c != null) {
            try {
                // default 50M
                diskCache = openCache(c, "object", 50 * 1024 * 1024);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Every public method hashes the key the same way, so a string written by putString is found
     * by getString, getFile, remove or edit with the same raw key.
     */
    private String hashKey(@NonNull String key) {
        return Md5Utils.stringMd5(key);
    }

    /**
     * Returns the backing file of the entry, or null when the cache is not open, the entry is
     * absent, or the lookup fails.
     */
    public File getFile(@NonNull String key) {
        File file = null;
        try {
            if (null != diskCache) {
                DiskLruCache.Snapshot snapshot = diskCache.get(hashKey(key));
                if (snapshot == null) {
                    Logger.e("not find entry , or entry.readable = false");
                } else {
                    // index = 0, because valueCount = 1
                    file = snapshot.getFile(0);
                }
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (DiskLruCache.CacheClosedException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return file;
    }

    @Nullable
    public <T> T getObject(@NonNull String key, @NonNull Class<T> clazz) {
        // Null is returned both for a missing entry and for text that fastjson cannot parse into
        // clazz.
        String value = getString(key);
        if (value != null) {
            try {
                return JSON.parseObject(value, clazz);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * The value is parsed as a JSON array of clazz on a worker thread, and the callback then runs
     * on the main thread with that list, or with null when nothing is stored or parsing fails.
     */
    public <T> void getObjectAsync(@NonNull String key, @NonNull Class<T> clazz, @NonNull ResultCallback<List<T>> callback) {
        ThreadUtils.submitToTaskPool(() -> {
            List<T> list = getList(key, clazz);
            ThreadUtils.postToMainThread(() -> callback.onResult(list));
        });
    }

    public void putObject(@NonNull String key, @NonNull Object value) {
        putString(key, JSON.toJSONString(value));
    }

    public void putString(@NonNull String key, @NonNull String value) {
        DiskLruCache.Editor editor = null;
        BufferedWriter bufferedWriter = null;
        try {
            editor = edit(key);
            // A null editor means the cache is not open or the entry is already being edited, and
            // the write is then dropped without any error.
            if (null == editor) return;
            OutputStream outputStream = editor.newOutputStream(0);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
            // OutputStreamWriter here uses the platform default charset, while getString decodes
            // as UTF-8.
            bufferedWriter.write(value);
            bufferedWriter.flush();
            // Commit comes only after the flush, so the buffered text reaches the editor's stream
            // before the entry is published.
            editor.commit();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            try {
                // When writing fails, abort discards the partial value, so a half-written entry is
                // never published.
                editor.abort();
            } catch (IOException e1) {
                ThrowableExtension.printStackTrace(e1);
            } catch (DiskLruCache.CacheFullException e1) {
                ThrowableExtension.printStackTrace(e1);
            } catch (DiskLruCache.NotReadableException e1) {
                ThrowableExtension.printStackTrace(e1);
            }
        } catch (DiskLruCache.CacheFullException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (DiskLruCache.NotReadableException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (DiskLruCache.CacheClosedException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // The writer is closed only after commit or abort, and closing it also closes the
            // editor's stream.
            FileUtils.closeQuietly(bufferedWriter);
        }
    }

    /**
     * If a value was written at server time 1,000,000 and checked at 1,012,000 with timeMillis
     * 10,000, then 12,000 > 10,000 gives true. A missing entry reads as lastModified 0, so it
     * counts as expired for any timeMillis smaller than the current time.
     */
    public boolean isExpired(@NonNull String key, long timeMillis) {
        long localLastModified = getLastModified(key);
        long nowTime = DateUtils.getServerTimeMillis();
        return nowTime - localLastModified > timeMillis;
    }

    /**
     * Returns 0 when there is no entry or its file cannot be read.
     */
    public long getLastModified(@NonNull String key) {
        File file = getFile(key);
        long lastModified = 0;
        if (null != file) {
            try {
                lastModified = file.lastModified();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return lastModified;
    }

    @Nullable
    public <T> List<T> getList(@NonNull String key, @NonNull Class<T> clazz) {
        String value = getString(key);
        if (value != null) {
            try {
                return JSON.parseArray(value, clazz);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return null;
    }

    public void flush() {
        if (diskCache != null) {
            try {
                diskCache.flush();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (DiskLruCache.CacheClosedException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * These are fire-and-forget writes: the caller cannot learn whether the task pool's write
     * succeeded.
     */
    public void putObjectAsync(@NonNull String key, @NonNull Object value) {
        ThreadUtils.submitToTaskPool(() -> putObject(key, value));
    }

    public void putStringAsync(@NonNull String key, @NonNull String value) {
        ThreadUtils.submitToTaskPool(() -> putString(key, value));
    }

    /**
     * x秒内 不考虑是否有缓存文件
     *
     * @param key key
     */
    public boolean contains(@NonNull String key) {
        // Returns isExpired with a 10,000 ms window, so this is true when the entry's file is more
        // than ten seconds older than server time or is absent.
        return isExpired(key, 10 * 1000);
    }

    /**
     * Returns false when the cache is not open, when the removal fails, or when the cache reports
     * nothing removed.
     */
    public boolean remove(@NonNull String key) {
        boolean success = false;
        if (diskCache != null) {
            try {
                String hashKey = hashKey(key);
                success = diskCache.remove(hashKey);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (DiskLruCache.CacheClosedException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return success;
    }

    /**
     * An IOException from deleting the old cache reaches the caller. Otherwise a fresh cache is
     * opened in the same directory, so the instance stays usable.
     */
    public void delete() throws IOException {
        if (diskCache == null) {
            open();
        } else {
            diskCache.delete();
            open();
        }
    }

    @Nullable
    public String getString(@NonNull String key) {
        InputStream is = null;
        String value = null;
        is = getInputStream(key);
        if (is != null) {
            try {
                // The stream is read to the end as UTF-8 and closed in the finally block, whether
                // reading succeeds or not.
                value = DiskLruCache.Util.readFully(new InputStreamReader(is, DiskLruCache.Util.UTF_8));
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                FileUtils.closeQuietly(is);
            }
        }
        return value;
    }

    /**
     * The returned editor must be committed or aborted by the caller. Until then, further edit
     * calls for the same key return null.
     */
    public DiskLruCache.Editor edit(@NonNull String key) {
        DiskLruCache.Editor editor = null;
        if (diskCache != null) {
            try {
                String hashKey = hashKey(key);
                editor = diskCache.edit(hashKey);
                if (editor == null) {
                    Logger.d("the entry spcified key:" + hashKey + " is editing by other . ");
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (DiskLruCache.CacheClosedException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return editor;
    }

    @Nullable
    public InputStream getInputStream(@NonNull String key) {
        InputStream inputStream = null;
        try {
            if (null != diskCache) {
                DiskLruCache.Snapshot snapshot = diskCache.get(hashKey(key));
                if (snapshot == null) {
                    Logger.e("not find entry , or entry.readable = false");
                } else {
                    // index = 0, because valueCount = 1
                    inputStream = snapshot.getInputStream(0);
                }
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (DiskLruCache.CacheClosedException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return inputStream;
    }

    /**
     * Lets getObjectAsync deliver its result on the main thread, where the value may be null.
     */
    public interface ResultCallback<T> {
        void onResult(@Nullable T t);
    }
}
