package com.alvevo.international.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.data.db.sqlite.BaseDao;
import com.alvevo.international.data.db.sqlite.MessageListener;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.message.Message;
import com.alvevo.international.model.bean.message.MessageListItem;
import com.alvevo.international.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Local store of chat messages (table message), chat partners (table user) and conversations
 * (table message_list, one row per partner), in the per-account database of DatabaseHelper.
 * message.state is Message.read (1 = unread); message_list.state is 0 normal, 1 draft, 2 sending,
 * 3 failed. Listeners are called on BaseDao.handler; they post to the main thread themselves.
 */
public class MessageCache extends BaseDao {

    private static final List<MessageListener> listeners = new CopyOnWriteArrayList<>();

    public static void addMessageListener(MessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeMessageListener(MessageListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * A stored message changed (send progress, id, played flag): an open chat redraws its bubble.
     */
    public static void notifyMessageAdded(final Message message) {
        handler.post(() -> {
            for (MessageListener listener : listeners) {
                listener.onMessageAdded(message);
            }
        });
    }

    /**
     * A new message arrived: an open chat appends it. refresh also tells the conversation list and
     * the unread counts, as notifyRefresh does.
     */
    public static void notifyMessageChanged(final Message message, boolean refresh) {
        handler.post(() -> {
            for (MessageListener listener : listeners) {
                listener.onMessageChanged(message);
            }
        });
        if (refresh) {
            notifyRefresh();
        }
    }

    /**
     * Conversations or unread counts changed.
     */
    public static void notifyRefresh() {
        handler.post(() -> {
            for (MessageListener listener : listeners) {
                listener.onRefresh();
                listener.onDataSetChanged();
            }
        });
    }

    /**
     * Stores a new message, its partner and its conversation row, and sets its dbID. A received
     * unread message counts in unread_count (and gift_unread_count for gifts). Returns the dbID, or
     * a negative value when there is no database or a message with the same server id is stored.
     */
    public static synchronized long cacheMessage(Message message) {
        SQLiteDatabase db = getDatabase();
        if (db == null || message == null || message.getUser() == null) {
            return -1;
        }
        String uid = message.getUser().getUid();
        if (!TextUtils.isEmpty(message.getId()) && count(db, "select count(*) from message where id = ?", message.getId()) > 0) {
            return -2;
        }
        long dbID = -1;
        db.beginTransaction();
        try {
            ContentValues values = messageValues(message);
            values.put("chatUid", uid);
            values.put("sendByMe", message.isSendByMe() ? 1 : 0);
            values.put("type", message.getType());
            dbID = db.insert("message", null, values);
            saveUser(db, message.getUser());
            boolean unread = !message.isSendByMe() && message.isUnRead();
            int giftUnread = unread && message.getType() == Message.MESSAGE_TYPE_GIFT ? 1 : 0;
            Cursor cursor = db.rawQuery("select state, timestamp from message_list where uid = ?", new String[]{uid});
            boolean exists = cursor.moveToFirst();
            int state = exists ? cursor.getInt(0) : 0;
            long timestamp = exists ? cursor.getLong(1) : 0;
            closeCursor(cursor);
            ContentValues row = new ContentValues();
            if (state != 1 && message.getTimestamp() >= timestamp) {
                row.put("content", message.getSummary());
                row.put("state", message.getMessageListState());
            }
            row.put("timestamp", Math.max(timestamp, message.getTimestamp()));
            if (exists) {
                db.update("message_list", row, "uid = ?", new String[]{uid});
                db.execSQL("update message_list set unread_count = unread_count + ?, gift_unread_count = gift_unread_count + ? where uid = ?",
                        new Object[]{unread ? 1 : 0, giftUnread, uid});
            } else {
                row.put("uid", uid);
                row.put("unread_count", unread ? 1 : 0);
                row.put("gift_unread_count", giftUnread);
                db.insert("message_list", null, row);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            endTransaction(db);
        }
        message.setDbID(dbID);
        return dbID;
    }

    /**
     * Writes content, state, send progress, id and timestamp by dbID, and the conversation state
     * when this is the chat's latest message.
     */
    public static synchronized void updateMessage(Message message) {
        SQLiteDatabase db = getDatabase();
        if (db == null || message == null || message.getDbID() <= 0) {
            return;
        }
        db.update("message", messageValues(message), "dbID = ?", new String[]{String.valueOf(message.getDbID())});
        if (message.getUser() != null) {
            refreshConversation(db, message.getUser().getUid());
        }
    }

    public static synchronized void deleteMessage(Message message) {
        SQLiteDatabase db = getDatabase();
        if (db == null || message == null) {
            return;
        }
        if (message.getDbID() > 0) {
            db.delete("message", "dbID = ?", new String[]{String.valueOf(message.getDbID())});
        } else if (!TextUtils.isEmpty(message.getId())) {
            db.delete("message", "id = ?", new String[]{message.getId()});
        }
        if (message.getUser() != null) {
            refreshConversation(db, message.getUser().getUid());
        }
    }

    /**
     * Deletes the chat's messages. removeRow also removes the conversation, otherwise it stays
     * empty with no unread count.
     */
    public static synchronized void deleteConversation(String uid, boolean removeRow) {
        SQLiteDatabase db = getDatabase();
        if (db == null || uid == null) {
            return;
        }
        db.delete("message", "chatUid = ?", new String[]{uid});
        if (removeRow) {
            db.delete("message_list", "uid = ?", new String[]{uid});
        } else {
            db.execSQL("update message_list set unread_count = 0, gift_unread_count = 0, content = '', state = 0 where uid = ?", new Object[]{uid});
        }
    }

    /**
     * Marks the received messages of one chat read (all chats for a null uid) and zeroes the
     * unread counts.
     */
    public static synchronized void setConversationRead(String uid) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        if (uid == null) {
            db.execSQL("update message set state = 0 where sendByMe = 0 and state = 1");
            db.execSQL("update message_list set unread_count = 0, gift_unread_count = 0");
        } else {
            db.execSQL("update message set state = 0 where sendByMe = 0 and state = 1 and chatUid = ?", new Object[]{uid});
            db.execSQL("update message_list set unread_count = 0, gift_unread_count = 0 where uid = ?", new Object[]{uid});
        }
    }

    /**
     * Deletes every conversation and message.
     */
    public static synchronized void deleteAllConversations() {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        db.delete("message", null, null);
        db.delete("message_list", null, null);
    }

    /**
     * Outgoing messages still marked as sending (after a restart) become failed.
     */
    public static synchronized void resetSendingMessages() {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return;
        }
        db.execSQL("update message set sendProgress = -1 where sendByMe = 1 and sendProgress >= 0 and sendProgress < 100");
        db.execSQL("update message_list set state = 3 where state = 2");
    }

    /**
     * Conversations with their partner, newest first. Never null.
     */
    public static synchronized ArrayList<MessageListItem> getConversationList() {
        ArrayList<MessageListItem> items = new ArrayList<>();
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return items;
        }
        Cursor cursor = db.rawQuery("select l.uid, u.nick, u.img_url, l.unread_count, l.gift_unread_count, l.content, l.state, l.timestamp"
                + " from message_list l left join user u on u.uid = l.uid order by l.timestamp desc", null);
        try {
            while (cursor.moveToNext()) {
                MessageListItem item = new MessageListItem();
                item.setUser(new User(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
                item.setUnreadCount(cursor.getInt(3));
                item.setGiftUnreadCount(cursor.getInt(4));
                item.setContent(cursor.getString(5));
                item.setState(cursor.getInt(6));
                item.setCreateTime(cursor.getLong(7));
                items.add(item);
            }
        } finally {
            closeCursor(cursor);
        }
        return items;
    }

    /**
     * Partners of the n newest conversations.
     */
    public static List<User> getRecentUsers(int n) {
        List<User> users = new ArrayList<>();
        for (MessageListItem item : getConversationList()) {
            if (users.size() >= n) {
                break;
            }
            users.add(item.getUser());
        }
        return users;
    }

    /**
     * The newest limit messages older than beforeTs (0: from the newest), oldest first.
     */
    public static synchronized ArrayList<Message> getOlderMessages(String uid, int limit, long beforeTs) {
        ArrayList<Message> messages = beforeTs == 0
                ? queryMessages(uid, "chatUid = ?", new String[]{uid}, "timestamp desc, dbID desc", limit)
                : queryMessages(uid, "chatUid = ? and timestamp < ?", new String[]{uid, String.valueOf(beforeTs)}, "timestamp desc, dbID desc", limit);
        Collections.reverse(messages);
        return messages;
    }

    /**
     * Messages newer than afterTs, oldest first; limit -1 means all.
     */
    public static synchronized ArrayList<Message> getNewerMessages(String uid, int limit, long afterTs) {
        return queryMessages(uid, "chatUid = ? and timestamp > ?", new String[]{uid, String.valueOf(afterTs)}, "timestamp asc, dbID asc", limit);
    }

    /**
     * Received unread messages of one type, oldest first; limit 0 means all.
     */
    public static synchronized ArrayList<Message> getUnreadMessages(String uid, int type, int limit) {
        return queryMessages(uid, "chatUid = ? and sendByMe = 0 and state = 1 and type = ?", new String[]{uid, String.valueOf(type)}, "timestamp asc, dbID asc", limit);
    }

    /**
     * Unread messages of all conversations but this one.
     */
    public static synchronized int countUnreadExcept(String uid) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return 0;
        }
        return (int) count(db, "select ifnull(sum(unread_count), 0) from message_list where uid <> ?", uid == null ? "" : uid);
    }

