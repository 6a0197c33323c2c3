/*
 * Wraps a single name string and serves as the element type of the movie director and cast lists
 * and the music author list. It parcels just that one string. setName returns this so it can be
 * chained while building.
 */
package com.alvevo.international.model.bean.third.douban;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class ThirdName implements Parcelable {
    private String name;

    public ThirdName() {
    }

    protected ThirdName(Parcel in) {
        // A null name written by writeString reads back as null.
        this.name = in.readString();
    }

    public String getName() {
        return name;
    }

    public ThirdName setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String toString() {
        return "ThirdName{" +
                "name='" + name + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
    }

    public static final Parcelable.Creator<ThirdName> CREATOR = new Parcelable.Creator<ThirdName>() {
        @Override
        public ThirdName createFromParcel(Parcel source) {
            return new ThirdName(source);
        }

        @Override
        public ThirdName[] newArray(int size) {
            return new ThirdName[size];
        }
    };
}
