package com.allaren.image.drawable;

import android.graphics.Bitmap;

/**
 * An animated GIF drawable.
 */
public interface AnimatedGif {

    /** Called when the animation has played its loops. */
    interface OnPlayEndListener {
        void a(int loopCount);
    }

    /** True once the frames are released. */
    boolean j();

    /** The frame shown now. */
    Bitmap k();

    /** Plays while visible (and, for the first show, once loading finished), else stops. */
    void a(boolean visible, boolean loadFinished);

    /** Number of loops to play; 0 loops for ever. */
    void a(int loopCount);

    void a(OnPlayEndListener listener);
}
