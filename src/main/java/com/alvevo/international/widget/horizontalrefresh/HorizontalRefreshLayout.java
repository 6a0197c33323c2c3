/*
 * Lets the user drag horizontally scrolling content past one edge to reveal a header and trigger a
 * refresh. addHeader places the header just outside the chosen edge. onInterceptTouchEvent takes
 * over a gesture once the content can scroll no further toward that edge. onTouchEvent then shifts
 * the content and header by half the finger distance, capped at the header width. Releasing at
 * full width sets refreshing, which blocks new drags until finishRefreshing slides both back.
 */
package com.alvevo.international.widget.horizontalrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps horizontally scrolling content (its first child). Pulling the content past its start
 * (side 0) or end (side 1) shows the header added for that side; releasing it once the header is
 * fully out calls RefreshCallback.onRefresh().
 */
public class HorizontalRefreshLayout extends FrameLayout {

    public static final int START = 0;
    public static final int END = 1;

    private HorizontalRefreshHeader header;
    private int headerSide = END;
    private int refreshMode;
    private RefreshCallback refreshCallback;
    /**
     * The distance a finger must travel before a move counts as a drag, taken from the system
     * configuration.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean refreshing;

    public HorizontalRefreshLayout(Context context) {
        this(context, null);
    }

    public HorizontalRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The pull mode; 0 moves the content with the finger. */
    public void setRefreshMode(int mode) {
        refreshMode = mode;
    }

    public void addHeader(HorizontalRefreshHeader header, int side) {
        this.header = header;
        this.headerSide = side;
        // The header is 48 dp wide and starts translated by its own width, fully outside the side
        // it belongs to.
        int width = (int) (48 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT,
                (side == END ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
        addView(header, params);
        header.setTranslationX(side == END ? width : -width);
    }

    public void setRefreshCallback(RefreshCallback callback) {
        refreshCallback = callback;
    }

    /** Puts the content and header back in place. */
    public void finishRefreshing() {
        refreshing = false;
        moveBy(0);
    }

    private View getContent() {
        // Child 0 is the content unless the header was added first. With no children, or only the
        // header, there is nothing to drag.
        return getChildCount() > 0 && getChildAt(0) != header ? getChildAt(0) : null;
    }

    private int headerWidth() {
        return header == null ? 0 : header.getLayoutParams().width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (header == null || content == null || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Counts only motion past the touch slop toward the header's side, more sideways
                // than vertical, and only when the content cannot scroll further that way.
                boolean towardsHeader = headerSide == END ? dx < -touchSlop : dx > touchSlop;
                if (towardsHeader && Math.abs(dx) > Math.abs(ev.getY() - downY)
                        && !content.canScrollHorizontally(headerSide == END ? 1 : -1)) {
                    dragging = true;
                    // Resets the start point so the pull is measured from where the drag took
                    // over, without a jump by the slop.
                    downX = ev.getX();
                    if (refreshCallback != null) {
                        refreshCallback.onPullStart();
                    }
                }
                break;
            default:
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        float dx = ev.getX() - downX;
        float pulled = headerSide == END ? Math.max(0, -dx) : Math.max(0, dx);
        // Halves the finger distance and caps it at the header width. With a 96 px header, a 150
        // px move pulls 75 px and shows "pull"; a move of 192 px or more pulls 96 px and shows
        // "release".
        pulled = Math.min(pulled / 2, headerWidth());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveBy(pulled);
                if (pulled >= headerWidth()) {
                    header.showRelease();
                } else {
                    header.resetState();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only a full pull that ends in ACTION_UP triggers a refresh, and the content then
                // stays shifted until finishRefreshing. A cancel or a short pull springs back.
                if (pulled >= headerWidth() && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    header.startRefreshing();
                    if (refreshCallback != null) {
                        refreshCallback.onRefresh();
                    }
                } else {
                    moveBy(0);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void moveBy(float pulled) {
        View content = getContent();
        float shift = headerSide == END ? -pulled : pulled;
        if (content != null) {
            content.setTranslationX(shift);
        }
        if (header != null) {
            // At a full pull the shift cancels the starting offset, so the header sits at
            // translation 0 and is fully shown.
            header.setTranslationX((headerSide == END ? headerWidth() : -headerWidth()) + shift);
        }
    }
}
