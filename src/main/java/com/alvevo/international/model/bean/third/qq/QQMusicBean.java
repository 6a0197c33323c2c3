/*
 * Holds one song's metadata and passes it between Android components as a Parcelable. It stores
 * album and song identifiers and names, a song URL, a vid string, a publication time and a list of
 * singers. Two setters also fill in derived fields: setAlbummid builds the albumPic cover URL and
 * setPubtime builds the formatted pubtimeStr, which is what getPubtime returns instead of the raw
 * number. The Parcel constructor reads fields in exactly the order writeToParcel writes them, so
 * the two must always be changed together. Every setter of the outer class except setSinger
 * returns this, so calls can be chained.
 */
package com.alvevo.international.model.bean.third.qq;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alvevo.international.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class QQMusicBean implements Parcelable
{
    private int             albumid;
    private String          albummid;
    private String          albumname;
    /**
     * Has no setter of its own; it is filled only by setAlbummid or when read back from a Parcel.
     */
    private String          albumPic;
    private String          songmid;
    private String          songname;
    private String          songurl;
    private String          vid;
    /**
     * Raw publication time in seconds; it is kept alongside pubtimeStr and both are parcelled.
     */
    private long            pubtime;
    /**
     * Null until setPubtime is called with a positive value, and left unchanged by later
     * non-positive calls.
     */
    private String          pubtimeStr;
    private List<SingerEntity> singer;

    public QQMusicBean()
    {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; any mismatch would shift every
     * later value.
     */
    protected QQMusicBean(Parcel in)
    {
        this.albumid = in.readInt();
        this.albummid = in.readString();
        this.albumname = in.readString();
        this.albumPic = in.readString();
        this.songmid = in.readString();
        this.songname = in.readString();
        this.songurl = in.readString();
        this.vid = in.readString();
        this.pubtime = in.readLong();
        this.pubtimeStr = in.readString();
        // A fresh list is created and filled in place, so singer is a non-null list after
        // unparceling.
        this.singer = new ArrayList<SingerEntity>();
        // SingerEntity is Serializable, so each list element travels through Java serialization;
        // the class loader lets its class be resolved on the reading side.
        in.readList(this.singer, SingerEntity.class.getClassLoader());
    }

    public static final Creator<QQMusicBean> CREATOR = new Creator<QQMusicBean>()
    {
        @Override
        public QQMusicBean createFromParcel(Parcel source)
        {
            return new QQMusicBean(source);
        }

        @Override
        public QQMusicBean[] newArray(int size)
        {
            return new QQMusicBean[size];
        }
    };

    public String getAlbumPic()
    {
        return albumPic;
    }

    public int getAlbumid()
    {
        return albumid;
    }

    public String getAlbummid()
    {
        return albummid;
    }

    public String getAlbumname()
    {
        return albumname;
    }

    /**
     * Returns the formatted date string, not the long; it is null when no positive time was ever
     * set.
     */
    public String getPubtime()
    {
        return pubtimeStr;
    }

    public List<SingerEntity> getSinger()
    {
        return singer;
    }

    public String getSongmid()
    {
        return songmid;
    }

    public String getSongname()
    {
        return songname;
    }

    public String getSongurl()
    {
        return songurl;
    }

    public String getVid()
    {
        return vid;
    }

    public QQMusicBean setAlbumid(int albumid)
    {
        this.albumid = albumid;
        return this;
    }

    public QQMusicBean setAlbummid(String albummid)
    {
        this.albummid = albummid;
        // Needs at least three characters to build a path. For example, a mid of "abcde" gives
        // ".../mid_album_500/d/e/abcde.jpg". A null or shorter mid leaves albumPic at its previous
        // value.
        if (albummid != null && albummid.length() > 2)
        {
            // cover path is built from the last two characters of the album mid
            this.albumPic = StringUtils.concat("https://y.gtimg.cn/music/photo/mid_album_500/",
                    albummid.charAt(albummid.length() - 2), "/", albummid.charAt(albummid.length() - 1), "/",
                    albummid, ".jpg").toString();
        }
        return this;
    }

    public QQMusicBean setAlbumname(String albumname)
    {
        this.albumname = albumname;
        return this;
    }

    public QQMusicBean setPubtime(long pubtime)
    {
        this.pubtime = pubtime;
        // Zero or negative times keep the old pubtimeStr. A value of 1500000000 becomes
        // 1500000000000 milliseconds before being formatted as "yyyy-M-dd".
        if (pubtime > 0)
        {
            // pubtime is in seconds
            this.pubtimeStr = StringUtils.formatDate( pubtime * 1000,"yyyy-M-dd");
        }
        return this;
    }

    /**
     * Stores the given list reference as is and returns void, so it cannot be chained like the
     * other setters.
     */
    public void setSinger(List<SingerEntity> singer)
    {
        this.singer = singer;
    }

    public QQMusicBean setSongmid(String songmid)
    {
        this.songmid = songmid;
        return this;
    }

    public QQMusicBean setSongname(String songname)
    {
        this.songname = songname;
        return this;
    }

    public QQMusicBean setSongurl(String songurl)
    {
        this.songurl = songurl;
        return this;
    }

    public QQMusicBean setVid(String vid)
    {
        this.vid = vid;
        return this;
    }

    /**
     * Serializable so that whole instances can be written into the Parcel list by writeList.
     */
    public static class SingerEntity implements Serializable
    {
        private int    id;
        private String mid;
        private String name;

        public int getId()
        {
            return id;
        }

        public String getMid()
        {
            return mid;
        }

        public String getName()
        {
            return name;
        }

        public void setId(int id)
        {
            this.id = id;
        }

        public void setMid(String mid)
        {
            this.mid = mid;
        }

        public void setName(String name)
        {
            this.name = name;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes both the raw and the derived values (albumPic, pubtimeStr), so a copy read back does
     * not need to recompute them. The order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.albumid);
        dest.writeString(this.albummid);
        dest.writeString(this.albumname);
        dest.writeString(this.albumPic);
        dest.writeString(this.songmid);
        dest.writeString(this.songname);
        dest.writeString(this.songurl);
        dest.writeString(this.vid);
        dest.writeLong(this.pubtime);
        dest.writeString(this.pubtimeStr);
        dest.writeList(this.singer);
    }
}
