/*
 * Shared base for the data-access classes. It holds one lazily opened SQLite connection to the
 * current account's database and a Handler running on its own background looper thread. It also
 * has small helpers for column lookup, quoting SQL literals and closing cursors or transactions.
 * getDatabase and close are synchronized on this class, so they never race on the cached
 * connection.
 */
package com.alvevo.international.data.db.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

public class BaseDao {
    private static SQLiteDatabase database = null;
    protected static Handler handler;

    static {
        //创建消息处理器
        HandlerThread ht = new HandlerThread("dbListener");
        // The thread starts once, when the class loads, and is never quit, so work posted to
        // handler runs one task at a time off the main thread.
        ht.start();
        handler = new Handler(ht.getLooper());
    }

    protected static int getColumnIndex(String[] table, String column) {
        // The match ignores case. When the column is absent the result is 0, the first column,
        // rather than an error value.
        for (int i = 0; i < table.length; i++) {
            if (column.equalsIgnoreCase(table[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A null argument becomes the quoted text 'null', because string concatenation turns null into
     * that word.
     */
    protected static String quote(String s) {
        // single quotes inside the value are doubled so the literal stays closed
        return "'" + (s == null ? null : s.replace("'", "''")) + "'";
    }

    protected static String quote(long i) {
        return "'" + i + "'";
    }

    protected static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    protected static void endTransaction(SQLiteDatabase db) {
        try {
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static synchronized SQLiteDatabase getDatabase() {
        // Reopens the connection if it was closed elsewhere, and stays null when DatabaseHelper
        // has no account to name the file after.
        if (database == null || !database.isOpen()) {
            DatabaseHelper helper = DatabaseHelper.getInstance();
            if (helper != null) {
                database = helper.getWritableDatabase();
            }
        }
        return database;
    }

    public static synchronized void close() {
        try {
            if (database != null && database.isOpen()) {
                database.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even if closing throws, so the next getDatabase starts from a fresh helper and
            // connection.
            database = null;
            DatabaseHelper helper = DatabaseHelper.getInstance();
            if (helper != null) {
                helper.release();
            }
        }
    }
}
