/*
 * Voice message holding an audio url, a local file path, a duration and played and playing flags.
 * url, filePath, duration and the played flag travel in the JSON content, while isPlaying travels
 * only in the parcel. Setting the url through setUrl also recomputes the duration, whereas
 * setContent takes the duration from the JSON. The subclass fields follow the base fields in the
 * parcel and are read back in the same order.
 */
package com.alvevo.international.model.bean.message;

import android.os.Parcel;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.allaren.media.audio.AudioUrlInfo;

public class VoiceMessage extends Message
{
    /**
     * Empty rather than null by default, so a fresh message has non-null url and filePath until
     * setContent or a setter stores null.
     */
    private String url      = "";
    private String filePath = "";
    private int    duration;
    private boolean isPlayed;
    private boolean isPlaying;

    public VoiceMessage()
    {
        type = Message.MESSAGE_TYPE_VOICE;
    }

    protected VoiceMessage(Parcel in)
    {
        super(in);
        url = in.readString();
        filePath = in.readString();
        duration = in.readInt();
        isPlayed = in.readByte() != 0;
        isPlaying = in.readByte() != 0;
    }

    @Override
    public JSONObject getContent()
    {
        // Builds a new object on each call, and isPlaying is not included.
        JSONObject data = new JSONObject();
        data.put("url", url);
        data.put("filePath", filePath);
        data.put("duration", duration);
        data.put("isPlaying", isPlayed);
        return data;
    }

    @Override
    public void setContent(JSONObject content)
    {
        if (content != null)
        {
            // url is assigned directly rather than through setUrl, so duration comes from the
            // content's own value instead of being parsed from the url.
            url = content.getString("url");
            filePath = content.getString("filePath");
            // getIntValue and getBooleanValue give 0 and false when the key is missing.
            duration = content.getIntValue("duration");
            isPlayed = content.getBooleanValue("isPlaying");
        }
    }

    @JSONField(serialize = false)
    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    @JSONField(serialize = false)
    public String getUrl()
    {
        return url;
    }

    /**
     * Setting the url overwrites duration with the parsed value, so a setDuration call must come
     * after setUrl for its value to stick.
     */
    public void setUrl(String url)
    {
        this.url = url;
        // the duration is derived from the url
        setDuration(AudioUrlInfo.parse(url, 8).getDuration());
    }

    @JSONField(serialize = false)
    public int getDuration()
    {
        return duration;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    @JSONField(serialize = false)
    public boolean isPlayed()
    {
        return isPlayed;
    }

    public void setPlayed(boolean played)
    {
        isPlayed = played;
    }

    @JSONField(serialize = false)
    public boolean isPlaying()
    {
        return isPlaying;
    }

    public void setPlaying(boolean playing)
    {
        this.isPlaying = playing;
    }

    @Override
    public String getSummary()
    {
        // Looked up from resources on every call, unlike UnknowMessage's strings that are fixed at
        // class load.
        return App.getResString(R.string.str_notify_summary_audio);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Must stay in step with VoiceMessage(Parcel): base fields first, then these five in this
        // order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.url);
        dest.writeString(this.filePath);
        dest.writeInt(this.duration);
        dest.writeByte(this.isPlayed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPlaying ? (byte) 1 : (byte) 0);
    }

    /**
     * Lets a parcel written by this class's writeToParcel be read back through
     * VoiceMessage(Parcel), including the five voice fields.
     */
    public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>()
    {
        @Override
        public VoiceMessage createFromParcel(Parcel in)
        {
            return new VoiceMessage(in);
        }

        @Override
        public VoiceMessage[] newArray(int size)
        {
            return new VoiceMessage[size];
        }
    };
}
