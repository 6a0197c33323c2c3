/*
 * An event with a city id, cover images, a link, a title, a description and three timestamps, used
 * both as a Parcelable and as a list item through RecyclerModel. Its display status is worked out
 * on each call by comparing the server clock from DateUtils with createTime and endTime. Its list
 * id is computed once from createTime and the id string and cached in objectId. objectId is also
 * parcelled, so a copy keeps the same list id.
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;

import com.alvevo.international.model.bean.protocol.RecyclerModel;
import com.alvevo.international.util.DateUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** 事件 */

public class EventBean implements Parcelable, RecyclerModel {


    public static final int EVENT_STATUS_DEFAULT = 0;
    public static final int EVENT_STATUS_NEW = 1;
    public static final int EVENT_STATUS_OVERDUE = 2;
    /**
     * Three days in milliseconds, which is 259,200,000; the product stays within int range before
     * it is widened to long.
     */
    private static final long NEW_TIME = 1000 * 60 * 60 * 24 * 3;
    public static final Parcelable.Creator<EventBean> CREATOR = new Parcelable.Creator<EventBean>() {
        @Override
        public EventBean createFromParcel(Parcel in) {
            return new EventBean(in);
        }

        @Override
        public EventBean[] newArray(int size) {
            return new EventBean[size];
        }
    };
    /**
     * 地区id
     */
    private int city;
    /**
     * 封面
     */
    private String cover;
    /**
     * 广告封面
     */
    private String adCover;
    /**
     * 跳转链接
     */
    private String link;
    /**
     * 创建时间
     */
    private long createTime;
    /**
     * 进行开始时间
     */
    private long startTime;
    /**
     * 进行结束时间
     */
    private long endTime;
    /**
     * 标题
     */
    private String title;
    /**
     * 描述
     */
    private String dialog;

    /**
     * 事件id
     */

    private String id = "";

    /**
     * 列表项id，首次使用时由创建时间和id算出
     */
    private long objectId;

    public EventBean() {

    }

    /**
     * Reads eleven values, including the cached objectId, in the same order writeToParcel writes
     * them.
     */
    protected EventBean(Parcel in) {
        city = in.readInt();
        cover = in.readString();
        adCover = in.readString();
        link = in.readString();
        createTime = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        title = in.readString();
        dialog = in.readString();
        id = in.readString();
        objectId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Nullable
    public String getAdCover() {
        return adCover;
    }

    public int getCity() {
        return city;
    }

    public String getCover() {
        return cover;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDialog() {
        return dialog;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * The overdue check comes first, so an ended event reports EVENT_STATUS_OVERDUE even if it was
     * created in the last three days. For example, an event created one day ago whose endTime has
     * passed is overdue, while one created one day ago and still running is new.
     */
    @EventBean.EventStatus
    public int getEventStatus() {
        long serverTimeMillis = DateUtils.getServerTimeMillis();
        if (serverTimeMillis >= endTime) {
            return EVENT_STATUS_OVERDUE;
        } else if (serverTimeMillis - createTime < NEW_TIME) {
            return EVENT_STATUS_NEW;
        }
        return EVENT_STATUS_DEFAULT;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    /**
     * Computed on the first call as createTime plus the hash code of the id, so createTime 1000
     * and id "a" (hash 97) give 1097. A result of 0 is computed again on the next call, because 0
     * means the value has not been computed yet.
     */
    @Override
    public long getRecyclerModelId() {
        if (objectId == 0) {
            objectId = createTime;
            if (id != null) {
                objectId += id.hashCode();
            }
        }
        return objectId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public EventBean setAdCover(String adCover) {
        this.adCover = adCover;
        return this;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public EventBean setDialog(String dialog) {
        this.dialog = dialog;
        return this;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public EventBean setId(String id) {
        this.id = id;
        return this;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(city);
        dest.writeString(cover);
        dest.writeString(adCover);
        dest.writeString(link);
        dest.writeLong(createTime);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(title);
        dest.writeString(dialog);
        dest.writeString(id);
        dest.writeLong(objectId);
    }

    /**
     * Limits getEventStatus results, at source level only, to the three status constants.
     */
    @IntDef({EVENT_STATUS_DEFAULT, EVENT_STATUS_NEW, EVENT_STATUS_OVERDUE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventStatus {

    }
}