    /**
     * The draft of a chat, or "".
     */
    public static synchronized String getSummaryOfChat(String uid) {
        SQLiteDatabase db = getDatabase();
        if (db == null || uid == null) {
            return "";
        }
        Cursor cursor = db.rawQuery("select content from message_list where uid = ? and state = 1", new String[]{uid});
        try {
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Keeps a non-empty draft as the conversation's summary (state 1). An empty draft on a draft row
     * puts back the latest message, or removes a row that has none.
     */
    public static synchronized void saveLastMessage(User partner, String draft) {
        SQLiteDatabase db = getDatabase();
        if (db == null || partner == null || partner.getUid() == null) {
            return;
        }
        String uid = partner.getUid();
        boolean exists = count(db, "select count(*) from message_list where uid = ?", uid) > 0;
        if (!TextUtils.isEmpty(draft)) {
            saveUser(db, partner);
            ContentValues row = new ContentValues();
            row.put("content", draft);
            row.put("state", 1);
            if (exists) {
                db.update("message_list", row, "uid = ?", new String[]{uid});
            } else {
                row.put("uid", uid);
                row.put("unread_count", 0);
                row.put("gift_unread_count", 0);
                row.put("timestamp", DateUtils.getServerTimeMillis());
                db.insert("message_list", null, row);
            }
        } else if (exists && count(db, "select count(*) from message_list where uid = ? and state = 1", uid) > 0) {
            db.execSQL("update message_list set state = 0, content = '' where uid = ?", new Object[]{uid});
            if (count(db, "select count(*) from message where chatUid = ?", uid) == 0) {
                db.delete("message_list", "uid = ?", new String[]{uid});
            } else {
                refreshConversation(db, uid);
            }
        }
    }

    private static ContentValues messageValues(Message message) {
        ContentValues values = new ContentValues();
        JSONObject content = message.getContent();
        values.put("id", message.getId());
        values.put("content", content == null ? null : content.toJSONString());
        values.put("state", message.getRead());
        values.put("timestamp", message.getTimestamp());
        values.put("sendProgress", message.getSendProgress());
        return values;
    }

    private static void saveUser(SQLiteDatabase db, User user) {
        ContentValues values = new ContentValues();
        values.put("nick", user.getNick());
        values.put("img_url", user.getImgUrl());
        if (db.update("user", values, "uid = ?", new String[]{user.getUid()}) == 0) {
            values.put("uid", user.getUid());
            db.insert("user", null, values);
        }
    }

    /**
     * Puts the chat's latest message into its conversation row, unless the row holds a draft.
     */
    private static void refreshConversation(SQLiteDatabase db, String uid) {
        ArrayList<Message> latest = queryMessages(uid, "chatUid = ?", new String[]{uid}, "timestamp desc, dbID desc", 1);
        ContentValues row = new ContentValues();
        if (latest.isEmpty()) {
            row.put("content", "");
            row.put("state", 0);
        } else {
            row.put("content", latest.get(0).getSummary());
            row.put("state", latest.get(0).getMessageListState());
            row.put("timestamp", latest.get(0).getTimestamp());
        }
        db.update("message_list", row, "uid = ? and state <> 1", new String[]{uid});
    }

    private static long count(SQLiteDatabase db, String sql, String arg) {
        Cursor cursor = db.rawQuery(sql, new String[]{arg});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            closeCursor(cursor);
        }
    }

    private static ArrayList<Message> queryMessages(String uid, String where, String[] args, String order, int limit) {
        ArrayList<Message> messages = new ArrayList<>();
        SQLiteDatabase db = getDatabase();
        if (db == null || uid == null) {
            return messages;
        }
        User user = new User(uid);
        Cursor cursor = db.rawQuery("select nick, img_url from user where uid = ?", new String[]{uid});
        if (cursor.moveToFirst()) {
            user = new User(uid, cursor.getString(0), cursor.getString(1));
        }
        closeCursor(cursor);
        cursor = db.query("message", new String[]{"dbID", "id", "sendByMe", "type", "content", "state", "timestamp", "sendProgress"},
                where, args, null, null, order, limit > 0 ? String.valueOf(limit) : null);
        try {
            while (cursor.moveToNext()) {
                Message message = Message.getInstance(cursor.getInt(3));
                String content = cursor.getString(4);
                if (content != null) {
                    message.setContent(JSON.parseObject(content));
                }
                message.setDbID(cursor.getLong(0));
                message.setId(cursor.getString(1));
                message.setRead(cursor.getInt(5));
                message.setTimestamp(cursor.getLong(6));
                message.setUser(user);
                message.setSendByMe(cursor.getInt(2) != 0);
                message.setSendProgress(cursor.getInt(7));
                messages.add(message);
            }
        } finally {
            closeCursor(cursor);
        }
        return messages;
    }
}
