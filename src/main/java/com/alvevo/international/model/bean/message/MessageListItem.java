/*
 * Row model for a conversation list, holding one other user, the latest content, a state, a
 * creation time and two unread counters. Identity rests on the user alone: equals and hashCode
 * both use only user, so a HashSet keeps at most one item per user. The item travels by Parcel and
 * offers a lazily cached list id through getRecyclerModelId.
 */
package com.alvevo.international.model.bean.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.protocol.RecyclerModel;

public class MessageListItem implements Parcelable, RecyclerModel
{
    public static final Parcelable.Creator<MessageListItem> CREATOR = new Parcelable.Creator<MessageListItem>()
    {
        @Override
        public MessageListItem createFromParcel(Parcel source)
        {
            return new MessageListItem(source);
        }

        @Override
        public MessageListItem[] newArray(int size)
        {
            return new MessageListItem[size];
        }
    };
    /**
     * Cache for getRecyclerModelId, written last in the parcel.
     */
    private long   objectId;
    private User   user;
    private String content;
    private int    state;
    private long   createTime;
    private int    unreadCount;
    private int giftUnreadCount;

    public MessageListItem()
    {
    }

    /**
     * Reads in the same order writeToParcel writes, with objectId last.
     */
    protected MessageListItem(Parcel in)
    {
        this.user = in.readParcelable(User.class.getClassLoader());
        this.content = in.readString();
        this.state = in.readInt();
        this.createTime = in.readLong();
        this.unreadCount = in.readInt();
        this.giftUnreadCount = in.readInt();
        this.objectId = in.readLong();
    }

    public String getContent()
    {
        // Concatenation turns a null content into the string "null", so callers never receive
        // null.
        return content + "";
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public long getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }

    @Override
    public boolean equals(Object o)
    {
        // Items with the same user are equal whatever their content, counts or time, and two items
        // with null users are also equal.
        boolean equals = this == o;
        if (!equals && o != null && getClass() == o.getClass())
        {
            MessageListItem that = (MessageListItem) o;

            if (this.user != null)
                equals = this.user.equals(that.user);
            else
                equals = that.user == null;
        }
        return equals;
    }

    @Override
    public int hashCode()
    {
        // Hashes only user, matching equals.
        return this.user != null ? this.user.hashCode() : 0;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.content);
        dest.writeInt(this.state);
        dest.writeLong(this.createTime);
        dest.writeInt(this.unreadCount);
        dest.writeInt(this.giftUnreadCount);
        dest.writeLong(this.objectId);
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public int getUnreadCount()
    {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount)
    {
        this.unreadCount = unreadCount;
    }

    public int getGiftUnreadCount()
    {
        return giftUnreadCount;
    }

    /**
     * Returns this so calls can be chained, unlike the other setters.
     */
    public MessageListItem setGiftUnreadCount(int giftUnreadCount)
    {
        this.giftUnreadCount = giftUnreadCount;
        return this;
    }

    @Override
    public long getRecyclerModelId()
    {
        // Cached as createTime plus the user's list id, e.g. 2000 + 15 = 2015; if both are 0 the
        // result stays 0 and is recomputed on each call.
        if (objectId == 0)
        {
            objectId = createTime;
            if (user != null) objectId += user.getRecyclerModelId();
        }
        return objectId;
    }
}
