package com.alvevo.international.widget;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;

/**
 * Text bounds for Robolectric's legacy graphics, which measure none: as tall as the text size and
 * as wide as the measured text, so views that size rows by text work on every machine.
 */
@Implements(Paint.class)
public class ShadowTextBoundsPaint extends ShadowPaint {

    @RealObject
    private Paint paint;

    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds) {
        bounds.set(0, 0, (int) measureText(text, start, end), (int) paint.getTextSize());
    }
}
