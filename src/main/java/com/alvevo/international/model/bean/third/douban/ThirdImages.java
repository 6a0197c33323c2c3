/*
 * Holds three size variants of an image URL. Setters store values as given, but each getter
 * returns null when its value contains "default", so callers see null instead of a placeholder.
 * toString and parcelling use the raw fields, so placeholders survive a parcel round trip and are
 * still filtered when read.
 */
package com.alvevo.international.model.bean.third.douban;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class ThirdImages implements Parcelable {
    private String small;
    private String large;
    private String medium;

    public ThirdImages() {
    }

    public String getLarge() {
        // Example: "img/default_l.jpg" returns null while "img/l123.jpg" is returned unchanged.
        // The match is case-sensitive and may occur anywhere in the string. A null field returns
        // null.
        return large != null && large.contains("default") ? null : large;
    }

    public String getMedium() {
        return medium != null && medium.contains("default") ? null : medium;
    }


    public String getSmall() {
        return small != null && small.contains("default") ? null : small;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    @Override
    public String toString() {
        return "ThirdImages{" +
                "small='" + small + '\'' +
                ", large='" + large + '\'' +
                ", medium='" + medium + '\'' +
                '}';
    }

    protected ThirdImages(Parcel in) {
        this.small = in.readString();
        this.large = in.readString();
        this.medium = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order small, large, medium must match the protected constructor, or the three URLs
        // land in the wrong fields.
        dest.writeString(this.small);
        dest.writeString(this.large);
        dest.writeString(this.medium);
    }

    public static final Parcelable.Creator<ThirdImages> CREATOR = new Parcelable.Creator<ThirdImages>() {
        @Override
        public ThirdImages createFromParcel(Parcel source) {
            return new ThirdImages(source);
        }

        @Override
        public ThirdImages[] newArray(int size) {
            return new ThirdImages[size];
        }
    };
}
