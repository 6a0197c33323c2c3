/*
 * Wraps a single text string as a chat message. The JSON content form and the parcel form both
 * carry only that string on top of what the Message base class holds.
 */
package com.alvevo.international.model.bean.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * Text chat message. Its content is {"text": ...}; the summary is the text itself.
 */
public class TextMessage extends Message
{
    public static final Parcelable.Creator<TextMessage> CREATOR = new Parcelable.Creator<TextMessage>()
    {
        @Override
        public TextMessage createFromParcel(Parcel source)
        {
            return new TextMessage(source);
        }

        @Override
        public TextMessage[] newArray(int size)
        {
            return new TextMessage[size];
        }
    };

    private String text;

    public TextMessage()
    {
        // Fixes the type here, so every instance made through the no-argument constructor reports
        // as text.
        type = Message.MESSAGE_TYPE_TEXT;
    }

    protected TextMessage(Parcel in)
    {
        // Reads the base fields first, mirroring writeToParcel, which writes super's fields before
        // text.
        super(in);
        text = in.readString();
    }

    @Override
    public JSONObject getContent()
    {
        JSONObject data = new JSONObject();
        data.put("text", text);
        return data;
    }

    @Override
    public void setContent(JSONObject content)
    {
        // A null content leaves the current text as it was.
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
        return text;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(this.text);
    }
}
