/*
 * Carries a location fix (provider, time, coordinates) and its place names across Android Parcel
 * boundaries.
 */
package com.alvevo.international.component.location;

import android.os.Parcel;
import android.os.Parcelable;

public class AdoreLocation implements Parcelable {

    private String provider;
    private long time = 0;
    private double latitude = 0D;
    private double longitude = 0D;
    private String country;
    private String adminArea;
    private String locality;
    private String address;

    public AdoreLocation() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * requires the same change in both methods, or values land in the wrong fields.
     */
    protected AdoreLocation(Parcel in) {
        provider = in.readString();
        time = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        country = in.readString();
        adminArea = in.readString();
        locality = in.readString();
        address = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero, since no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(provider);
        dest.writeLong(time);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(country);
        dest.writeString(adminArea);
        dest.writeString(locality);
        dest.writeString(address);
    }

    /**
     * Used by the platform to rebuild instances through the Parcel constructor and to allocate
     * typed arrays.
     */
    public static final Parcelable.Creator<AdoreLocation> CREATOR = new Parcelable.Creator<AdoreLocation>() {
        public AdoreLocation createFromParcel(Parcel in) {
            return new AdoreLocation(in);
        }

        public AdoreLocation[] newArray(int size) {
            return new AdoreLocation[size];
        }
    };

}
