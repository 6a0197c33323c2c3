package com.alvevo.international.model.bean.community;

/**
 * One row of a post's comment list: a comment (type 0 top level, 1 reply to the thread root,
 * 2 reply to a reply) or the fold arrow under a long thread (type 3).
 */
public interface IComment {

    int getCommentType();
}
