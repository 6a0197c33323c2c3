/*
 * Pairs a timestamp with the User who sent something, parcelled as a long followed by the nested
 * Parcelable User.
 */
package com.alvevo.international.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GiverBean implements Parcelable {
    public static final Creator<GiverBean> CREATOR = new Creator<GiverBean>() {
        @Override
        public GiverBean createFromParcel(Parcel in) {
            return new GiverBean(in);
        }

        @Override
        public GiverBean[] newArray(int size) {
            return new GiverBean[size];
        }
    };
    /** 时间戳 */
    private long timestamp;

    /** 送出者 */
    private User sender;

    public GiverBean() {

    }

    protected GiverBean(Parcel in) {
        timestamp = in.readLong();
        // Uses the User class loader so the nested Parcelable can be created; the read order
        // matches writeToParcel.
        sender = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public User getSender() {
        return sender;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Both setters return this, so the timestamp and the sender can be set in one chained
     * expression.
     */
    public GiverBean setSender(User sender) {
        this.sender = sender;
        return this;
    }

    public GiverBean setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeParcelable(sender, flags);
    }
}
