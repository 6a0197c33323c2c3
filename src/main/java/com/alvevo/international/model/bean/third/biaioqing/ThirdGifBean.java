/*
 * Holds one sticker image as three string references plus pixel width, height and an int size.
 * fastjson reads it from JSON, with the gif_thumb key mapped to gifThumb, and it passes between
 * Android components as a Parcelable. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and a subclass appends its own fields after calling through to both.
 * Identity is the main value alone.
 */
package com.alvevo.international.model.bean.third.biaioqing;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 表情qing（动图&&静图）
 */
public class ThirdGifBean implements Parcelable {

    private String thumb;
    private String gifThumb;
    private String main;
    private int width;
    private int height;
    private int fsize;

    public ThirdGifBean() {
    }

    protected ThirdGifBean(Parcel in) {
        this.thumb = in.readString();
        this.gifThumb = in.readString();
        this.main = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.fsize = in.readInt();
    }

    public int getFsize() {
        return fsize;
    }

    @JSONField(name = "gif_thumb")
    public String getGifThumb() {
        return gifThumb;
    }

    public int getHeight() {
        return height;
    }

    public String getMain() {
        return main;
    }

    public String getThumb() {
        return thumb;
    }

    public int getWidth() {
        return width;
    }

    public void setFsize(int fsize) {
        this.fsize = fsize;
    }

    @JSONField(name = "gif_thumb")
    public void setGifThumb(String gifThumb) {
        this.gifThumb = gifThumb;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.thumb);
        dest.writeString(this.gifThumb);
        dest.writeString(this.main);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.fsize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass rather than instanceof keeps a ThirdGifBean from equaling a
        // ThirdEmojiBean with the same main, so equality stays symmetric across the subclass.
        if (o == null || getClass() != o.getClass()) return false;

        ThirdGifBean that = (ThirdGifBean) o;

        // Only main is compared: two beans with different thumbnails or sizes but the same main
        // are equal, and two beans whose main is null are equal too.
        return main != null ? main.equals(that.main) : that.main == null;

    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing main only, giving 0 when main is null.
        return main != null ? main.hashCode() : 0;
    }

    public static final Parcelable.Creator<ThirdGifBean> CREATOR = new Parcelable.Creator<ThirdGifBean>() {
        @Override
        public ThirdGifBean createFromParcel(Parcel source) {
            return new ThirdGifBean(source);
        }

        @Override
        public ThirdGifBean[] newArray(int size) {
            return new ThirdGifBean[size];
        }
    };
}
