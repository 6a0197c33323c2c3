/*
 * Chat message model that every message kind extends. It holds the common fields, picks a concrete
 * subclass from a numeric type code in getInstance, and can be carried both as JSON (fastjson) and
 * through a Parcel. Subclasses keep their payload in their own fields and convert it to and from
 * the content JSON by overriding getContent and setContent. They extend the parcel by writing
 * after super.writeToParcel and reading after super(in). Direction is held in sendByMe, set by
 * setSender or setReceiver against the current user, and combined with sendProgress in
 * getMessageListState; getRecyclerModelId derives a list id once and caches it in objectId.
 */
package com.alvevo.international.model.bean.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.Keep;

import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.protocol.RecyclerModel;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class Message implements Parcelable, RecyclerModel
{
    public static final int MESSAGE_TYPE_TEXT = 0;
    public static final int MESSAGE_TYPE_IMAGE = 1;
    public static final int MESSAGE_TYPE_VOICE = 2;
    public static final int MESSAGE_TYPE_TIP = 3;
    public static final int MESSAGE_TYPE_GIFT = 4;
    public static final int MESSAGE_TYPE_EMOJI = 5;

    /**
     * Kept well apart from the 0–5 range; getInstance maps it to GiftTipMessage.
     */
    public static final int MESSAGE_TYPE_TIP_GIFT = 1001;

    /**
     * With SOURCE retention this constraint exists only for lint checks on parameters such as
     * getInstance's type, so at runtime any int can still arrive.
     */
    @IntDef(value = {MESSAGE_TYPE_TEXT, MESSAGE_TYPE_IMAGE, MESSAGE_TYPE_VOICE, MESSAGE_TYPE_TIP, MESSAGE_TYPE_GIFT,
            MESSAGE_TYPE_EMOJI, MESSAGE_TYPE_TIP_GIFT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MESSAGE_TYPE
    {
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>()
    {
        @Override
        public Message createFromParcel(Parcel source)
        {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size)
        {
            return new Message[size];
        }
    };
    /**
     * Cache for getRecyclerModelId, where 0 means not yet computed; it is parcelled, so a copy
     * keeps the same list id.
     */
    private      long objectId;
    protected    long dbID;
    protected    String  id;
    protected    int     type;
    /**
     * 1 means unread, as isUnRead checks; any other value counts as read.
     */
    protected    int     read     = 0;
    protected    long    timestamp;
    protected    boolean sendByMe;
    protected    User       user;
    protected    JSONObject content;
    /**
     * getMessageListState treats 0–99 as in progress and -1 as failed, and setSendByMe(false)
     * forces 100.
     */
    protected    int        sendProgress = 0;
    protected    boolean    showTime;

    public Message()
    {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to either must be
     * mirrored in the other and in subclasses, which read their own fields after this.
     */
    protected Message(Parcel in)
    {
        objectId = in.readLong();
        dbID = in.readLong();
        id = in.readString();
        type = in.readInt();
        read = in.readInt();
        timestamp = in.readLong();
        sendByMe = in.readByte() != 0;
        user = in.readParcelable(User.class.getClassLoader());
        content = (JSONObject) in.readSerializable();
        sendProgress = in.readInt();
        showTime = in.readByte() != 0;
    }

    @Keep
    public Message setSender(User user)
    {
        // A sender other than the current user becomes the message's user and marks it incoming;
        // if the sender is the current user, user is left unchanged and only sendByMe becomes
        // true.
        if (!UserConfig.isCurrentUser(user))
        {
            setUser(user);
            sendByMe = false;
        }
        else sendByMe = true;

        return this;
    }

    @Keep
    public Message setReceiver(User user)
    {
        // A receiver other than the current user marks the message outgoing and becomes its user;
        // if the receiver is the current user nothing changes, so sendByMe keeps its previous
        // value.
        if (!UserConfig.isCurrentUser(user))
        {
            sendByMe = true;
            setUser(user);
        }
        return this;
    }

    /**
     * Maps a type code to a fresh subclass and stamps the code on it; the unchecked cast to T
     * fails with ClassCastException at the call site if the caller expects a different subclass.
     */
    public static <T extends Message> T getInstance(@MESSAGE_TYPE int type)
    {
        Message msg = null;
        switch (type)
        {
            case Message.MESSAGE_TYPE_TEXT:
                msg = new TextMessage();
                break;
            case Message.MESSAGE_TYPE_TIP:
                msg = new TipMessage();
                break;
            case Message.MESSAGE_TYPE_IMAGE:
                msg = new ImageMessage();
                break;
            case Message.MESSAGE_TYPE_VOICE:
                msg = new VoiceMessage();
                break;
            case Message.MESSAGE_TYPE_GIFT:
                msg = new GiftMessage();
                break;
            case Message.MESSAGE_TYPE_EMOJI:
                msg = new EmojiMessage();
                break;
            case Message.MESSAGE_TYPE_TIP_GIFT:
                msg = new GiftTipMessage();
                break;
        }

        if (msg != null)
            msg.setType(type);
        else
        {
            // Codes outside the switch, e.g. 7, give an UnknowMessage that still carries type 7,
            // so the received code is kept.
            msg = new UnknowMessage();
            msg.setType(type);
        }

        return (T) msg;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof Message)
        {
            // Three independent matches: the same non-null id, the same positive dbID, or both
            // dbID 0 with equal timestamps, in which case differing ids do not matter.
            if (id != null && id.equals(((Message) obj).id))
                return true;
            if (dbID > 0 && dbID == ((Message) obj).dbID)
                return true;
            if (dbID == 0 && dbID == ((Message) obj).dbID && timestamp == ((Message) obj).timestamp)
                return true;
        }
        return false;
    }

    /**
     * equals can match on id, dbID or timestamp independently, so no single field yields a hash
     * that agrees for every equal pair. A constant keeps the hashCode contract.
     */
    @Override
    public int hashCode()
    {
        return 0;
    }

    /**
     * Only outgoing messages report a non-zero state: progress 0–99 gives 2, -1 gives 3, anything
     * else such as 100 gives 0. Because sendProgress starts at 0, a fresh outgoing message reports
     * 2 until progress is updated.
     */
    public int getMessageListState()
    {
        if (isSendByMe())
        {
            if (sendProgress >= 0 && sendProgress < 100)
                return 2;
            else if (sendProgress == -1)
                return 3;
        }
        return 0;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    // getter setter

    @JSONField(serialize = false)
    public int getServerType()
    {
        return type;
    }

    public int getType()
    {
        return type;
    }

    /**
     * The base returns an empty string; subclasses override it, and getNoticeText falls back to
     * it.
     */
    public String getSummary()
    {
        return "";
    }

    public String getNoticeText()
    {
        return getSummary();
    }

    public void setDbID(long dbID)
    {
        this.dbID = dbID;
    }

    public long getDbID()
    {
        return dbID;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public JSONObject getContent()
    {
        return content;
    }

    public void setContent(JSONObject content)
    {
        this.content = content;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getRead()
    {
        return read;
    }

    public void setRead(int read)
    {
        this.read = read;
    }

    public boolean isUnRead()
    {
        return this.read == 1;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public boolean isSendByMe()
    {
        return sendByMe;
    }

    public void setSendByMe(boolean sendByMe)
    {
        this.sendByMe = sendByMe;
        // Incoming messages are pinned at 100 so getMessageListState reports 0 for them; passing
        // true leaves progress unchanged.
        if (!sendByMe) setSendProgress(100);
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public int getSendProgress()
    {
        return sendProgress;
    }

    public void setSendProgress(int sendProgress)
    {
        this.sendProgress = sendProgress;
    }

    public boolean isShowTime()
    {
        return showTime;
    }

    public void setShowTime(boolean showTime)
    {
        this.showTime = showTime;
    }

    // parcelable

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order here defines the parcel layout that Message(Parcel) reads back.
        dest.writeLong(this.objectId);
        dest.writeLong(this.dbID);
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeInt(this.read);
        dest.writeLong(this.timestamp);
        dest.writeByte(this.sendByMe ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.user, flags);
        dest.writeSerializable(this.content);
        dest.writeInt(this.sendProgress);
        dest.writeByte(this.showTime ? (byte) 1 : (byte) 0);
    }

    @Override
    public long getRecyclerModelId()
    {
        // Computed only once, so later changes to timestamp, user, dbID or id do not alter the
        // cached value. Example: timestamp 5000, no user, dbID 3 and a null id give 5000 + 3000 =
        // 8000; different messages can sum to the same value, and long overflow wraps silently.
        if (objectId == 0)
        {
            objectId = timestamp;
            if (user != null) objectId += user.getRecyclerModelId();
            objectId += dbID * 1000;
            if (id != null) objectId += id.hashCode();
            // An all-zero sum becomes -1 so the result differs from the 0 marker and is not
            // recomputed on every call.
            if (objectId == 0) objectId = -1;
        }
        return objectId;
    }
}
