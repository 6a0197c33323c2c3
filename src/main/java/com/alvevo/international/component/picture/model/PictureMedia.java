/*
 * Holds one media item picked in the picture picker. The source path, timestamp, duration and type
 * are fixed at construction. The selection number and the compressed and cropped output paths are
 * filled in later by setters, and the public position by direct assignment. The item travels
 * between components as a Parcelable, so writeToParcel and the Parcel constructor must list the
 * eight fields in the same order. getLastUpdateAtDay turns the timestamp into a key shared by
 * every item of the same local day.
 */
package com.alvevo.international.component.picture.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * A picked image (type 1) or video (type 2), with its selection number and the paths of its
 * compressed and cropped copies.
 */
public class PictureMedia implements IPicture, Parcelable {

    private String path;
    private long lastUpdateAt;
    private long duration;
    private int type;
    private int num;
    private String compressPath;
    private String cutPath;
    public int position;

    public PictureMedia(String path, int type) {
        // Leaves lastUpdateAt and duration at 0, so getLastUpdateAtDay for such an item returns
        // the local midnight of the day that contains the epoch.
        this(path, 0, 0, type);
    }

    public PictureMedia(String path, long lastUpdateAt, long duration, int type) {
        this.path = path;
        this.lastUpdateAt = lastUpdateAt;
        this.duration = duration;
        this.type = type;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a new field has to be
     * added at the same place in both.
     */
    protected PictureMedia(Parcel in) {
        path = in.readString();
        lastUpdateAt = in.readLong();
        duration = in.readLong();
        type = in.readInt();
        num = in.readInt();
        compressPath = in.readString();
        cutPath = in.readString();
        position = in.readInt();
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public long getLastUpdateAt() {
        return lastUpdateAt;
    }

    @Override
    public long getLastUpdateAtDay() {
        // Uses the device's default time zone. A timestamp at 15:30:12.345 local time comes back
        // as 00:00:00.000 of the same local day, so every item taken that day returns one value.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastUpdateAt);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeLong(lastUpdateAt);
        dest.writeLong(duration);
        dest.writeInt(type);
        dest.writeInt(num);
        dest.writeString(compressPath);
        dest.writeString(cutPath);
        dest.writeInt(position);
    }

    public static final Creator<PictureMedia> CREATOR = new Creator<PictureMedia>() {
        @Override
        public PictureMedia createFromParcel(Parcel in) {
            return new PictureMedia(in);
        }

        @Override
        public PictureMedia[] newArray(int size) {
            return new PictureMedia[size];
        }
    };
}
