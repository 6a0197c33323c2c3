/*
 * Pairs an image URL with its creation time and carries both as a Parcel. The setters return the
 * bean so calls can be chained, as in new PhotoBean().setUrl(u).setCreateTime(t).
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoBean implements Parcelable {
    private String url;
    private long createTime;

    public PhotoBean() {
    }

    /**
     * Reads url and then createTime, the order writeToParcel uses.
     */
    protected PhotoBean(Parcel in) {
        url = in.readString();
        createTime = in.readLong();
    }

    public static final Creator<PhotoBean> CREATOR = new Creator<PhotoBean>() {
        @Override
        public PhotoBean createFromParcel(Parcel in) {
            return new PhotoBean(in);
        }

        @Override
        public PhotoBean[] newArray(int size) {
            return new PhotoBean[size];
        }
    };

    public long getCreateTime() {
        return createTime;
    }

    public String getUrl() {
        return url;
    }

    public PhotoBean setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public PhotoBean setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeLong(createTime);
    }
}
