/*
 * A photo attached to a post: the shared media fields of MediaBean plus its own id and the id of
 * the post it belongs to.
 */
package com.alvevo.international.model.bean.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvevo.international.model.bean.common.MediaBean;

public class PostPhotoBean extends MediaBean implements Parcelable {

    private int id;
    private int postId;

    public PostPhotoBean() {
    }

    /**
     * The superclass reads its fields first, so this order must mirror writeToParcel, where super
     * writes before id and postId.
     */
    protected PostPhotoBean(Parcel in) {
        super(in);
        id = in.readInt();
        postId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeInt(postId);
    }

    /**
     * Declared here so unparcelling through this class rebuilds a PostPhotoBean rather than a
     * plain MediaBean.
     */
    public static final Creator<PostPhotoBean> CREATOR = new Creator<PostPhotoBean>() {
        @Override
        public PostPhotoBean createFromParcel(Parcel in) {
            return new PostPhotoBean(in);
        }

        @Override
        public PostPhotoBean[] newArray(int size) {
            return new PostPhotoBean[size];
        }
    };

    public int getId() {
        return id;
    }

    public PostPhotoBean setId(int id) {
        this.id = id;
        return this;
    }

    public int getPostId() {
        return postId;
    }

    public PostPhotoBean setPostId(int postId) {
        this.postId = postId;
        return this;
    }
}
