/*
 * Describes one tag entry with a text label, a cover reference and the cover's width, height and
 * fs size, and can be parcelled to pass between components. Its recycler id is computed lazily
 * from cover and text and cached in objectId. objectId is also parcelled, so a copy keeps the
 * cached id. Equality and hashing use text and cover only.
 */
package com.alvevo.international.model.bean.third.biaioqing;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvevo.international.model.bean.protocol.RecyclerModel;

public class ThirdGifTagBean implements Parcelable, RecyclerModel {

    private String text;
    private int width;
    private int height;
    private int fs;
    private String cover;
    /**
     * Zero means the id has not been computed yet. There is no setter, so it is filled only by
     * getRecyclerModelId or read back from a parcel.
     */
    private long objectId;

    public ThirdGifTagBean() {
    }

    protected ThirdGifTagBean(Parcel in) {
        this.text = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.fs = in.readInt();
        this.cover = in.readString();
        this.objectId = in.readLong();
    }

    public String getCover() {
        return cover;
    }

    public int getFs() {
        return fs;
    }

    public int getHeight() {
        return height;
    }

    public String getText() {
        return text;
    }

    public int getWidth() {
        return width;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setFs(int fs) {
        this.fs = fs;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.fs);
        dest.writeString(this.cover);
        dest.writeLong(this.objectId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public long getRecyclerModelId() {
        // The id is computed only when both strings are present; if either is null it stays 0 and
        // is retried on every call. The int sum wraps on overflow before widening to long.
        // Example: cover "a" (hash 97) and text "b" (hash 98) give 195.
        if (objectId == 0 && cover != null && text != null) {
            this.objectId = cover.hashCode() + text.hashCode();
        }
        return objectId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ThirdGifTagBean tagBean = (ThirdGifTagBean) o;

        if (text != null ? !text.equals(tagBean.text) : tagBean.text != null) return false;
        return cover != null ? cover.equals(tagBean.cover) : tagBean.cover == null;

    }

    @Override
    public int hashCode() {
        int result = text != null ? text.hashCode() : 0;
        // With text "b" and cover "a" this gives 31*98+97=3135, which differs from the recycler id
        // computed for the same pair.
        result = 31 * result + (cover != null ? cover.hashCode() : 0);
        return result;
    }

    public static final Parcelable.Creator<ThirdGifTagBean> CREATOR = new Parcelable.Creator<ThirdGifTagBean>() {
        @Override
        public ThirdGifTagBean createFromParcel(Parcel source) {
            return new ThirdGifTagBean(source);
        }

        @Override
        public ThirdGifTagBean[] newArray(int size) {
            return new ThirdGifTagBean[size];
        }
    };
}
