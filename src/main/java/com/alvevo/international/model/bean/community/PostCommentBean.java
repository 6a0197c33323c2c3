/*
 * Holds one comment of a post's thread as it moves between the server (fastjson, where derived
 * getters are marked serialize=false so they are not written back), Android Parcels and clones.
 * Replies sit in the child list and are parcelled recursively through the same CREATOR.
 * getCommentType derives the nesting depth from parentId and topParentId. childCount is a cached
 * snapshot that changes only when refreshChildCount is called. Identity is the id alone.
 */
package com.alvevo.international.model.bean.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvevo.international.model.bean.User;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A comment on a post, or a reply inside a comment thread (topParentId = the thread's top comment).
 */
public class PostCommentBean implements Parcelable, IComment, Cloneable {

    private int id;
    private int postId;
    private int parentId;
    private int topParentId;
    private String content;
    private int anonymous;
    /**
     * Starts at -1 rather than 0, so a bean whose value was never set is neither anonymous (1) nor
     * explicitly 0; parentIsAnonymous is true only for 1.
     */
    private int parentAnonymous = -1;
    private long createTime;
    private User user;
    private User replyUser;
    /**
     * Nested replies of this same type; may be null, which refreshChildCount counts as zero.
     */
    private List<PostCommentBean> child;
    private boolean up;
    private int upCount;
    private boolean spread;
    private int childCount;

    public PostCommentBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field on one side only shifts every later read and corrupts the bean.
     */
    protected PostCommentBean(Parcel in) {
        id = in.readInt();
        postId = in.readInt();
        parentId = in.readInt();
        topParentId = in.readInt();
        content = in.readString();
        anonymous = in.readInt();
        parentAnonymous = in.readInt();
        createTime = in.readLong();
        user = in.readParcelable(User.class.getClassLoader());
        replyUser = in.readParcelable(User.class.getClassLoader());
        // Rebuilds the reply list recursively through this class's CREATOR; a null list written by
        // writeTypedList comes back as null, not as an empty list.
        child = in.createTypedArrayList(CREATOR);
        up = in.readByte() != 0;
        upCount = in.readInt();
        spread = in.readByte() != 0;
        childCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(postId);
        dest.writeInt(parentId);
        dest.writeInt(topParentId);
        dest.writeString(content);
        dest.writeInt(anonymous);
        dest.writeInt(parentAnonymous);
        dest.writeLong(createTime);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(replyUser, flags);
        dest.writeTypedList(child);
        // Booleans travel as a byte, 1 or 0, matching the != 0 test on read.
        dest.writeByte(up ? (byte) 1 : (byte) 0);
        dest.writeInt(upCount);
        dest.writeByte(spread ? (byte) 1 : (byte) 0);
        dest.writeInt(childCount);
    }

    public static final Creator<PostCommentBean> CREATOR = new Creator<PostCommentBean>() {
        @Override
        public PostCommentBean createFromParcel(Parcel in) {
            return new PostCommentBean(in);
        }

        @Override
        public PostCommentBean[] newArray(int size) {
            return new PostCommentBean[size];
        }
    };

    /**
     * 0 top level, 1 reply to the thread's top comment, 2 reply to a reply.
     */
    @JSONField(serialize = false)
    @Override
    public int getCommentType() {
        // Example: topParentId 0 gives 0; topParentId 5 with parentId 5 gives 1; topParentId 5
        // with parentId 8 gives 2. Any non-positive topParentId counts as top level.
        if (topParentId <= 0) {
            return 0;
        }
        return parentId == topParentId ? 1 : 2;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone makes a shallow copy: the clone shares the same child list and User
        // objects, so a reply changed through one is seen through the other, while scalar fields
        // such as childCount are copied independently.
        return super.clone();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getTopParentId() {
        return topParentId;
    }

    public void setTopParentId(int topParentId) {
        this.topParentId = topParentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    @JSONField(serialize = false)
    public boolean isAnonymous() {
        return anonymous == 1;
    }

    public int getParentAnonymous() {
        return parentAnonymous;
    }

    public void setParentAnonymous(int parentAnonymous) {
        this.parentAnonymous = parentAnonymous;
    }

    public boolean parentIsAnonymous() {
        return parentAnonymous == 1;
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

    public User getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(User replyUser) {
        this.replyUser = replyUser;
    }

    public List<PostCommentBean> getChild() {
        return child;
    }

    public void setChild(List<PostCommentBean> child) {
        this.child = child;
    }

    /**
     * The child count as of the last refreshChildCount, not the live list size: snapshots share
     * the child list.
     */
    @JSONField(serialize = false)
    public int getChildCount() {
        return childCount;
    }

    public void refreshChildCount() {
        // Example: a list of 3 replies sets 3 and a null list sets 0; later adds to the list leave
        // childCount as it was until this runs again.
        childCount = child == null ? 0 : child.size();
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

    @JSONField(serialize = false)
    public boolean isSpread() {
        return spread;
    }

    public void setSpread(boolean spread) {
        this.spread = spread;
    }

    @Override
    public boolean equals(Object o) {
        // Only id is compared, so an edited copy or clone still matches its original in list
        // lookups, and beans left at the default id 0 all equal each other.
        return this == o || (o instanceof PostCommentBean && id == ((PostCommentBean) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to stay consistent with equals.
        return id;
    }
}
