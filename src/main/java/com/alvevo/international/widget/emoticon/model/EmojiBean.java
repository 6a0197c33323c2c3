/*
 * A small emoji item holding a file name and a code; it reports type EMOJI, returns the code as
 * its resource, and can pass through a Parcel via CREATOR.
 */
package com.alvevo.international.widget.emoticon.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

@Keep
public class EmojiBean extends EmoticonBean implements Parcelable {
    private String fileName;//小表情名字
    private String code;

    public EmojiBean(String fileName, String code) {
        this.fileName = fileName;
        this.code = code;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, fileName then code; changing one
     * order without the other swaps the two values.
     */
    protected EmojiBean(Parcel in) {
        fileName = in.readString();
        code = in.readString();
    }

    public static final Creator<EmojiBean> CREATOR = new Creator<EmojiBean>() {
        @Override
        public EmojiBean createFromParcel(Parcel in) {
            return new EmojiBean(in);
        }

        @Override
        public EmojiBean[] newArray(int size) {
            return new EmojiBean[size];
        }
    };

    public String getCode() {
        return code;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Unlike LargeEmoticonBean, the resource here is the code, not a file path or URL.
     */
    @Override
    public String getResource() {
        return code;
    }

    @Override
    public int getType() {
        return EMOJI;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(code);
    }
}
