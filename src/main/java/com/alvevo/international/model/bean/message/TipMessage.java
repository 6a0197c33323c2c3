/*
 * Tip message whose only payload is a text string, exchanged with the JSON content under the key
 * "text" and appended after the base fields in the parcel.
 */
package com.alvevo.international.model.bean.message;

import android.os.Parcel;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

public class TipMessage extends Message
{
    private String text;

    public TipMessage()
    {
        type = Message.MESSAGE_TYPE_TIP;
    }

    protected TipMessage(Parcel in)
    {
        super(in);
        text = in.readString();
    }

    @Override
    public JSONObject getContent()
    {
        // Builds a new object on each call, so edits to the returned JSON do not reach the text
        // field.
        JSONObject data = new JSONObject();
        data.put("text", text);
        return data;
    }

    @Override
    public void setContent(JSONObject content)
    {
        // A null content leaves the current text unchanged.
        if (content != null)
            setText(content.getString("text"));
    }

    @JSONField(serialize = false)
    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    @JSONField(serialize = false)
    @Override
    public String getSummary()
    {
        // Wraps the text in brackets, e.g. "hi" becomes "[hi]"; a null text gives "[null]".
        return "[" + text + "]";
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean isSendByMe()
    {
        // Always false, so getMessageListState returns 0 whatever setSender or setReceiver stored.
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(this.text);
    }
}
