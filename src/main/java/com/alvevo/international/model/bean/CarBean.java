/*
 * A Parcelable pair of an ownership state code and a brand name, parcelled as an int followed by a
 * string.
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CarBean implements Parcelable {
    public static final Creator<CarBean> CREATOR = new Creator<CarBean>() {
        @Override
        public CarBean createFromParcel(Parcel in) {
            return new CarBean(in);
        }

        @Override
        public CarBean[] newArray(int size) {
            return new CarBean[size];
        }
    };
    /** 拥有状态 */
    private int state;

    /** 品牌 */
    private String brand;

    public CarBean() {

    }

    /**
     * Reads state before brand to match writeToParcel; changing the order in only one of the two
     * methods would misread the parcel.
     */
    protected CarBean(Parcel in) {
        state = in.readInt();
        brand = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBrand() {
        return brand;
    }

    public int getState() {
        return state;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel format, so keep it in step with the Parcel constructor.
        dest.writeInt(state);
        dest.writeString(brand);
    }
}
