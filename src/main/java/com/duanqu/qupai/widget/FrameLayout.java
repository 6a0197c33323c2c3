/*
 * A FrameLayout subclass whose LayoutParams add a public int reference. Both constructors pass
 * straight through to the platform class.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A FrameLayout whose children's layout params carry a reference edge.
 */
public class FrameLayout extends android.widget.FrameLayout {

    public FrameLayout(Context context) {
        super(context);
    }

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class LayoutParams extends android.widget.FrameLayout.LayoutParams {

        /**
         * Stays 0 unless set.
         */
        public int reference;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
