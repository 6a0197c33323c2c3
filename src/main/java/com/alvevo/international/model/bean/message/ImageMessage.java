/*
 * A chat message holding an image: a remote URL, a local file path, the pixel size, and a subtype
 * (default, gif or emoji). Its message type is 1. setUrl parses the URL to fill in the width and
 * height, and it infers the subtype only while that is still unset. getContent and setContent
 * handle the JSON form and the Parcel methods the binary form. getRecyclerModelId folds the size
 * and path into Message's id.
 */
package com.alvevo.international.model.bean.message;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.text.TextUtils;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.allaren.media.image.ImageUrlInfo;
import com.allaren.media.image.ImageUrlParser;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ImageMessage extends Message {

    /**
     * This is a source-only marker for the subtype values below. It has no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface IMAGE_MESSAGE_TYPE {
    }

    public static final int IMAGE_MESSAGE_TYPE_DEFAULT = 0;
    public static final int IMAGE_MESSAGE_TYPE_GIF = 1;
    public static final int IMAGE_MESSAGE_TYPE_EMOJI = 2;

    private String url = "";
    private String filePath = "";
    private int width;
    private int height;
    /**
     * A value of -1 means "not yet determined"; only in that state does setUrl pick a subtype.
     */
    @SuppressLint("WrongConstant")
    private int subType = -1;

    public ImageMessage() {
        super();
        this.type = 1;
    }

    protected ImageMessage(Parcel in) {
        // These are read after Message's fields, in the order writeToParcel writes them.
        super(in);
        url = in.readString();
        filePath = in.readString();
        width = in.readInt();
        height = in.readInt();
        subType = in.readInt();
    }

    public static final Parcelable.Creator<ImageMessage> CREATOR = new Parcelable.Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel in) {
            return new ImageMessage(in);
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    @CallSuper
    public JSONObject getContent() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("url", url);
        jsonObject.put("filePath", filePath);
        jsonObject.put("width", width);
        jsonObject.put("height", height);
        jsonObject.put("subType", subType);

        return jsonObject;
    }

    @JSONField(serialize = false)
    public String getFilePath() {
        return filePath;
    }

    @JSONField(serialize = false)
    public int getHeight() {
        return height;
    }

    @Override
    public long getRecyclerModelId() {
        // The result is the parent id plus width, height and the path's hash, added as longs. For
        // example, parent id 5, size 100x200 and a hash of 7 give 312. A negative hash lowers the
        // sum.
        long id = super.getRecyclerModelId();
        id += width;
        id += height;
        if (filePath != null) {
            id += filePath.hashCode();
        }
        return id;
    }

    @JSONField(serialize = false)
    @SuppressLint("WrongConstant")
    public int getSubType() {
        return subType;
    }

    @Override
    @JSONField(serialize = false)
    public String getSummary() {
        return App.getResString(R.string.str_notify_summary_image);
    }

    @JSONField(serialize = false)
    public String getUrl() {
        return url;
    }

    @JSONField(serialize = false)
    public int getWidth() {
        return width;
    }

    @Override
    @CallSuper
    public void setContent(JSONObject jsonObject) {
        // A null object leaves all fields unchanged. Absent numeric keys become 0, so a missing
        // subType becomes the default type rather than -1. Absent strings become null.
        if (jsonObject != null) {
            url = jsonObject.getString("url");
            filePath = jsonObject.getString("filePath");
            width = jsonObject.getIntValue("width");
            height = jsonObject.getIntValue("height");
            subType = jsonObject.getIntValue("subType");
        }
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    /**
     * The parsed width and height overwrite any values set earlier, so setWidth and setHeight must
     * come after this call to survive. The subtype is chosen only if it is still -1, so setSubType
     * before setUrl keeps an explicit choice.
     */
    public void setUrl(String url) {
        this.url = url;

        ImageUrlInfo imageInfo = ImageUrlParser.parse(url, 1);
        setWidth(imageInfo.getWidth());
        setHeight(imageInfo.getHeight());
        if (subType == -1) {
            // String.valueOf turns a null format into "null", which is not "gif". Lowercasing
            // makes "GIF" match.
            if (TextUtils.equals(String.valueOf(imageInfo.getFormat()).toLowerCase(), "gif")) {
                subType = IMAGE_MESSAGE_TYPE_GIF;
            } else {
                subType = IMAGE_MESSAGE_TYPE_DEFAULT;
            }
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeString(filePath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(subType);
    }
}
