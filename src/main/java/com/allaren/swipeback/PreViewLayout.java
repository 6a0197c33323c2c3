package com.allaren.swipeback;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stands behind a swiped screen and paints the previous screen's view (which keeps its own
 * parent) over a background colour.
 */
class PreViewLayout extends FrameLayout {

    private View content;

    PreViewLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    void setColor(int color) {
        setBackgroundColor(color);
    }

    View getContent() {
        return content;
    }

    void setContent(View content) {
        this.content = content;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (content != null) {
            content.draw(canvas);
        }
    }
}
