/*
 * A Parcelable holding two int codes, a location and an ownership state, parcelled in that order.
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HouseBean implements Parcelable {
    public static final Creator<HouseBean> CREATOR = new Creator<HouseBean>() {
        @Override
        public HouseBean createFromParcel(Parcel in) {
            return new HouseBean(in);
        }

        @Override
        public HouseBean[] newArray(int size) {
            return new HouseBean[size];
        }
    };
    /** 地理位置 */
    private int location;

    /** 拥有状态 */
    private int state;

    public HouseBean() {

    }

    /**
     * Reads location and then state, which must match writeToParcel; both values are ints, so a
     * swap would go unnoticed.
     */
    protected HouseBean(Parcel in) {
        location = in.readInt();
        state = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getLocation() {
        return location;
    }

    public int getState() {
        return state;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor when fields are added.
        dest.writeInt(location);
        dest.writeInt(state);
    }
}
