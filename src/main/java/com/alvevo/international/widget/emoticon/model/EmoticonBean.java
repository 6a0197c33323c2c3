/*
 * Base for items in the emoticon panel: each subclass reports a type, EMOJI or LARGE_EMOTICON, and
 * a resource string.
 */
package com.alvevo.international.widget.emoticon.model;

import android.support.annotation.IntDef;
import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public abstract class EmoticonBean {

    public static final int EMOJI=0;
    //大表情
    public static final int LARGE_EMOTICON=1;

    /**
     * Source-only marker for ints that must be one of the two type constants.
     */
    @Retention(value = RetentionPolicy.SOURCE)
    @IntDef({EmoticonBean.EMOJI,EmoticonBean.LARGE_EMOTICON})
    public @interface TYPE {}

     public abstract String getResource();

     public abstract int getType();

}
