/*
 * A notice in the community feed that ties together a post, a comment on it, an optional reply
 * comment and the user involved, with a type, an anonymous flag and a creation time. It travels
 * between Android components as a Parcelable and is shown in recycler lists through a derived
 * model id. Two notices count as equal when their ids match, whatever their other fields hold.
 */
package com.alvevo.international.model.bean.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.protocol.RecyclerModel;
import com.alibaba.fastjson.annotation.JSONField;

public class PostNoticeBean implements Parcelable, RecyclerModel {

	/**
	 * Stored as an int; isAnonymous treats only the value 1 as anonymous.
	 */
	private int anonymous;
	private PostCommentBean comment;
	private long createTime;
	private int id;
	private PostBean post;
	private PostCommentBean replyComment;
	private int type;
	private User user;
    /**
     * Cache for getRecyclerModelId; zero means not computed yet.
     */
    private long objectId;

	public PostNoticeBean() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one order without the
	 * other misreads every later field.
	 */
	protected PostNoticeBean(Parcel in) {
		anonymous = in.readInt();
		comment = in.readParcelable(PostCommentBean.class.getClassLoader());
		createTime = in.readLong();
		id = in.readInt();
		post = in.readParcelable(PostBean.class.getClassLoader());
		replyComment = in.readParcelable(PostCommentBean.class.getClassLoader());
		type = in.readInt();
		user = in.readParcelable(User.class.getClassLoader());
        objectId = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(anonymous);
		dest.writeParcelable(comment, flags);
		dest.writeLong(createTime);
		dest.writeInt(id);
		dest.writeParcelable(post, flags);
		dest.writeParcelable(replyComment, flags);
		dest.writeInt(type);
		dest.writeParcelable(user, flags);
        dest.writeLong(objectId);
	}

	public static final Creator<PostNoticeBean> CREATOR = new Creator<PostNoticeBean>() {
		@Override
		public PostNoticeBean createFromParcel(Parcel in) {
			return new PostNoticeBean(in);
		}

		@Override
		public PostNoticeBean[] newArray(int size) {
			return new PostNoticeBean[size];
		}
	};

	public int getAnonymous() {
		return anonymous;
	}

	/**
	 * Kept out of fastjson serialization so the int getter alone supplies the anonymous value.
	 */
	@JSONField(serialize = false)
	public boolean isAnonymous() {
		return anonymous == 1;
	}

	public PostNoticeBean setAnonymous(int anonymous) {
		this.anonymous = anonymous;
		return this;
	}

	public PostCommentBean getComment() {
		return comment;
	}

	public PostNoticeBean setComment(PostCommentBean comment) {
		this.comment = comment;
		return this;
	}

	public long getCreateTime() {
		return createTime;
	}

	public PostNoticeBean setCreateTime(long createTime) {
		this.createTime = createTime;
		return this;
	}

	public int getId() {
		return id;
	}

	public PostNoticeBean setId(int id) {
		this.id = id;
		return this;
	}

	public PostBean getPost() {
		return post;
	}

	public PostNoticeBean setPost(PostBean post) {
		this.post = post;
		return this;
	}

	public PostCommentBean getReplyComment() {
		return replyComment;
	}

	public PostNoticeBean setReplyComment(PostCommentBean replyComment) {
		this.replyComment = replyComment;
		return this;
	}

	public int getType() {
		return type;
	}

	public PostNoticeBean setType(int type) {
		this.type = type;
		return this;
	}

	public User getUser() {
		return user;
	}

	public PostNoticeBean setUser(User user) {
		this.user = user;
		return this;
	}

    /**
     * Equality and hashCode both rest on id alone, so a set or map keeps one notice per id even if
     * the content differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        PostNoticeBean bean = (PostNoticeBean) o;

        return (id == bean.id);
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public long getRecyclerModelId() {
        // Computed lazily and cached; if the sum comes out as zero it is recomputed on each call
        // with the same result.
        if (objectId == 0) {
            // The int id widens to long before the add, e.g. id 42 with createTime 1000 gives
            // 1042.
            objectId = getId() + getCreateTime();
        }
        return objectId;
    }
}
