package com.duanqu.qupai.widget.overlay;

import com.duanqu.qupai.widget.FrameLayout;

/**
 * An element of overlay
 */
public abstract class Overlay {

    /**
     * Called when the view is clicked
     */
    protected abstract void onClick();

    /**
     * Called after the view created
     */
    protected abstract void onCreateView(OverlayManager manager, FrameLayout view);

    /**
     * Called before the view destroyed
     */
    protected abstract void onDestroyView(OverlayManager manager, FrameLayout view);

    /**
     * Called after the view started
     */
    protected abstract void onStart(OverlayManager manager);

    /**
     * Called before the view stopped
     */
    protected abstract void onStop(OverlayManager manager);
}
