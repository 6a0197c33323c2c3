/*
 * Static helpers for where the app keeps files. They cover subfolders of the cache directory and
 * of the files directory, each using external storage when available and internal storage
 * otherwise, plus a public pictures folder found through MediaStore. They also build timestamped
 * media file names, store objects with Java serialization, and size or delete folder trees through
 * filename filters. getCacheSize and clearCache walk the same folders with the same filters, so
 * the size shown matches what clearing targets. The folder getters create missing folders as a
 * side effect.
 */
package com.alvevo.international.data.account;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.alvevo.international.App;
import com.alvevo.international.util.DateUtils;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.common.Md5Utils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.allaren.image.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CacheManager {

	/**
	 * Adds four amounts: entries in the files folder with cache suffixes or older than 24 h
	 * (24*3600*1000 ms), temp entries older than 6 h, the whole fixed files subfolder, and the
	 * image loader's disk cache. Age is measured against server time.
	 */
	@CheckResult
	@WorkerThread
	public static String getCacheSize(Context context) {
		long allSize = 0;
		// The filter is applied at each level of the recursion, so a subfolder is only entered
		// when its own name or age passes.
		allSize += totalSize(getFilesFolder(context), (dir, name) -> name.endsWith(".cache")
				|| name.endsWith(".thumb")
				|| name.endsWith(".0")
				|| DateUtils.getServerTimeMillis() - new File(dir, name).lastModified() > 24 * 3600 * 1000);
		allSize += totalSize(getTempDir(context), (dir, name) -> (DateUtils.getServerTimeMillis() - new File(dir, name).lastModified()) > 6 * 3600 * 1000);
		allSize += totalSize(getOrCreateFilesDir(context, "adore"), null);
		allSize += ImageLoader.with(context).getConfiguration().getDiskCache().getSize();
		return StringUtils.formatFileSize(allSize);
	}

	/**
	 * Returns true only if all three folder deletions succeed; the disk cache clear and the
	 * ObjectCache flush do not affect the result.
	 */
	@WorkerThread
	public static boolean clearCache(Context context) {
		ImageLoader.with(context).getConfiguration().getDiskCache().clear();
		ObjectCache.getInstance().flush();
		// Only matching files are deleted; the folders themselves, subfolders included, are kept.
		boolean a = deleteRecursively(getFilesFolder(context), (dir, name) -> name.endsWith(".cache")
				|| name.endsWith(".thumb")
				|| name.endsWith(".0")
				|| DateUtils.getServerTimeMillis() - new File(dir, name).lastModified() > 24 * 3600 * 1000);
		boolean b = deleteRecursively(getTempDir(context), (dir, name) -> (DateUtils.getServerTimeMillis() - new File(dir, name).lastModified()) > 6 * 3600 * 1000);
		boolean c = deleteRecursively(getOrCreateFilesDir(context, "adore"), null);
		return a && b && c;
	}

	/**
	 * The root of the cache folder (the object cache lives below it).
	 */
	public static File getCacheDir(Context context) {
		return getOrCreateCacheDir(context, null);
	}

	public static File getCacheFolder(Context context) {
		return getCacheDir(context);
	}

	/**
	 * The sticker packages' folder: where package_info is written and the packages are unpacked.
	 */
	public static File getOrCreateCacheDir(Context context) {
		return getEmoticonDir(context);
	}

	public static File getFilesFolder(Context context) {
		return getOrCreateCacheDir(context, "files");
	}

	//临时文件
	public static File getTempDir(Context context) {
		return getOrCreateCacheDir(context, "temp");
	}

	public static File getGiftDir(Context context) {
		return getOrCreateFilesDir(context, "gift");
	}

	//表情
	public static File getEmoticonDir(Context context) {
		return getOrCreateFilesDir(context, "emoticon");
	}

	/**
	 * The name is hashed through hashName, so any string, such as a URL, maps to the same file in
	 * the files folder every time.
	 */
	public static String getHashedPath(Context context, String fileName, String suffix) {
		return new File(getFilesFolder(context), hashName(fileName) + suffix).getAbsolutePath();
	}

	public static String getPictureDir() {
		String path = "";
		Cursor cursor = null;
		try {
			if (TextUtils.isEmpty(path)) {
				// Insert a placeholder image row to learn where MediaStore keeps pictures, then remove it
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.ImageColumns.TITLE, "");
				values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
				ContentResolver contentResolver = App.instance.getContentResolver();
				Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				if (uri != null) {
					cursor = contentResolver.query(uri, null, null, null, null);
				}
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						String path1 = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
						if (!TextUtils.isEmpty(path1)) {
							// Keeps the folder part with its trailing slash, e.g.
							// /storage/x/Pictures/1.jpg gives /storage/x/Pictures/, before the
							// fixed subfolder is appended.
							path1 = path1.substring(0, path1.lastIndexOf("/") + 1);
							if (path1.startsWith("/") && path1.endsWith("/")) {
								path = path1 + "adore/";
							}
						}
					}
					// The placeholder row is removed only when a cursor was obtained, whether or
					// not a path was found.
					contentResolver.delete(uri, "", null);
				}
			}
		} catch (Exception e) {
			// fall back to the root cache directory below
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The subfolder is created on demand, and both returns end in "/", so callers append a
		// bare file name.
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			return file.getAbsolutePath() + "/";
		}
		return getRootCacheDir() + "/";
	}

	public static String getRootCacheDir() {
		// External storage root when available, otherwise the app's internal cache directory.
		File root = DensityUtils.isExternalStorageAvailable() ? Environment.getExternalStorageDirectory() : App.instance.getCacheDir();
		File file = new File(root.getPath());
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	public static File createMediaFile(Context context, String uid, int type) {
		String suffix = ".jpg";
		// Type 1 gives .jpg and any other type .mp4. The name is the prefix, uid and local time to
		// the second, so two calls in the same second with the same uid and type give the same
		// file.
		if (type != 1) {
			suffix = ".mp4";
		}
		return new File(getFilesFolder(context), "adore_" + uid + new SimpleDateFormat(
			"yyyyMMdd-HHmmss",
			Locale.CHINA).format(new Date()) + suffix);
	}

	/**
	 * 保存到本地相册.
	 */
	public static File createRootMediaFile(Context context, String uid, int type) {
		String suffix = ".jpg";
		if (type != 1) {
			suffix = ".mp4";
		}
		// Same naming as createMediaFile, but inside the public pictures folder from
		// getPictureDir.
		return new File(new File(CacheManager.getPictureDir()), "adore_" + uid + new SimpleDateFormat(
			"yyyyMMdd-HHmmss",
			Locale.CHINA).format(new Date())  + suffix);
	}

	public static File getCacheSubDir(Context context, String folder) {
		return getOrCreateCacheDir(context, folder);
	}

	public static boolean writeSerializable(Serializable value, File file) {
		// Returns false for null input or any write error; both streams are passed to closeQuietly
		// in every case.
		boolean success = false;
		if (value != null && file != null) {
			ObjectOutputStream objectOutputStream = null;
			OutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(file);
				objectOutputStream = new ObjectOutputStream(outputStream);
				objectOutputStream.writeObject(value);
				objectOutputStream.flush();
				success = true;
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			} finally {
				FileUtils.closeQuietly(objectOutputStream);
				FileUtils.closeQuietly(outputStream);
			}
		}
		return success;
	}

	public static Serializable readSerializable(File file) {
		// Returns null for a null, missing or unreadable file.
		Serializable value = null;
		if (file != null && file.exists()) {
			ObjectInputStream objectInputStream = null;
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(file);
				objectInputStream = new ObjectInputStream(fileInputStream);
				value = (Serializable) objectInputStream.readObject();
			} catch (FileNotFoundException e) {
				ThrowableExtension.printStackTrace(e);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
				// InvalidClassException means the stored object no longer matches its class's
				// serialized form, so the stale file is deleted; files with other errors are kept.
				if (e instanceof InvalidClassException) {
					file.delete();
				}
			} finally {
				FileUtils.closeQuietly(objectInputStream);
				FileUtils.closeQuietly(fileInputStream);
			}
		}
		return value;
	}

	/**
	 * A null argument returns false and an empty folder returns true. In a folder, children are
	 * handled in listing order and the first failure stops the loop and is returned. A null filter
	 * lists every child.
	 */
	public static boolean deleteRecursively(File dirOrFile, FilenameFilter filter) {
		boolean success = false;
		if (dirOrFile != null && dirOrFile.isDirectory()) {
			String[] children;
			if (filter == null) {
				children = dirOrFile.list();
			} else {
				children = dirOrFile.list(filter);
			}
			success = true;
			for (String aChildren : children) {
				success = deleteRecursively(new File(dirOrFile, aChildren), filter);
				if (!success) {
					break;
				}
			}

		} else if (dirOrFile != null) {
			success = dirOrFile.delete();
		}
		return success;
	}

	public static String getCachePath(Context context, String url) {
		return getHashedPath(context, url, ".cache");
	}

	@NonNull
	public static String getPicturePath(String url) {
		// Each call builds a new timestamped name; the url only supplies its extension.
		String filename = buildCacheFileName(url);
		return getPictureDir() + filename;
	}

	@NonNull
	private static String buildCacheFileName(String url) {
		// For a URL ending in a.png this gives "png"; an empty result falls back to .jpg.
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		String suffix = "";
		if (TextUtils.isEmpty(extension)) {
			suffix = ".jpg";
		} else {
			suffix = "." + extension;
		}
		return "adore_" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(new Date()) + suffix;
	}

	public static String hashName(String name) {
		return Md5Utils.stringMd5(name, 16).toLowerCase();
	}

	/**
	 * Sums file sizes recursively, applying the filter at each level. Any exception, such as a
	 * path that cannot be listed, is printed and the total so far is returned, so a missing folder
	 * counts as 0.
	 */
	public static long totalSize(File dirOrFile, FilenameFilter filter) {
		long total = 0;
		try {
			File[] files = filter == null ? dirOrFile.listFiles() : dirOrFile.listFiles(filter);
			for (File file : files) {
				if (file.isDirectory()) {
					total += totalSize(file, filter);
				} else {
					total += file.length();
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return total;
	}

	/**
	 * Falls back from the external cache directory to the internal one, then to a fixed path under
	 * the package's data directory. The optional subfolder is appended, and a failure to create it
	 * is only logged, so the returned File may not exist.
	 */
	private static File getOrCreateCacheDir(Context context, String path) {
		File cacheDir = FileUtils.getExternalCacheDir(context);
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		if (cacheDir == null) {
			String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
			Logger.d("Can't define system cache directory! '" + cacheDirPath + "%s' will be used.");
			cacheDir = new File(cacheDirPath);
		}
		if (!TextUtils.isEmpty(path)) {
			cacheDir = new File(cacheDir.getPath() + File.separator + path);
		}
		if (!cacheDir.exists()) {
			if (!cacheDir.mkdirs()) {
				Logger.d("Unable to create external cache directory");
			}
		}
		return cacheDir;
	}

	/**
	 * Same fallback order and creation rule as getOrCreateCacheDir, but rooted in the files
	 * directory that holds the gift, emoticon and fixed subfolders.
	 */
	private static File getOrCreateFilesDir(Context context, String path) {
		File filesDir = FileUtils.getExternalFilesDir(context);
		if (filesDir == null) {
			filesDir = context.getFilesDir();
		}
		if (filesDir == null) {
			String filesDirPath = "/data/data/" + context.getPackageName() + "/files/";
			Logger.d("Can't define system files directory! '" + filesDirPath + "%s' will be used.");
			filesDir = new File(filesDirPath);
		}
		if (!TextUtils.isEmpty(path)) {
			filesDir = new File(filesDir, path);
		}
		if (!filesDir.exists()) {
			if (!filesDir.mkdirs()) {
				Logger.d("Unable to create external cache directory");
			}
		}
		return filesDir;
	}

}
