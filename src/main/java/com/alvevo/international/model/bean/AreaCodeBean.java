/*
 * A Parcelable record of an area code with a Chinese and an English name, written and read in the
 * order code, name, en.
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AreaCodeBean implements Parcelable {
    /**
     * Android uses this factory to recreate beans and arrays of them from parcels.
     */
    public static final Creator<AreaCodeBean> CREATOR = new Creator<AreaCodeBean>() {
        @Override
        public AreaCodeBean createFromParcel(Parcel in) {
            return new AreaCodeBean(in);
        }

        @Override
        public AreaCodeBean[] newArray(int size) {
            return new AreaCodeBean[size];
        }
    };
    /** 区号 */
    private String code;

    /** 中文名称 */
    private String name;

    /** 英文名 */
    private String en;

    public AreaCodeBean() {

    }

    /**
     * Mirrors writeToParcel; the three reads must stay in the same order as the writes.
     */
    protected AreaCodeBean(Parcel in) {
        code = in.readString();
        name = in.readString();
        en = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCode() {
        return code;
    }

    public String getEn() {
        return en;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Unlike the other setters this one returns the bean, so the call can be chained after
     * construction.
     */
    public AreaCodeBean setEn(String en) {
        this.en = en;
        return this;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(en);
    }
}
