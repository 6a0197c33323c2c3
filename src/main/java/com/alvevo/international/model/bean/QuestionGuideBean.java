/*
 * Represents a guide question entry with a string id, a title, a type and two timestamps, usable
 * as a list item and as a Parcel. Identity rests entirely on the id: equals, hashCode and the list
 * id all derive from it. Entries with the same id are therefore treated as the same item even when
 * their title, type or times differ.
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvevo.international.model.bean.protocol.RecyclerModel;

public class QuestionGuideBean implements Parcelable, RecyclerModel {
    private long createTime;
    private long actionTime;
    private int type;
    private String id;
    private String title;

    public QuestionGuideBean() {
    }

    /**
     * Reads actionTime, createTime, id, title and type, matching the write order in writeToParcel;
     * note that actionTime comes first although it is declared second.
     */
    protected QuestionGuideBean(Parcel in) {
        actionTime = in.readLong();
        createTime = in.readLong();
        id = in.readString();
        title = in.readString();
        type = in.readInt();
    }

    public static final Creator<QuestionGuideBean> CREATOR = new Creator<QuestionGuideBean>() {
        @Override
        public QuestionGuideBean createFromParcel(Parcel in) {
            return new QuestionGuideBean(in);
        }

        @Override
        public QuestionGuideBean[] newArray(int size) {
            return new QuestionGuideBean[size];
        }
    };

    public long getActionTime() {
        return actionTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    @Override
    public long getRecyclerModelId() {
        return id == null ? -1 : id.hashCode();
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public void setActionTime(long actionTime) {
        this.actionTime = actionTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof QuestionGuideBean) {
            QuestionGuideBean bean = (QuestionGuideBean) obj;
            if (id != null) {
                return id.equals(bean.id);
            } else
                return bean.id == null;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(actionTime);
        dest.writeLong(createTime);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeInt(type);
    }
}
