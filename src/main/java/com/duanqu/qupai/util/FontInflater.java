package com.duanqu.qupai.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates a layout; the SDK's own font would be applied here, and it ships none.
 */
public final class FontInflater {

    private FontInflater() {
    }

    public static View applyFontByInflate(Context context, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(context).inflate(layout, root, attachToRoot);
    }
}
