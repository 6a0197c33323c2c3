/*
 * An image message for an emoji that adds a display scale to the image fields. It reuses
 * ImageMessage's JSON and Parcel handling and appends displayScale after the parent's data. It
 * always reports the emoji subtype.
 */
package com.alvevo.international.model.bean.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

public class EmojiMessage extends ImageMessage {

    private float displayScale;

    public EmojiMessage() {
    }

    protected EmojiMessage(Parcel in) {
        super(in);
        displayScale = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public JSONObject getContent() {
        JSONObject jsonObject = super.getContent();
        // The parent's object already holds the image fields; only displayScale is added on top.
        jsonObject.put("displayScale", displayScale);

        return jsonObject;
    }

    @JSONField(serialize = false)
    public float getDisplayScale() {
        return displayScale;
    }

    @Override
    public int getSubType() {
        // This always returns the emoji constant, regardless of the subType field that the
        // parent's setContent or setUrl may have set.
        return IMAGE_MESSAGE_TYPE_EMOJI;
    }

    @Override
    public String getSummary() {
        return App.getResString(R.string.str_notify_summary_moji);
    }

    @Override
    public void setContent(JSONObject content) {
        super.setContent(content);
        if (content != null) {
            // fastjson's getFloatValue gives 0 when the key is absent, so content without
            // displayScale yields a scale of 0.
            displayScale = content.getFloatValue("displayScale");
        }
    }

    public void setDisplayScale(float displayScale) {
        this.displayScale = displayScale;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // displayScale comes after all of ImageMessage's fields. The Parcel constructor reads it
        // after super(in), in the same position.
        dest.writeFloat(displayScale);
    }

    public static final Parcelable.Creator<EmojiMessage> CREATOR = new Parcelable.Creator<EmojiMessage>() {
        @Override
        public EmojiMessage createFromParcel(Parcel in) {
            return new EmojiMessage(in);
        }

        @Override
        public EmojiMessage[] newArray(int size) {
            return new EmojiMessage[size];
        }
    };

}
