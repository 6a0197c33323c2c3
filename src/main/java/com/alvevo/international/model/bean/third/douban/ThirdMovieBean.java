/*
 * Holds a film result: cover images, director and cast name lists, and a title, with setters that
 * return this for chaining. writeToParcel emits images, directors, casts and title in that order,
 * and the protected constructor reads them back in the same order. Both name lists use the
 * typed-list calls with ThirdName.CREATOR, so elements are rebuilt without writing their class
 * names.
 */
package com.alvevo.international.model.bean.third.douban;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.List;

@Keep
public class ThirdMovieBean implements Parcelable {
    private ThirdImages images;
    private List<ThirdName> directors;
    private List<ThirdName> casts;
    private String title;

    public ThirdMovieBean() {
    }

    protected ThirdMovieBean(Parcel in) {
        this.images = in.readParcelable(ThirdImages.class.getClassLoader());
        // A typed list is written as a count followed by each element. A null list is written with
        // a count of -1, and createTypedArrayList returns null for it, so null stays null.
        this.directors = in.createTypedArrayList(ThirdName.CREATOR);
        this.casts = in.createTypedArrayList(ThirdName.CREATOR);
        this.title = in.readString();
    }

    public List<ThirdName> getCasts() {
        return casts;
    }

    public ThirdMovieBean setCasts(List<ThirdName> casts) {
        this.casts = casts;
        return this;
    }

    public List<ThirdName> getDirectors() {
        return directors;
    }

    public ThirdMovieBean setDirectors(List<ThirdName> directors) {
        this.directors = directors;
        return this;
    }

    public ThirdImages getImages() {
        return images;
    }

    public ThirdMovieBean setImages(ThirdImages images) {
        this.images = images;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ThirdMovieBean setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public String toString() {
        return "ThirdMovieBean{" +
                "images=" + images +
                ", directors=" + directors +
                ", casts=" + casts +
                ", title='" + title + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // images goes first because the constructor reads it first; moving it would shift every
        // field that follows.
        dest.writeParcelable(this.images, flags);
        dest.writeTypedList(this.directors);
        dest.writeTypedList(this.casts);
        dest.writeString(this.title);
    }

    public static final Creator<ThirdMovieBean> CREATOR = new Creator<ThirdMovieBean>() {
        @Override
        public ThirdMovieBean createFromParcel(Parcel source) {
            return new ThirdMovieBean(source);
        }

        @Override
        public ThirdMovieBean[] newArray(int size) {
            return new ThirdMovieBean[size];
        }
    };
}
