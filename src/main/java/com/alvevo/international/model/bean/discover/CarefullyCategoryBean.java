/*
 * A category entry with an id, a name and an image URL, passed between components as a Parcelable
 * and listed in recycler views through a model id derived from its id and name.
 */
package com.alvevo.international.model.bean.discover;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvevo.international.model.bean.protocol.RecyclerModel;

public class CarefullyCategoryBean implements Parcelable, RecyclerModel {
    
    private int id;
    private String name;
    private String imgUrl;
    /**
     * Cached result of getRecyclerModelId; it is not written to the parcel, so a copy rebuilt from
     * a parcel derives it again.
     */
    private long objectId;

    public CarefullyCategoryBean() {
    }

    /**
     * Reads id, name and imgUrl in the same order writeToParcel writes them.
     */
    protected CarefullyCategoryBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        imgUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(imgUrl);
    }

    public static final Creator<CarefullyCategoryBean> CREATOR = new Creator<CarefullyCategoryBean>() {
        @Override
        public CarefullyCategoryBean createFromParcel(Parcel in) {
            return new CarefullyCategoryBean(in);
        }

        @Override
        public CarefullyCategoryBean[] newArray(int size) {
            return new CarefullyCategoryBean[size];
        }
    };

    public int getId() {
        return id;
    }

    public CarefullyCategoryBean setId(int id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public CarefullyCategoryBean setName(String name) {
        this.name = name;
        return this;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public CarefullyCategoryBean setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    @Override
    public long getRecyclerModelId() {
        // Computed once while the cache is zero; a sum of zero is simply recomputed on each call.
        if (objectId == 0) {
            objectId += id;
            if (name != null) {
                // Each int widens to long as it is added, e.g. id 3 and name "a" (hashCode 97)
                // give 100; a negative hashCode can make the id negative.
                objectId += name.hashCode();
            }
        }
        return objectId;
    }
}
