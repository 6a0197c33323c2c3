package com.duanqu.qupai.util;

import android.view.View;

/**
 * Keeps the last location on screen that was read from a view.
 */
public final class ViewLocator {

    private static final int[] LOCATION = new int[2];

    private ViewLocator() {
    }

    public static void setLocationOnScreen(View view) {
        view.getLocationOnScreen(LOCATION);
    }

    public static int getX() {
        return LOCATION[0];
    }

    public static int getY() {
        return LOCATION[1];
    }
}
