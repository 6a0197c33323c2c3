/*
 * Carries one community post as read from the server or passed between screens: author, text,
 * photos, labels, vote options, like state and comment count. It parcels every field in a fixed
 * order and compares posts by id alone. It gives list adapters a stable id derived from the id and
 * the creation time.
 */
package com.alvevo.international.model.bean.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.protocol.RecyclerModel;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A community post: text, photos or a vote (type 1), its author, labels, likes and comment count.
 */
public class PostBean implements Parcelable, RecyclerModel {

    private int id;
    private int type;
    /**
     * setContent turns null into "", so text set through it is never null.
     */
    private String content = "";
    private int anonymous;
    private long createTime;
    private User user;
    private List<PostPhotoBean> photos;
    private List<PostLabelBean> labels;
    private List<PostVoteBean> votes;
    private int voteId;
    private boolean up;
    private int upCount;
    private int commentCount;
    /**
     * Cached list id computed by getRecyclerModelId, where 0 means not yet computed; it is
     * parcelled, so a copy keeps the same id.
     */
    private long objectId;

    public PostBean() {
    }

    /**
     * Reads in exactly the writeToParcel order. The lists use the typed-list format, in which a
     * null list is written as length -1 and read back as null.
     */
    protected PostBean(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        content = in.readString();
        anonymous = in.readInt();
        createTime = in.readLong();
        // The user is read with User's class loader so the Parcel can find its CREATOR.
        user = in.readParcelable(User.class.getClassLoader());
        photos = in.createTypedArrayList(PostPhotoBean.CREATOR);
        labels = in.createTypedArrayList(PostLabelBean.CREATOR);
        votes = in.createTypedArrayList(PostVoteBean.CREATOR);
        voteId = in.readInt();
        up = in.readByte() != 0;
        upCount = in.readInt();
        commentCount = in.readInt();
        objectId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeInt(anonymous);
        dest.writeLong(createTime);
        dest.writeParcelable(user, flags);
        dest.writeTypedList(photos);
        dest.writeTypedList(labels);
        dest.writeTypedList(votes);
        dest.writeInt(voteId);
        dest.writeByte(up ? (byte) 1 : (byte) 0);
        dest.writeInt(upCount);
        dest.writeInt(commentCount);
        dest.writeLong(objectId);
    }

    public static final Creator<PostBean> CREATOR = new Creator<PostBean>() {
        @Override
        public PostBean createFromParcel(Parcel in) {
            return new PostBean(in);
        }

        @Override
        public PostBean[] newArray(int size) {
            return new PostBean[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    /**
     * Keeps this derived boolean out of fastjson output, so only the integer anonymous field is
     * sent. The post counts as anonymous only when that value is exactly 1.
     */
    @JSONField(serialize = false)
    public boolean isAnonymous() {
        return anonymous == 1;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<PostPhotoBean> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PostPhotoBean> photos) {
        this.photos = photos;
    }

    public List<PostLabelBean> getLabels() {
        return labels;
    }

    public void setLabels(List<PostLabelBean> labels) {
        this.labels = labels;
    }

    public List<PostVoteBean> getVotes() {
        return votes;
    }

    public void setVotes(List<PostVoteBean> votes) {
        this.votes = votes;
    }

    public int getVoteId() {
        return voteId;
    }

    public void setVoteId(int voteId) {
        this.voteId = voteId;
    }

    public boolean isUp() {
        return up;
    }

    public void setUp(boolean up) {
        this.up = up;
    }

    public int getUpCount() {
        return upCount;
    }

    public void setUpCount(int upCount) {
        this.upCount = upCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * Two posts are equal when their ids match, whatever their other fields, and hashCode is the
     * id. Sets and maps therefore treat a refreshed copy of a post as the same post.
     */
    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof PostBean && id == ((PostBean) o).id);
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public long getRecyclerModelId() {
        // Computed on the first call and cached: id 42 with createTime 1000 gives 1042, and later
        // changes to id or createTime leave it as it is. A sum of 0 is not cached and is computed
        // again at each call.
        if (objectId == 0) {
            objectId = getId() + getCreateTime();
        }
        return objectId;
    }
}
