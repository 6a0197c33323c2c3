/*
 * Describes one uploaded image by URL, width, height and GIF flag. It can be built from a Rect,
 * passed between components as a Parcelable, and turned into a JSONObject for a request.
 */
package com.alvevo.international.model.bean.common;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An uploaded image: its URL, pixel size and whether it is a GIF. Sent as one item of a post's
 * "photo" parameter.
 */
public class MediaBean implements Parcelable {

    public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
        @Override
        public MediaBean createFromParcel(Parcel in) {
            return new MediaBean(in);
        }

        @Override
        public MediaBean[] newArray(int size) {
            return new MediaBean[size];
        }
    };

    private String url;
    private int width;
    private int height;
    private boolean gif;

    public MediaBean() {
    }

    public MediaBean(String url, Rect rect, boolean gif) {
        this.url = url;
        // A null rect leaves width and height at 0; otherwise they come from the rect, so Rect(0,
        // 0, 640, 480) gives 640 by 480.
        if (rect != null) {
            width = rect.width();
            height = rect.height();
        }
        this.gif = gif;
    }

    /**
     * Reads the four fields in the order writeToParcel writes them, with the flag stored as one
     * byte that is 1 for true.
     */
    protected MediaBean(Parcel in) {
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
        gif = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeByte(gif ? (byte) 1 : (byte) 0);
    }

    /**
     * Builds an object with the keys url, width, height and gif. If org.json throws JSONException
     * the method returns null, so callers must check for null.
     */
    public JSONObject getJsonObject() {
        try {
            JSONObject object = new JSONObject();
            object.put("url", url);
            object.put("width", width);
            object.put("height", height);
            object.put("gif", gif);
            return object;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isGif() {
        return gif;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }
}
