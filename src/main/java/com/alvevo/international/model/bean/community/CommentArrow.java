package com.alvevo.international.model.bean.community;

/**
 * The fold/unfold row shown under a thread with many replies; it points at the thread's top
 * comment.
 */
public class CommentArrow implements IComment, Cloneable {

    private PostCommentBean commentBean;

    public CommentArrow(PostCommentBean commentBean) {
        this.commentBean = commentBean;
    }

    public PostCommentBean getCommentBean() {
        return commentBean;
    }

    @Override
    public int getCommentType() {
        return 3;
    }

    /**
     * The copy holds a copy of the top comment, so a snapshot keeps the child count it had.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        CommentArrow arrow = (CommentArrow) super.clone();
        if (commentBean != null) {
            arrow.commentBean = (PostCommentBean) commentBean.clone();
        }
        return arrow;
    }
}
