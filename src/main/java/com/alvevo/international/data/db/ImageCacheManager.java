/*
 * Keeps a per-account SQLite table that maps the MD5 of a local image file to a URL, so a file
 * seen before can be matched to its remote address. Writers pass a file or path, which is copied
 * into the app's file cache and then recorded by saveCacheEntry inside a transaction. Readers hash
 * a file or path and look the hash up through findCache. Both database entry points are
 * synchronized on this class and get the shared connection from BaseDao. They return false or null
 * when no account database is open.
 */
package com.alvevo.international.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.alvevo.international.App;
import com.alvevo.international.data.db.sqlite.BaseDao;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.common.Md5Utils;

import java.io.File;

public class ImageCacheManager extends BaseDao {

    private static final String TABLE_NAME = "image_cache";
    /**
     * Column names carry the table prefix and are used in projections and where clauses, while the
     * insert and update below use the bare column names.
     */
    public static final String MD5 = TABLE_NAME + ".md5";
    public static final String URL = TABLE_NAME + ".url";

    @WorkerThread
    public static boolean cacheFile(File file, String url) {
        // An empty url or an empty file stores nothing and returns false. The file is copied into
        // the cache before its hash is recorded, so the copy stays even if the database write
        // later fails.
        if (TextUtils.isEmpty(url) || FileUtils.isEmptyFile(file)) {
            return false;
        }
        FileUtils.putCacheFile(App.context, url, file, false);
        return saveCacheEntry(Md5Utils.fileMd5(file), url);
    }

    @WorkerThread
    public static boolean cachePath(String path, String url) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        return cacheFile(new File(path), url);
    }

    @Nullable
    public static synchronized ImageCache findCache(String md5) {
        if (TextUtils.isEmpty(md5)) {
            return null;
        }

        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return null;
        }

        Cursor cursor = null;
        String url = null;
        try {
            String[] columns = new String[]{URL};
            // The query is distinct and limited to one row, and the loop keeps the last url read.
            // With URL as the only column, getColumnIndex returns 0. Any exception is printed and
            // leaves url null, so the caller gets null just as for a missing entry.
            cursor = db.query(true, TABLE_NAME, columns, MD5 + " = ?",
                    new String[]{md5}, null, null, null, "1");
            while (cursor.moveToNext()) {
                url = cursor.getString(getColumnIndex(columns, URL));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(cursor);
        }

        return TextUtils.isEmpty(url) ? null : new ImageCache(md5, url);
    }

    @Nullable
    public static ImageCache getCacheByFile(File file) {
        return findCache(Md5Utils.fileMd5(file));
    }

    @Nullable
    public static ImageCache getCacheByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return getCacheByFile(new File(path));
    }

    public synchronized static boolean saveCacheEntry(String md5, String url) {
        if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(url)) {
            return false;
        }

        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return false;
        }

        boolean result = false;
        // setTransactionSuccessful runs even when saveImageCache returns false, because insert and
        // update report failure by their return value rather than by throwing. Only an exception
        // rolls the write back.
        db.beginTransaction();
        try {
            result = saveImageCache(db, md5, url);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return result;
    }

    private static boolean saveImageCache(SQLiteDatabase db, String md5, String url) {
        if (db == null || md5 == null || url == null) {
            return false;
        }

        int count = 0;
        Cursor cursor = db.query(true, TABLE_NAME, new String[]{"count(*)"},
                MD5 + " = ?", new String[]{md5}, null, null, null, null);
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();

        int result = -1;
        ContentValues cv = new ContentValues();
        cv.put("url", url);

        // This is a hand-made upsert: with no row for this md5 a new row is inserted, otherwise
        // every row holding that md5 gets the new url. insert returns the row id (-1 on failure)
        // and update returns the number of rows changed, so result > 0 means either one succeeded.
        if (count == 0) {
            cv.put("md5", md5);
            result = (int) db.insert(TABLE_NAME, null, cv);
        } else {
            result = db.update(TABLE_NAME, cv, MD5 + "=?", new String[]{md5});
        }

        return result > 0;
    }


    public static class ImageCache implements Parcelable {

        private String md5;
        private String url;

        public ImageCache(String md5, String url) {
            this.md5 = md5;
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.md5);
            dest.writeString(this.url);
        }

        protected ImageCache(Parcel in) {
            this.md5 = in.readString();
            this.url = in.readString();
        }

        public static final Creator<ImageCache> CREATOR = new Creator<ImageCache>() {
            @Override
            public ImageCache createFromParcel(Parcel source) {
                return new ImageCache(source);
            }

            @Override
            public ImageCache[] newArray(int size) {
                return new ImageCache[size];
            }
        };
    }

}
