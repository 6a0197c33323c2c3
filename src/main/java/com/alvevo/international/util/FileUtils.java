/*
 * Groups file and stream helpers: resolving a Uri to a local path, storing files in the image
 * loader's disk cache under a key, copying streams, moving files into a .cache area, unpacking zip
 * archives, locating external app directories and reading asset text. putCacheFile, copyCacheEntry
 * and copyFile all end in copyStreamTimed, which closes both streams it is given, so callers must
 * not reuse them. Most failures are printed and turned into a false or null return rather than
 * thrown; unzip throws instead.
 */
package com.alvevo.international.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alvevo.international.App;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.util.common.CrashReporter;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.allaren.image.ImageLoader;
import com.allaren.image.cache.DiskCache;
import com.allaren.image.cache.disk.DiskCacheEntry;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Null is ignored and an IOException from close is printed, not rethrown, so it can run in
     * finally blocks without replacing an earlier exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }


    // URI 转路径
    public static String getFilePathFromUri(Activity context, Uri uri) {
        String path = null;
        String scheme;

        if (uri != null) {
            path = Uri.decode(uri.toString());
            scheme = path.toLowerCase();
            if (scheme.startsWith("content:")) {
                path = resolveContentPath(context, uri);
            } else if (scheme.startsWith("file://")) {

                if (path.length() > 7) {
                    path = path.substring(7, path.length());
                }
            }
        }

        return path;
    }

    public static String resolveContentPath(Activity context, Uri uri) {
        String result = null;

        try {
            String[] selections = new String[]{MediaStore.Images.ImageColumns.DATA};
            // A null cursor, a missing DATA column or no first row all throw inside this try and
            // end as a null result.
            Cursor cursor = context.managedQuery(uri, selections, null, null, null);
            int indexWeWant = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            cursor.moveToFirst();
            result = cursor.getString(indexWeWant);
            // When the provider gives no path, the content is copied into a new <random
            // UUID>.cache file in the app files folder and that copy's path is returned; if the
            // write fails the partial file is deleted and the empty query value is returned.
            // writeStreamToFile closes the input stream.
            if (StringUtils.isEmpty((CharSequence) result)) {
                ContentResolver cr = context.getContentResolver();
                File file = new File(CacheManager.getFilesFolder(context) + File.separator + UUID.randomUUID() + ".cache");
                InputStream is = cr.openInputStream(uri);

                if (writeStreamToFile(is, file) && file.exists()) {
                    result = file.getAbsolutePath();
                } else {
                    file.delete();
                }
            }
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
            result = null;
        }

        return result;
    }

    /**
     * Nothing happens if fileKey is already cached or the file is missing or empty. The per-key
     * edit lock, when the cache supplies one, is held from edit through commit or abort and
     * released in finally even if edit returns null. The source file is deleted only after a
     * successful commit and only when needDeleteCopyFile is set.
     */
    @WorkerThread
    public static void putCacheFile(Context context, String fileKey, File file, boolean needDeleteCopyFile) {
        DiskCache cache = ImageLoader.with(context).getConfiguration().getDiskCache();
        if (cache.exist(fileKey)) {
            return;
        }
        if (isEmptyFile(file)) {
            return;
        }
        ReentrantLock reentrantLock = cache.getEditLock(fileKey);
        if (reentrantLock != null) {
            reentrantLock.lock();
        }
        DiskCache.Editor editor = cache.edit(fileKey);
        try {
            if (editor != null) {
                try {
                    FileInputStream fio = new FileInputStream(file);
                    // copyStreamTimed has closed both the file stream and the editor stream by the
                    // time commit or abort runs.
                    if (copyStreamTimed(fio, editor.newOutputStream())) {
                        editor.commit();
                        if (needDeleteCopyFile) {
                            file.delete();
                        }
                    } else {
                        editor.abort();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    editor.abort();
                }
            }
        } finally {
            if (reentrantLock != null) {
                reentrantLock.unlock();
            }
        }
    }

    /**
     * Copies the entry under fromFileKey into fileKey with the same locking as putCacheFile; a
     * missing source does nothing, and with needDeleteCopyFile the source entry is deleted after
     * the commit.
     */
    @WorkerThread
    public static void copyCacheEntry(Context context, String fileKey, String fromFileKey, boolean needDeleteCopyFile) {
        DiskCache cache = ImageLoader.with(context).getConfiguration().getDiskCache();
        DiskCacheEntry snapshot = cache.get(fromFileKey);
        if (snapshot != null) {
            ReentrantLock reentrantLock = cache.getEditLock(fileKey);
            if (reentrantLock != null) {
                reentrantLock.lock();
            }
            DiskCache.Editor editor = cache.edit(fileKey);
            try {
                if (editor != null) {
                    try {
                        InputStream fio = snapshot.newInputStream();
                        OutputStream oog = editor.newOutputStream();
                        if (copyStreamTimed(fio, oog)) {
                            editor.commit();
                            if (needDeleteCopyFile) {
                                snapshot.delete();
                            }
                        } else {
                            closeQuietly(fio);
                            closeQuietly(oog);
                            editor.abort();
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        editor.abort();
                    }
                }
            } finally {
                if (reentrantLock != null) {
                    reentrantLock.unlock();
                }
            }
        }
    }


    /**
     * The result is copyStreamTimed's, which closes both streams; if either file cannot be opened,
     * the input stream, when already open, is closed here and false is returned.
     */
    @WorkerThread
    public static boolean copyFile(File srcFile, File dstFile) {
        FileInputStream fio = null;
        try {
            fio = new FileInputStream(srcFile);
            return copyStreamTimed(fio, new FileOutputStream(dstFile));
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
            closeQuietly(fio);
        }
        return false;
    }


    /**
     * Reads 1 MiB chunks until end of stream and closes both the given input stream and the output
     * file in finally; an IOException is logged and gives false, leaving any bytes already written
     * in dst.
     */
    @WorkerThread
    public static boolean writeStreamToFile(InputStream in, File dst) {
        long start = System.currentTimeMillis();

        byte[] buf = new byte[1024 * 1024];
        int len = 0;
        boolean result = true;
        FileOutputStream fo = null;
        try {
            fo = new FileOutputStream(dst);
            while ((len = in.read(buf)) != -1) {
                fo.write(buf, 0, len);
            }
            fo.flush();
            long end = System.currentTimeMillis();
        } catch (IOException e) {
            Logger.error(e, "IOUtils:%s", "");
            ThrowableExtension.printStackTrace(e);
            result = false;
        } finally {
            closeQuietly(in);
            closeQuietly(fo);
        }
        return result;
    }

    /**
     * Copies one byte per call through 8 KiB buffers; closing the buffered wrappers also closes in
     * and out, and any Exception gives false.
     */
    @WorkerThread
    public static boolean copyStream(InputStream in, OutputStream out) {
        BufferedInputStream de = null;
        BufferedOutputStream os = null;
        boolean result = false;
        try {
            int b = 0;
            de = new BufferedInputStream(in, 8 * 1024);
            os = new BufferedOutputStream(out, 8 * 1024);
            while ((b = de.read()) != -1) {
                os.write(b);
            }
            os.flush();
            result = true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            closeQuietly(os);
            closeQuietly(de);
        }

        return result;
    }

    /**
     * Null streams give false at once. Otherwise copies 1 MiB chunks, logs elapsed milliseconds,
     * and on an IOException prints it, reports it silently to CrashReporter and returns false;
     * both streams are closed once the copy has started, whatever the outcome.
     */
    @WorkerThread
    public static boolean copyStreamTimed(InputStream in, OutputStream out) {
        if (in == null || out == null) {
            return false;
        }
        long start = System.currentTimeMillis();
        boolean result = true;
        try {
            byte[] buf = new byte[1024 * 1024];
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            long end = System.currentTimeMillis();
            Logger.info("IOUtils:%s", "copyFile time =" + (end - start));
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
            result = false;

            CrashReporter.reportSilently(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            result = false;

            CrashReporter.reportSilently(e);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        return result;
    }


    /**
     * True for null, a missing path, a directory or a zero-length file, so false means there is
     * content to read.
     */
    public static boolean isEmptyFile(File srcFile) {
        return srcFile == null || !srcFile.exists() || !srcFile.isFile() || srcFile.length() <= 0;
    }

    public static boolean isEmptyPath(String path) {
        // A null path counts as empty without building a File.
        return path == null || isEmptyFile(new File(path));
    }

    public static File toFile(String path) {
        if (path == null) {
            return null;
        }
        return new File(path);
    }

    /**
     * A path already ending in .cache is returned as is, without checking it exists. Otherwise a
     * non-empty file is moved, not copied, into the app files folder as <current millis>.cache, so
     * the original path is gone on success; null for null, empty input or a failed rename.
     */
    @Nullable
    @WorkerThread
    public static File toCacheFile(File srcFile) {
        File result;
        if (srcFile == null) {
            result = null;
        } else {
            if (srcFile.getAbsolutePath().endsWith(".cache")) {
                result = srcFile;
            } else {
                if (isEmptyFile(srcFile)) {
                    result = null;
                } else {
                    File imageFile = new File(CacheManager.getFilesFolder(App.instance).getAbsolutePath() + File.separator + System.currentTimeMillis() + ".cache");
                    if (renameFile(srcFile, imageFile)) {
                        result = imageFile;
                    } else {
                        result = null;
                    }
                }
            }
        }
        return result;
    }

    @WorkerThread
    public static boolean renameFile(File srcFile, File toFile) {
        if (isEmptyFile(srcFile)) {
            return false;
        }

        if (toFile == null) {
            return false;
        }

        // File.renameTo signals failure by returning false, for example when the target is on a
        // different file system.
        return srcFile.renameTo(toFile);
    }

    /**
     * A blank fileName or path throws NullPointerException before anything is touched. Entries are
     * enumerated with ZipInputStream, but each entry's bytes are read through ZipFile using the
     * same entry, and both handles are closed in finally.
     */
    public static void unzip(String fileName, String path, boolean createSubDir) throws IOException {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(path)) {
            throw new NullPointerException();
        }
        File file = new File(fileName);
        if (createSubDir) {
            String folder = file.getName();
            String folderName = folder;
            // With createSubDir the archive name minus its last extension becomes a subfolder:
            // skin.v2.zip under /data/x extracts into /data/x/skin.v2, while a name whose only dot
            // comes first, like .zip, is used whole.
            if (!TextUtils.isEmpty(folder) && folder.lastIndexOf(".") > 0) {
                folderName = folder.substring(0, folder.lastIndexOf("."));
            }
            path = path + File.separator + folderName;
        }
        File folder = new File(path);
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }
        // Opening the ZipFile before the try means an unreadable archive throws here, after the
        // target folder has already been created.
        ZipFile zipFile = new ZipFile(file);
        ZipInputStream inZip = null;
        try {
            inZip = new ZipInputStream(new FileInputStream(file));
            ZipEntry zipEntry;
            String szName = "";
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                File temp = new File(path + File.separator + szName);
                // skip entries that would land outside the target folder
                if (!temp.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
                    // An entry that resolves to the target folder itself also fails the prefix
                    // test and is skipped.
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    temp.mkdirs();
                    continue;
                }
                if (!temp.getParentFile().exists()) {
                    temp.getParentFile().mkdirs();
                }
                if (!temp.exists()) {
                    temp.createNewFile();
                }
                final InputStream in = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                BufferedOutputStream out = null;
                try {
                    // FileOutputStream truncates, so a file already at the entry's path is
                    // overwritten.
                    out = new BufferedOutputStream(new FileOutputStream(temp));
                    byte[] buf1 = new byte[100];
                    int len;
                    while (true) {
                        len = in.read(buf1);
                        if (len == -1) break;
                        out.write(buf1, 0, len);
                    }
                    out.flush();
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                }
            }
        } finally {
            closeQuietly(inZip);
            closeQuietly(zipFile);
        }
    }

    /**
     * Prefers the platform's app-specific external files directory when storage is available,
     * otherwise builds <external storage>/Android/data/<package>/files; the result is null, with a
     * warning, when it is null or neither exists nor can be created.
     */
    public static File getExternalFilesDir(Context context) {
        File dataDir = null;

        if (DensityUtils.isExternalStorageAvailable()) {
            dataDir = context.getExternalFilesDir(null);
        }

        if (dataDir == null) {
            try {
                final File externalDir = new File(Environment.getExternalStorageDirectory(), "Android");
                final File dataDirBase = new File(externalDir, "data");

                dataDir = new File(new File(dataDirBase, context.getPackageName()), "files");
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (dataDir == null || (!dataDir.exists() && !dataDir.mkdirs())) {
            Logger.warn("Unable to create external files directory");
            dataDir = null;
        }
        return dataDir;
    }

    /**
     * Same fallback as getExternalFilesDir, ending in the package's cache folder instead of files.
     */
    public static File getExternalCacheDir(Context context) {
        File cacheDir = null;

        if (DensityUtils.isExternalStorageAvailable()) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            try {
                final File externalDir = new File(Environment.getExternalStorageDirectory(), "Android");
                final File dataDir = new File(externalDir, "data");
                final File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
                cacheDir = appCacheDir;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (cacheDir == null || (!cacheDir.exists() && !cacheDir.mkdirs())) {
            Logger.warn("Unable to create external cache directory");
            cacheDir = null;
        }
        return cacheDir;
    }

    /**
     * Decodes the asset as UTF-8 and returns its lines without terminators. An empty fileName
     * gives an empty list, while an IOException such as a missing asset gives null, so callers
     * must handle both.
     */
    public static List<String> readAssetLines(Context context, String fileName) {
        BufferedReader reader = null;
        InputStream inputStream = null;
        List<String> lines = new ArrayList<>();
        if (!TextUtils.isEmpty(fileName)) {
            try {
                inputStream = context.getResources().getAssets().open(fileName);
                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
                return null;
            } finally {
                closeQuietly(inputStream);
                closeQuietly(reader);
            }
        }
        return lines;
    }
}
