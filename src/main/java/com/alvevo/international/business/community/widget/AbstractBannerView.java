/*
 * Base for the banner views: it inflates the layout the subclass names into the view itself, and
 * keeps an outside click listener apart from the listener that is actually registered on the view.
 */
package com.alvevo.international.business.community.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

@Deprecated
public abstract class AbstractBannerView extends RelativeLayout {
    protected OnClickListener clickListener;

    public AbstractBannerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Called while this constructor runs, before subclass fields are initialised, so it should
        // return a constant; 0 inflates nothing.
        final int layoutId = getLayoutId();
        if (layoutId != 0) {
            inflate(context, layoutId, this);
        }
    }

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Only stores the listener. Subclasses check it from inside the item listener they register
     * through setOnItemClickListener.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        clickListener = l;
    }

    public void setOnItemClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
    }
}
