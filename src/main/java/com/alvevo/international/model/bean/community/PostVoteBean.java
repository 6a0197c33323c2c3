/*
 * One option of a vote post: its text, its id, how many votes it has and the id of the post it
 * belongs to, parcelable so it can be passed between Android components.
 */
package com.alvevo.international.model.bean.community;

import android.os.Parcel;
import android.os.Parcelable;

public class PostVoteBean implements Parcelable {

    private String content;
    private int id;
    /**
     * Vote tally for this option as received; nothing here changes it except setCount.
     */
    private int count;
    private int postId;

    public PostVoteBean() {
    }

    /**
     * Field order here must match writeToParcel exactly: content, id, count, postId.
     */
    protected PostVoteBean(Parcel in) {
        content = in.readString();
        id = in.readInt();
        count = in.readInt();
        postId = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeInt(id);
        dest.writeInt(count);
        dest.writeInt(postId);
    }

    public static final Creator<PostVoteBean> CREATOR = new Creator<PostVoteBean>() {
        @Override
        public PostVoteBean createFromParcel(Parcel in) {
            return new PostVoteBean(in);
        }

        @Override
        public PostVoteBean[] newArray(int size) {
            return new PostVoteBean[size];
        }
    };

    public String getContent() {
        return content;
    }

    public int getCount() {
        return count;
    }

    public PostVoteBean setContent(String content) {
        this.content = content;
        return this;
    }

    public PostVoteBean setCount(int count) {
        this.count = count;
        return this;
    }

    public PostVoteBean setId(int id) {
        this.id = id;
        return this;
    }

    public PostVoteBean setPostId(int postId) {
        this.postId = postId;
        return this;
    }

    public int getId() {
        return id;
    }

    public int getPostId() {
        return postId;
    }
}
