/*
 * Extends the sticker image bean with a caption text and an animation flag, both held as strings.
 * When parcelled, they follow the parent's six fields. Equality and hashing come from the parent,
 * so two emoji with the same main value compare equal even when their text differs.
 */
package com.alvevo.international.model.bean.third.biaioqing;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class ThirdEmojiBean extends ThirdGifBean implements Parcelable {

    private String text;
    /**
     * Defaults to "1", so an object made with the no-arg constructor keeps that value until a
     * setter or the parcel constructor overwrites it.
     */
    private String isAnimated = "1";

    public ThirdEmojiBean() {
    }

    protected ThirdEmojiBean(Parcel in) {
        // Parent fields must be read first because writeToParcel writes them first.
        super(in);
        this.text = in.readString();
        this.isAnimated = in.readString();
    }

    @JSONField(name = "is_animated")
    public String getIsAnimated() {
        return isAnimated;
    }

    public String getText() {
        return text;
    }

    @JSONField(name = "is_animated")
    public void setIsAnimated(String isAnimated) {
        this.isAnimated = isAnimated;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.text);
        dest.writeString(this.isAnimated);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ThirdEmojiBean> CREATOR = new Parcelable.Creator<ThirdEmojiBean>() {
        @Override
        public ThirdEmojiBean createFromParcel(Parcel source) {
            return new ThirdEmojiBean(source);
        }

        @Override
        public ThirdEmojiBean[] newArray(int size) {
            return new ThirdEmojiBean[size];
        }
    };
}
