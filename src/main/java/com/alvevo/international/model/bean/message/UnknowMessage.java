/*
 * Fallback message that Message.getInstance creates for any type code it does not recognise. It
 * adds no payload, so its parcel layout is exactly the base Message layout. It replaces the base
 * class's empty summary with fixed resource strings for both the summary and the notice text.
 */
package com.alvevo.international.model.bean.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alibaba.fastjson.annotation.JSONField;

public class UnknowMessage extends Message
{
    /**
     * Both strings are resolved once at class initialisation through App.getResString. Their
     * values stay fixed for the life of the process.
     */
    public final static String UNKNOW_SUMMARY = App.getResString(R.string.unknow_summary_new_message);
    public final static String NOTICE_TEXT    = App.getResString(R.string.unknow_notice_text);

    /**
     * A creator of its own means a parcel read back through it yields an UnknowMessage built by
     * UnknowMessage(Parcel).
     */
    public static final Parcelable.Creator<UnknowMessage> CREATOR = new Parcelable.Creator<UnknowMessage>()
    {
        @Override
        public UnknowMessage createFromParcel(Parcel source)
        {
            return new UnknowMessage(source);
        }

        @Override
        public UnknowMessage[] newArray(int size)
        {
            return new UnknowMessage[size];
        }
    };

    public UnknowMessage()
    {
    }

    protected UnknowMessage(Parcel in)
    {
        super(in);
    }

    @Override
    @JSONField(serialize = false)
    public String getNoticeText()
    {
        // Overrides the base, which would return getSummary(), so the notice text and the summary
        // can differ.
        return NOTICE_TEXT;
    }

    @Override
    @JSONField(serialize = false)
    public String getSummary()
    {
        return UnknowMessage.UNKNOW_SUMMARY;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
    }
}
