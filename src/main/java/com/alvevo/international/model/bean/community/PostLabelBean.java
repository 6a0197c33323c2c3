/*
 * Carries one label that a post can be tagged with, between the server, Android Parcels and the
 * post-creation request. Setters return the bean, so a label can be built in one chained
 * expression. getJson reduces it to the two fields a new post sends. Identity is the id alone.
 */
package com.alvevo.international.model.bean.community;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A community label (topic) a post can carry.
 */
public class PostLabelBean implements Parcelable {

    private int id;
    private String content;
    private String imgUrl;
    private long createTime;
    private int score;

    public PostLabelBean() {
    }

    /**
     * Must read in the same order that writeToParcel writes: id, content, imgUrl, createTime,
     * score.
     */
    protected PostLabelBean(Parcel in) {
        id = in.readInt();
        content = in.readString();
        imgUrl = in.readString();
        createTime = in.readLong();
        score = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(content);
        dest.writeString(imgUrl);
        dest.writeLong(createTime);
        dest.writeInt(score);
    }

    public static final Creator<PostLabelBean> CREATOR = new Creator<PostLabelBean>() {
        @Override
        public PostLabelBean createFromParcel(Parcel in) {
            return new PostLabelBean(in);
        }

        @Override
        public PostLabelBean[] newArray(int size) {
            return new PostLabelBean[size];
        }
    };

    /**
     * The label as sent in a new post's "label" parameter.
     */
    public JSONObject getJson() throws JSONException {
        // Only id and content go into the object; imgUrl, createTime and score are left out. A new
        // object is built on every call.
        JSONObject object = new JSONObject();
        object.put("id", id);
        object.put("content", content);
        return object;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns this so calls can be chained, as in new PostLabelBean().setId(3).setContent(name).
     */
    public PostLabelBean setId(int id) {
        this.id = id;
        return this;
    }

    public String getContent() {
        return content;
    }

    public PostLabelBean setContent(String content) {
        this.content = content;
        return this;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public PostLabelBean setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public long getCreateTime() {
        return createTime;
    }

    public PostLabelBean setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public int getScore() {
        return score;
    }

    public PostLabelBean setScore(int score) {
        this.score = score;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Labels with the same id are equal whatever their content, so a lookup in a set or list
        // finds a selected label by id alone; hashCode returns the id to match.
        return this == o || (o instanceof PostLabelBean && id == ((PostLabelBean) o).id);
    }

    @Override
    public int hashCode() {
        return id;
    }
}
