/*
 * Opens one SQLite file per signed-in account, named db_ followed by the account's uid, at schema
 * version 1. The helper is a lazily created singleton, and getInstance returns null until a user
 * with a uid is available. The same instance is reused until release clears it; the next call then
 * builds one for whichever account is current at that point. A new file and an upgrade both run
 * the same table creation.
 */
package com.alvevo.international.data.db.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvevo.international.App;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.StringUtils;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            User user = UserConfig.getUser();
            // No account means no database: callers such as BaseDao.getDatabase receive null and
            // must treat the store as unavailable.
            if (user == null || StringUtils.isEmpty(user.getUid())) {
                return null;
            }
            String name = "db_" + user.getUid();
            instance = new DatabaseHelper(App.context, name);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            createTables(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log("onUpgrade:" + oldVersion + ":" + newVersion);
        try {
            // Reruns the create-if-not-exists statements, so an upgrade adds any missing table but
            // leaves existing tables and their columns unchanged.
            createTables(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createTables(SQLiteDatabase db) {
        db.execSQL("create table if not exists message (dbID integer primary key autoincrement ,id text ,chatUid text ,sendByMe integer,type integer,content text,state integer,timestamp integer, sendProgress integer)");
        db.execSQL("create table if not exists user (dbID integer primary key autoincrement, uid text ,nick text,img_url text)");
        db.execSQL("create table if not exists message_list (dbID integer primary key autoincrement , uid text ,unread_count integer, gift_unread_count integer, content text, state integer, timestamp integer )");
        // Lookup table for ImageCacheManager. md5 has no unique constraint, so that class counts
        // matching rows before it chooses insert or update.
        db.execSQL("create table if not exists image_cache (dbID integer primary key autoincrement , md5 text, url text )");
    }

    /*
     * 释放
     */
    public synchronized void release() {
        try {
            if (instance != null) {
                instance.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Cleared even when closing throws, so getInstance always builds a new helper
            // afterwards.
            instance = null;
        }
    }

}
