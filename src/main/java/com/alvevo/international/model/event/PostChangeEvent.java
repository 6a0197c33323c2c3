/*
 * Bundles a PostBean with an int action code and an info string. All three are fixed in the
 * constructor and exposed only through getters.
 */
package com.alvevo.international.model.event;

import com.alvevo.international.model.bean.community.PostBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PostChangeEvent
{
    private PostBean post;

    public int getAction()
    {
        return action;
    }

    private int     action;
    private String  info;

    public String getInfo()
    {
        return info;
    }

    public PostBean getPost()
    {
        return post;
    }

    /**
     * With SOURCE retention this annotation only tags the action parameter in source code and is
     * discarded after compiling.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface POST_ACTION
    {
    }

    public PostChangeEvent(PostBean bean, @POST_ACTION int action,String info)
    {
        this.post = bean;
        this.info = info;
        this.action = action;
    }
}
