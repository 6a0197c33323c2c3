/*
 * Holds an album result: an image URL, performer names, a title and an Attr block of string-list
 * details. setImage rewrites the path segment "/spic/" to "/lpic/" as the value comes in, and
 * getImage hides any value containing "music-default". Parcelling writes image, author, title and
 * attrs in that order, and the protected constructor reads them back in the same order. Attr
 * parcels its eight lists in its own fixed order.
 */
package com.alvevo.international.model.bean.third.douban;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class ThirdMusicBean implements Parcelable {
    private String image;
    private List<ThirdName> author;
    private String title;
    private Attr attrs;

    public ThirdMusicBean() {
    }

    protected ThirdMusicBean(Parcel in) {
        this.image = in.readString();
        // readList appends into an existing list, so one is created first. The untyped list format
        // stores each element's class name, which is why ThirdName's class loader is supplied. A
        // null author written by writeList reads back as an empty list, not as null.
        this.author = new ArrayList<ThirdName>();
        in.readList(this.author, ThirdName.class.getClassLoader());
        this.title = in.readString();
        // attrs is read last because it was written last; a null attrs reads back as null.
        this.attrs = in.readParcelable(Attr.class.getClassLoader());
    }

    public Attr getAttrs() {
        return attrs;
    }

    public ThirdMusicBean setAttrs(Attr attrs) {
        this.attrs = attrs;
        return this;
    }

    public List<ThirdName> getAuthor() {
        return author;
    }

    public ThirdMusicBean setAuthor(List<ThirdName> author) {
        this.author = author;
        return this;
    }

    public String getImage() {
        // Example: a value containing "music-default" anywhere returns null; any other value,
        // including null, passes through unchanged.
        return image != null && image.contains("music-default") ? null : image;
    }

    public ThirdMusicBean setImage(String image) {
        // replaceAll treats its first argument as a regex, but "/spic/" has no special characters,
        // so every literal occurrence is replaced: "a/spic/b.jpg" becomes "a/lpic/b.jpg". The
        // parcel constructor assigns the field directly, so no rewrite happens when unparcelling.
        // A value that first came through this setter is already rewritten.
        this.image = image != null ? image.replaceAll("/spic/", "/lpic/") : image;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ThirdMusicBean setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image);
        dest.writeList(this.author);
        dest.writeString(this.title);
        dest.writeParcelable(this.attrs, flags);
    }

    public static final Creator<ThirdMusicBean> CREATOR = new Creator<ThirdMusicBean>() {
        @Override
        public ThirdMusicBean createFromParcel(Parcel source) {
            return new ThirdMusicBean(source);
        }

        @Override
        public ThirdMusicBean[] newArray(int size) {
            return new ThirdMusicBean[size];
        }
    };


    /**
     * Nested detail block of eight string lists, parcelled inside ThirdMusicBean through
     * writeParcelable and read back with Attr's own class loader.
     */
    public static class Attr implements Parcelable {
        private List<String> publisher;
        private List<String> singer;
        private List<String> version;
        private List<String> pubdate;
        private List<String> title;
        private List<String> media;
        private List<String> tracks;
        private List<String> discs;

        public List<String> getDiscs() {
            return discs;
        }

        public void setDiscs(List<String> discs) {
            this.discs = discs;
        }

        public List<String> getMedia() {
            return media;
        }

        public void setMedia(List<String> media) {
            this.media = media;
        }

        public List<String> getPubdate() {
            return pubdate;
        }

        public void setPubdate(List<String> pubdate) {
            this.pubdate = pubdate;
        }

        public List<String> getPublisher() {
            return publisher;
        }

        public void setPublisher(List<String> publisher) {
            this.publisher = publisher;
        }

        public List<String> getSinger() {
            return singer;
        }

        public void setSinger(List<String> singer) {
            this.singer = singer;
        }

        public List<String> getTitle() {
            return title;
        }

        public void setTitle(List<String> title) {
            this.title = title;
        }

        public List<String> getTracks() {
            return tracks;
        }

        public void setTracks(List<String> tracks) {
            this.tracks = tracks;
        }

        public List<String> getVersion() {
            return version;
        }

        public void setVersion(List<String> version) {
            this.version = version;
        }

        public Attr() {
        }

        protected Attr(Parcel in) {
            // Reads publisher, singer, version, pubdate, title, media, tracks and discs, the exact
            // order writeToParcel writes them. Any list written as null stays null.
            this.publisher = in.createStringArrayList();
            this.singer = in.createStringArrayList();
            this.version = in.createStringArrayList();
            this.pubdate = in.createStringArrayList();
            this.title = in.createStringArrayList();
            this.media = in.createStringArrayList();
            this.tracks = in.createStringArrayList();
            this.discs = in.createStringArrayList();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(this.publisher);
            dest.writeStringList(this.singer);
            dest.writeStringList(this.version);
            dest.writeStringList(this.pubdate);
            dest.writeStringList(this.title);
            dest.writeStringList(this.media);
            dest.writeStringList(this.tracks);
            dest.writeStringList(this.discs);
        }

        public static final Creator<Attr> CREATOR = new Creator<Attr>() {
            @Override
            public Attr createFromParcel(Parcel source) {
                return new Attr(source);
            }

            @Override
            public Attr[] newArray(int size) {
                return new Attr[size];
            }
        };
    }
}
