/*
 * Holds one notice (type, text, creation time and a string id) so it can be passed between
 * components as a Parcel and shown as a list item through RecyclerModel. The list id is derived
 * from the creation time and the id, cached in objectId and written into the parcel with the other
 * fields. The parcel constructor must read fields in the same order writeToParcel writes them, so
 * the two change together.
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvevo.international.model.bean.protocol.RecyclerModel;

/**
 * 通知
 */
public class NoticeBean implements Parcelable, RecyclerModel {
    private int type;
    private String content;
    private long createTime;
    private String id;
    private long objectId;

    public NoticeBean() {
    }

    /**
     * Reads id, content, createTime, type and objectId, the exact order writeToParcel writes them;
     * reordering either side would assign values to the wrong fields.
     */
    protected NoticeBean(Parcel in) {
        id = in.readString();
        content = in.readString();
        createTime = in.readLong();
        type = in.readInt();
        objectId = in.readLong();
    }

    public static final Creator<NoticeBean> CREATOR = new Creator<NoticeBean>() {
        @Override
        public NoticeBean createFromParcel(Parcel in) {
            return new NoticeBean(in);
        }

        @Override
        public NoticeBean[] newArray(int size) {
            return new NoticeBean[size];
        }
    };

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    @Override
    public long getRecyclerModelId() {
        if (objectId == 0) {
            objectId = getCreateTime();
            String id = getId();
            if (id != null) {
                objectId += id.hashCode();
            }
        }
        return objectId;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeInt(type);
        dest.writeLong(objectId);
    }
}
