/*
 * Holds a letter key and a name and passes them between Android components as a Parcelable.
 * Equality and hashing use both fields, so two beans match only when key and name both match, with
 * null counting as equal to null.
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** 根据国家查找城市 定义格式 */
public class AbroadRegionalBean implements Parcelable {
    /**
     * Android uses this factory to rebuild beans and arrays of them, and each bean comes from the
     * protected Parcel constructor.
     */
    public static final Creator<AbroadRegionalBean> CREATOR = new Creator<AbroadRegionalBean>() {
        @Override
        public AbroadRegionalBean createFromParcel(Parcel in) {
            return new AbroadRegionalBean(in);
        }

        @Override
        public AbroadRegionalBean[] newArray(int size) {
            return new AbroadRegionalBean[size];
        }
    };
    /** 字母key */
    private String firstLetter;
    /** 名称 */
    private String name;

    public AbroadRegionalBean() {

    }

    /**
     * Reads firstLetter and then name, which is the order writeToParcel writes them; swapping
     * either side would exchange the two fields.
     */
    protected AbroadRegionalBean(Parcel in) {
        firstLetter = in.readString();
        name = in.readString();
    }

    public AbroadRegionalBean(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AbroadRegionalBean that = (AbroadRegionalBean) o;

        // This comparison handles null: a null firstLetter matches only another null.
        if (firstLetter != null ? !firstLetter.equals(that.firstLetter) : that.firstLetter != null) {
            return false;
        }
        return name != null ? name.equals(that.name) : that.name == null;

    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares; for firstLetter "A" and a null name the
        // result is 31 * 65 + 0 = 2015.
        int result = firstLetter != null ? firstLetter.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstLetter);
        dest.writeString(name);
    }
}
