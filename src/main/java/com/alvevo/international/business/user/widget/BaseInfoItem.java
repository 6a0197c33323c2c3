/*
 * Base for profile info rows: it inflates the layout a subclass names into itself and keeps the
 * caller's click listener aside, so subclasses can fire it from inner views.
 */
package com.alvevo.international.business.user.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class BaseInfoItem extends LinearLayout {

    protected OnClickListener clickListener;

    public BaseInfoItem(@NonNull Context context) {
        this(context, null);
    }

    public BaseInfoItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * getLayoutId runs here, before any subclass constructor body, so it must not rely on subclass
     * fields; a value of 0 skips inflation.
     */
    public BaseInfoItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            inflate(context, layoutId, this);
        }
    }

    /**
     * Stores the listener without making the row clickable; setOnItemClickListener sets one on the
     * row view itself.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.clickListener = l;
    }

    public void setOnItemClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }

    @LayoutRes
    protected abstract int getLayoutId();
}
