/*
 * Holds a book result: cover image set, publisher, author names and title, with setters that
 * return this so calls can be chained. writeToParcel emits images as a nested Parcelable, then
 * publisher, the author string list and title. The protected constructor reads them back in that
 * same order. @Keep marks the class to be kept by code shrinking.
 */
package com.alvevo.international.model.bean.third.douban;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.List;

@Keep
public class ThirdBookBean implements Parcelable {
    private ThirdImages images;
    private String publisher;
    private List<String> author;
    private String title;

    public ThirdImages getImages() {
        return images;
    }

    public ThirdBookBean setImages(ThirdImages images) {
        this.images = images;
        return this;
    }

    public String getPublisher() {
        return publisher;
    }

    public ThirdBookBean setPublisher(String publisher) {
        this.publisher = publisher;
        return this;
    }

    public List<String> getAuthor() {
        return author;
    }

    public ThirdBookBean setAuthor(List<String> author) {
        this.author = author;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ThirdBookBean setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    public String toString() {
        return "ThirdBookBean{" +
                ", images=" + images +
                ", publisher='" + publisher + '\'' +
                ", author=" + author +
                ", title='" + title + '\'' +
                '}';
    }

    public ThirdBookBean() {
    }

    protected ThirdBookBean(Parcel in) {
        // The ThirdImages class loader is passed so readParcelable can find that type's CREATOR; a
        // null images value written by writeParcelable reads back as null.
        this.images = in.readParcelable(ThirdImages.class.getClassLoader());
        this.publisher = in.readString();
        // A null author list written by writeStringList comes back as null here, not as an empty
        // list.
        this.author = in.createStringArrayList();
        this.title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.images, flags);
        dest.writeString(this.publisher);
        dest.writeStringList(this.author);
        dest.writeString(this.title);
    }

    public static final Parcelable.Creator<ThirdBookBean> CREATOR = new Parcelable.Creator<ThirdBookBean>() {
        @Override
        public ThirdBookBean createFromParcel(Parcel source) {
            return new ThirdBookBean(source);
        }

        @Override
        public ThirdBookBean[] newArray(int size) {
            return new ThirdBookBean[size];
        }
    };
}
