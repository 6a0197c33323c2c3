/*
 * Carries where to load an image from, either a local path or the original URL, plus a display
 * scale, and can pass through a Parcel. EmoticonPackageCache.getImageDisplayParam fills it in.
 */
package com.alvevo.international.widget.emoticon.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class ImageDisplayParam implements Parcelable {
    private String uri;
    private float displayScale;

    /**
     * Leaves uri null and displayScale 0 until the setters run.
     */
    public ImageDisplayParam() {
    }

    public ImageDisplayParam(String uri, float displayScale) {
        this.uri = uri;
        this.displayScale = displayScale;
    }

    /**
     * Must read uri and then displayScale, the order in which writeToParcel writes them.
     */
    protected ImageDisplayParam(Parcel in) {
        uri = in.readString();
        displayScale = in.readFloat();
    }

    public static final Creator<ImageDisplayParam> CREATOR = new Creator<ImageDisplayParam>() {
        @Override
        public ImageDisplayParam createFromParcel(Parcel in) {
            return new ImageDisplayParam(in);
        }

        @Override
        public ImageDisplayParam[] newArray(int size) {
            return new ImageDisplayParam[size];
        }
    };

    public float getDisplayScale() {
        return displayScale;
    }

    public String getUri() {
        return uri;
    }

    public void setDisplayScale(float displayScale) {
        this.displayScale = displayScale;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeFloat(displayScale);
    }
}
