/*
 * A tip message announcing received gifts that adds a count to TipMessage. Its type is 1001. The
 * displayed text is built from a string resource with the count filled in, and the message never
 * reports itself as sent by the current user. The count is appended to TipMessage's JSON content
 * and Parcel data.
 */
package com.alvevo.international.model.bean.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

public class GiftTipMessage extends TipMessage {

    private int count;

    public GiftTipMessage() {
        super();
        // This is assigned after super(), so 1001 overrides whatever TipMessage sets.
        type = 1001;
    }

    protected GiftTipMessage(Parcel in) {
        super(in);
        count = in.readInt();
    }

    public static final Parcelable.Creator<GiftTipMessage> CREATOR = new Parcelable.Creator<GiftTipMessage>() {
        @Override
        public GiftTipMessage createFromParcel(Parcel in) {
            return new GiftTipMessage(in);
        }

        @Override
        public GiftTipMessage[] newArray(int size) {
            return new GiftTipMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public JSONObject getContent() {
        JSONObject jsonObject = super.getContent();
        jsonObject.put("count", count);
        return jsonObject;
    }

    public int getCount() {
        return count;
    }

    @Override
    @JSONField(serialize = false)
    public String getSummary() {
        return App.getResString(R.string.str_notify_summary_gift);
    }

    @Override
    public String getText() {
        // The text comes from the count and a format resource, so it changes whenever count
        // changes.
        return App.getResString(R.string.gift_receiver_count, count);
    }

    @Override
    public boolean isSendByMe() {
        // This is fixed at false, whatever sender data the message holds.
        return false;
    }

    @Override
    public void setContent(JSONObject content) {
        super.setContent(content);
        if (content != null) {
            // An absent key yields a count of 0.
            count = content.getIntValue("count");
        }
    }

    public GiftTipMessage setCount(int count) {
        this.count = count;
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // count follows TipMessage's fields. The Parcel constructor reads it in that same
        // position.
        dest.writeInt(count);
    }
}
