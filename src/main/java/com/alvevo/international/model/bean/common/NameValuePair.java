/*
 * Holds one immutable request parameter as a name and a string value. The typed constructors store
 * numbers and booleans as their String.valueOf text, and the pair can travel as a Parcelable.
 */
package com.alvevo.international.model.bean.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One request parameter. The value is kept as a string; a null value stays null.
 */
public class NameValuePair implements Parcelable {

    public static final Creator<NameValuePair> CREATOR = new Creator<NameValuePair>() {
        @Override
        public NameValuePair createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the name is read before the value,
            // matching writeToParcel.
            return new NameValuePair(in.readString(), in.readString());
        }

        @Override
        public NameValuePair[] newArray(int size) {
            return new NameValuePair[size];
        }
    };

    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public NameValuePair(String name, int value) {
        this(name, String.valueOf(value));
    }

    public NameValuePair(String name, long value) {
        this(name, String.valueOf(value));
    }

    public NameValuePair(String name, double value) {
        // Uses Double's text form, so 2 becomes "2.0" and 0.1 stays "0.1".
        this(name, String.valueOf(value));
    }

    public NameValuePair(String name, boolean value) {
        this(name, String.valueOf(value));
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }
}
