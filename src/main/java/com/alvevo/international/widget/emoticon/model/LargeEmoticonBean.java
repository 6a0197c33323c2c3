/*
 * A large emoticon holding a local file path and the URL it comes from; getResource returns
 * whichever one is usable at call time. Both strings pass through a Parcel.
 */
package com.alvevo.international.widget.emoticon.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.io.File;

@Keep
public class LargeEmoticonBean extends EmoticonBean implements Parcelable {
    private String url;

    /**
     * The arguments come path first and url second, but the fields are parcelled url first, then
     * filePath.
     */
    public LargeEmoticonBean(String filePath, String url) {
        this.url = url;
        this.filePath = filePath;
    }

    private String filePath;

    protected LargeEmoticonBean(Parcel in) {
        url = in.readString();
        filePath = in.readString();
    }

    public static final Creator<LargeEmoticonBean> CREATOR = new Creator<LargeEmoticonBean>() {
        @Override
        public LargeEmoticonBean createFromParcel(Parcel in) {
            return new LargeEmoticonBean(in);
        }

        @Override
        public LargeEmoticonBean[] newArray(int size) {
            return new LargeEmoticonBean[size];
        }
    };

    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getResource() {
        // Checks the disk on every call, so a bean created before its file arrives switches from
        // the URL to the local path once the file exists, and back again if the file is deleted.
        boolean isExisted=new File(filePath).exists();
        return isExisted?filePath:url;
    }

    @Override
    public int getType() {
        return LARGE_EMOTICON;
    }

    public String getUrl() {
        return url;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(filePath);
    }
}
