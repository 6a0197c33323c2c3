/*
 * Wraps one content view and a header view placed just above it, and turns a downward pull at the
 * top of the content into a refresh. Pulls arrive either as touch events, when the child cannot
 * scroll up, or as unconsumed nested scroll from a scrolling child. Both paths feed moveSpinner,
 * which damps the distance, translates header and content together, and moves the state from
 * normal to pull to release. On release, onPullRelease picks refreshing or normal, and setState
 * notifies the header and scroll listener and starts an animator. The refresh listener fires once
 * the content reaches the header's refresh offset, and setRefreshComplete or stopRefresh later
 * animate back to the top.
 */
package com.alvevo.international.widget.refresh;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.alvevo.international.Styleables;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.AnimatorListenerStub;

public class SwipeRefreshLayout extends FrameLayout implements NestedScrollingParent, NestedScrollingChild {

    /**
     * The content child, the first child that is not the header view. ensureTarget finds it
     * lazily.
     */
    private View target;

    private int touchSlop;

    private RefreshHeader header;

    /**
     * Overwritten by the styled attribute in init and by setHeaderView. It is only read when a
     * header is first created.
     */
    private int headerType = RefreshHeader.HEADER_TYPE_ADORE;

    private final int[] parentScrollConsumed = new int[2];

    private final int[] parentOffsetInWindow = new int[2];

    /**
     * Running total of downward overscroll handed up by a nested scrolling child. Upward
     * pre-scroll pays it back, and what remains is released as a pull when the nested scroll
     * stops.
     */
    private float unconsumedDistance;

    /**
     * Fallback trigger and refresh offset of 60 dp, used only while no header is set.
     */
    private int refreshOffset;

    private boolean nestedScrollInProgress;

    private OnRefreshListener refreshListener;

    boolean isBeingDragged;

    float initialMotionY;

    float initialDownY;

    /**
     * Content translation when the gesture began, so a drag that starts while the content is still
     * offset continues from there instead of jumping to zero.
     */
    float startTranslation;

    private View headerView;

    private ValueAnimator resetAnimator;

    private ValueAnimator refreshAnimator;

    private NestedScrollingParentHelper nestedScrollingParentHelper;

    private NestedScrollingChildHelper nestedScrollingChildHelper;

    public static final int STATE_NORMAL = 0;

    public static final int STATE_PULL = 1;

    public static final int STATE_RELEASE = 2;

    public static final int STATE_REFRESHING = 3;

    /**
     * One of the STATE_ constants. setState writes it only after starting the matching animation.
     */
    private int state;

    /**
     * Set when a refresh starts. setRefreshComplete measures the minimum display time from it.
     */
    private long refreshStartTime;

    /**
     * -1 means no pointer is being tracked.
     */
    private int activePointerId = -1;

    public SwipeRefreshLayout(Context context) {
        super(context);
        init(null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    protected void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleables.ComponentStyleables.SwipeRefreshLayout);
            // Index 0 of the styleable array is read as the header type.
            headerType = typedArray.getInt(0, RefreshHeader.HEADER_TYPE_ADORE);
            typedArray.recycle();
        }
        // Both helpers must exist before setNestedScrollingEnabled, whose override delegates to
        // the child helper. headerType must also be read before createHeaderView builds the
        // header.
        nestedScrollingParentHelper = new NestedScrollingParentHelper(this);
        nestedScrollingChildHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
        refreshOffset = DensityUtils.dpToPx(getContext(), 60.0F);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        createHeaderView();
    }

    /**
     * Returns -1 when the pointer is not part of this event, and callers then drop the event.
     */
    private float getMotionEventY(MotionEvent ev, int activePointerId) {
        final int index = MotionEventCompat.findPointerIndex(ev, activePointerId);
        if (index < 0) {
            return -1;
        }
        return MotionEventCompat.getY(ev, index);
    }

    /**
     * Decides by currentOffset, the damped offset from the last moveSpinner call, not by the raw
     * distance passed in. Below the trigger the content returns to the top. Above it, with the
     * header also translated past it, a refresh starts. At exactly the trigger offset the state is
     * left as it is.
     */
    private void onPullRelease(float yDiff) {
        int triggerOffset = refreshOffset;
        if (header != null) {
            triggerOffset = header.getTriggerOffset();
        }
        if (currentOffset < triggerOffset) {
            setState(STATE_NORMAL);
        } else if (currentOffset > triggerOffset
                && (headerView == null || headerView.getTranslationY() > triggerOffset)) {
            setState(STATE_REFRESHING);
        }
    }

    /**
     * Header and scroll listener only hear real changes, but the animation runs on every call, so
     * repeating the normal state still moves the content to the top. state is written last because
     * animateOffsetToStartPosition reads the old value to choose between snapping and animating.
     */
    private void setState(int newStatus) {
        if (state != newStatus) {
            if (scrollListener != null) {
                scrollListener.onStateChanged(newStatus);
            }
            if (header != null) {
                header.onStateChanged(newStatus);
            }
        }
        switch (newStatus) {
            case STATE_NORMAL:
                animateOffsetToStartPosition();
                break;
            case STATE_REFRESHING:
                animateOffsetToRefreshPosition();
                refreshStartTime = System.currentTimeMillis();
                break;
        }
        state = newStatus;
    }

    float currentOffset;

    private float maxDragDistance;

    /**
     * Damps the raw pull with an exponent that falls as the pull grows, then applies the result to
     * header and content. With a 2000 px screen the cap is 8000 px. A 400 px pull then gives a
     * ratio of 0.05 and an exponent of 1 / 1.115, and 400 to that power is about 216 px. Returns
     * true only when the offset lands above zero, and does nothing while refreshing or for a
     * negative pull.
     */
    private boolean moveSpinner(float overscrollTop) {
        boolean handled = false;
        if (state != STATE_REFRESHING && !refreshing) {
            if (overscrollTop < 0) {
                handled = false;
            } else {
                // Computed once as four screen heights and cached for later pulls.
                if (maxDragDistance == 0) {
                    maxDragDistance = (int) (ViewUtils.getAppScreenHeight() * 4);
                }
                float maxPercent = overscrollTop / maxDragDistance;
                maxPercent = maxPercent > 1 ? 1 : maxPercent;
                float pow = (float) Math.pow(overscrollTop, 1 / (1.1 + 0.3 * maxPercent));
                // Below 1 px the power is larger than its input: 0.5 becomes about 0.54. The
                // minimum keeps the damped offset from exceeding the raw pull.
                pow = Math.min(overscrollTop, pow);
                currentOffset = startTranslation + pow;
                float top = currentOffset;
                if (top < 0) {
                    top = 0;
                    currentOffset = top;
                }
                int triggerOffset = refreshOffset;
                if (header != null) {
                    triggerOffset = header.getTriggerOffset();
                }
                if (scrollListener != null) {
                    scrollListener.onScroll(top, triggerOffset, true);
                }
                if (header != null) {
                    header.onScroll(top, triggerOffset, true);
                }
                if (target != null) {
                    target.setTranslationY(top);
                }
                if (headerView != null) {
                    headerView.setTranslationY(top);
                }
                // An offset of exactly zero changes no state. Offsets below the trigger mean pull,
                // and offsets at or past it mean release.
                if (top > 0 && top < triggerOffset) {
                    handled = true;
                    if (state != STATE_PULL && state != STATE_REFRESHING) {
                        setState(STATE_PULL);
                    }
                } else if (top >= triggerOffset) {
                    handled = true;
                    if (state != STATE_RELEASE && state != STATE_REFRESHING) {
                        setState(STATE_RELEASE);
                    }
                }
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * getHeader builds the header from headerType if none is set. Its view is added as a child,
     * which ensureTarget then skips.
     */
    private void createHeaderView() {
        header = getHeader();
        headerView = header.createView(this, getContext());
        addView(headerView);
    }

    /**
     * Runs from setState before the state field changes. Coming from the normal state, it snaps
     * header and content to zero at once; from any other state, it animates back from the header's
     * current translation.
     */
    private void animateOffsetToStartPosition() {
        currentOffset = 0;
        int triggerOffset = refreshOffset;
        if (header != null) {
            triggerOffset = header.getTriggerOffset();
        }
        // The lambdas below need an effectively final copy.
        int finalTriggerOffset = triggerOffset;
        if (state == STATE_NORMAL) {
            if (headerView != null) {
                headerView.setTranslationY(currentOffset);
            }
            if (target != null) {
                target.setTranslationY(currentOffset);
            }
            if (scrollListener != null) {
                // The scroll listener gets a trigger offset of zero when no header exists.
                scrollListener.onScroll(currentOffset, (header != null ? finalTriggerOffset : 0), false);
            }
            if (header != null) {
                header.onScroll(currentOffset, finalTriggerOffset, false);
            }
        } else {
            float start = 0;
            if (headerView != null) {
                start = headerView.getTranslationY();
            } else if (target != null) {
                start = target.getTranslationY();
            }
            resetAnimator = ValueAnimator.ofFloat(start, currentOffset);
            // No duration is set, so the animator default applies. The end listener also runs when
            // this animator is cancelled, so a cancelled reset still clears the refreshing flag.
            resetAnimator.setStartDelay(30L);
            resetAnimator.addUpdateListener((v) -> {
                float offset = (float) v.getAnimatedValue();
                if (headerView != null) {
                    headerView.setTranslationY(offset);
                }
                if (target != null) {
                    target.setTranslationY(offset);
                }
                if (scrollListener != null) {
                    scrollListener.onScroll(offset, header != null ? finalTriggerOffset : 0, false);
                }
                if (header != null) {
                    header.onScroll(offset, finalTriggerOffset, false);
                }
            });
            resetAnimator.addListener(new AnimatorListenerStub() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onRefreshFinished();
                    super.onAnimationEnd(animation);
                }
            });
            resetAnimator.start();
        }
    }

    /**
     * True from the start of the refresh animation until the reset animation ends or the view
     * detaches. While it is set, touches and nested scrolls do not move the content.
     */
    private boolean refreshing;

    /**
     * Moves header and content to the header's refresh offset, between 0 and 60 dp depending on
     * the header. The refresh listener is called only when that animation ends.
     */
    private void  animateOffsetToRefreshPosition() {
        refreshing = true;
        int triggerOffset = refreshOffset;
        if (header != null) {
            triggerOffset = header.getRefreshOffset();
        }
        float start = 0;
        if (headerView != null) {
            start = headerView.getTranslationY();
        } else if (target != null) {
            start = target.getTranslationY();
        }
        refreshAnimator = ValueAnimator.ofFloat(start, triggerOffset);
        refreshAnimator.setDuration(getRefreshDuration());
        refreshAnimator.addUpdateListener((v) -> {
            float offset = (float) v.getAnimatedValue();
            if (headerView != null) {
                headerView.setTranslationY(offset);
            }
            if (target != null) {
                target.setTranslationY(offset);
            }
            int currentTriggerOffset = refreshOffset;
            if (header != null) {
                // The update passes the trigger offset, not the refresh offset, so headers compute
                // progress on the same scale as during the drag.
                currentTriggerOffset = header.getTriggerOffset();
                header.onScroll(offset, currentTriggerOffset, false);
            }
            if (scrollListener != null) {
                scrollListener.onScroll(offset, currentTriggerOffset, false);
            }
        });
        refreshAnimator.addListener(new AnimatorListenerStub() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        refreshAnimator.start();
    }

    private void cancelAnimations() {
        if (refreshAnimator != null && refreshAnimator.isRunning()) {
            // Listeners are removed first so a cancelled refresh animation does not call
            // onRefresh. The reset animator keeps its listener, so cancelling it still runs
            // onRefreshFinished.
            refreshAnimator.removeAllListeners();
            refreshAnimator.cancel();
            refreshAnimator = null;
        }
        if (resetAnimator != null && resetAnimator.isRunning()) {
            resetAnimator.cancel();
            resetAnimator = null;
        }
    }

    /**
     * Clears the pull and the refreshing flag and lets the header return to its idle look. The
     * state field is not changed here.
     */
    private void onRefreshFinished() {
        currentOffset = 0;
        refreshing = false;
        if (header != null) {
            header.reset();
        }
    }

    /**
     * Starts a refresh from code, with the same animation and listener call as a released pull.
     */
    public void startRefresh() {
        setState(STATE_REFRESHING);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void stopRefresh() {
        setState(STATE_NORMAL);
    }

    public RefreshHeader getHeader() {
        if (header == null) {
            header = RefreshHeader.HeaderFactory.create(getContext(), headerType);
        }
        return header;
    }

    /**
     * The refreshing state can remain after this, and the next touch event sends it back to
     * normal.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onRefreshFinished();
        cancelAnimations();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean isIntercept = false;
        // Recovers a refreshing state whose flag was already cleared, as happens after detaching.
        if (!refreshing && state == STATE_REFRESHING) {
            setState(STATE_NORMAL);
        }
        ensureTarget();
        final int action = MotionEventCompat.getActionMasked(ev);
        // Pulls only begin when the content is at its top and no nested scroll owns the gesture.
        if (!isEnabled() || canChildScrollUp() || nestedScrollInProgress) {
            isBeingDragged = false;
            activePointerId = -1;
            return false;
        }
        if (refreshing) {
            isBeingDragged = false;
            activePointerId = -1;
            return false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                isBeingDragged = false;
                float y = getMotionEventY(ev, activePointerId);
                if (y == -1) {
                    return false;
                }
                // Any running animation is stopped so the drag picks up from the current
                // translation, read into startTranslation below. A content child must exist at
                // this point.
                cancelAnimations();
                if (state != STATE_REFRESHING) {
                    setState(STATE_NORMAL);
                }
                initialDownY = y;
                startTranslation = target.getTranslationY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId == -1) {
                    return false;
                }
                y = getMotionEventY(ev, activePointerId);
                if (y == -1) {
                    return false;
                }
                // startTranslation is added so a drag from an already offset position crosses the
                // slop sooner. initialMotionY is placed touchSlop past the down point, so with a
                // 16 px slop onTouchEvent counts a 100 px move as an 84 px pull.
                float yDiff = y - initialDownY + startTranslation;
                if (yDiff > touchSlop && !isBeingDragged) {
                    initialMotionY = initialDownY + touchSlop;
                    isBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                activePointerId = -1;
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent.
        isIntercept = isBeingDragged;
        return isIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (!refreshing && state == STATE_REFRESHING) {
            setState(STATE_NORMAL);
        }
        if (!isEnabled() || canChildScrollUp() || nestedScrollInProgress || refreshing) {
            return false;
        }
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                isBeingDragged = false;
                break;
            // The new finger becomes the tracked pointer.
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                if (pointerIndex < 0) {
                    return false;
                }
                activePointerId = MotionEventCompat.getPointerId(event, pointerIndex);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                final int pointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }
                currentY = MotionEventCompat.getY(event, pointerIndex);
                if (!isBeingDragged && currentY - initialDownY + startTranslation > touchSlop) {
                    initialMotionY = initialDownY + touchSlop;
                    isBeingDragged = true;
                }
                // Measured from initialMotionY and clamped at zero, so moving above the start
                // point never pulls upward.
                overscrollDistance = (currentY - initialMotionY);
                if (overscrollDistance < 0) {
                    overscrollDistance = 0;
                }
                if (isBeingDragged) {
                    if (moveSpinner(overscrollDistance)) {

                    }
                }
                break;
            case MotionEventCompat.ACTION_POINTER_UP: {
                final int upIndex = MotionEventCompat.getActionIndex(event);
                if (MotionEventCompat.getPointerId(event, upIndex) == activePointerId) {
                    // When the tracked finger lifts, tracking moves to the other of the first two
                    // pointers.
                    activePointerId = MotionEventCompat.getPointerId(event, upIndex == 0 ? 1 : 0);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                 {
                    final int index = MotionEventCompat.findPointerIndex(event, activePointerId);
                    if (index < 0) {
                        return false;
                    }
                    // Position of the lifting finger, used for one last moveSpinner call before
                    // the release decision.
                    final float y = MotionEventCompat.getY(event, index);
                    // The release offset is the same damped offset shown while dragging.
                    // onPullRelease also checks the header's actual translation.
                    final float overscrollTop = Math.max(0, y - initialMotionY);
                    if (isBeingDragged) {
                        moveSpinner(overscrollTop);
                    }
                    isBeingDragged = false;
                    onPullRelease(overscrollTop);
                    activePointerId = -1;
                }
                // Returns false even after the release has been handled.
                return false;
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                activePointerId = -1;
                // A cancelled gesture always sends the content back to the top.
                setState(STATE_NORMAL);
                return false;
        }
        // Keeps the remaining events of this gesture coming here.
        return true;
    }

    float currentY;

    float overscrollDistance;

    /**
     * The content fills the padded area. The header is laid out with its bottom at the top edge,
     * so it stays hidden until both views are translated down by the same offset. Only these two
     * views are positioned.
     */
    @Override
    protected void onLayout(boolean changedSize, int left, int top, int right, int bottom) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        if (getChildCount() == 0) {
            return;
        }
        if (target == null) {
            ensureTarget();
        }
        if (target == null) {
            return;
        }
        final View child = target;
        final int childLeft = getPaddingLeft();
        final int childTop = getPaddingTop();
        final int childWidth = width - getPaddingLeft() - getPaddingRight();
        final int childHeight = height - getPaddingTop() - getPaddingBottom();
        child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
        if (headerView != null) {
            headerView.layout(0, -headerView.getMeasuredHeight(), headerView.getMeasuredWidth(), 0);
        }
    }

    /**
     * Caches the first child that is not the header view, and stays null if there is none.
     */
    private void ensureTarget() {
        if (target == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!child.equals(headerView)) {
                    target = child;
                    break;
                }
            }
        }
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        nestedScrollingChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollingChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollingChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollingChildHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollingChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
                                        int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollingChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollingChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollingChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        // While the content is pulled down, a fling is reported as consumed so it does not scroll
        // anything.
        return currentOffset > 0 || nestedScrollingChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    public boolean canChildScrollUp() {
        boolean canScroll = false;
        // Below API 14, lists are checked by first visible position and by the first child's top
        // against the padding, and other views by their scroll position.
        if (Build.VERSION.SDK_INT < 14) {
            if (target instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) target;
                canScroll = absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                canScroll = ViewCompat.canScrollVertically(target, -1) || target.getScrollY() > 0;
            }
        } else {
            canScroll = ViewCompat.canScrollVertically(target, -1);
        }
        return canScroll;
    }

    @Override
    public int getNestedScrollAxes() {
        return nestedScrollingParentHelper.getNestedScrollAxes();
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        nestedScrollingParentHelper.onNestedScrollAccepted(child, target, axes);
        // A new nested scroll starts with no carried pull. nestedScrollInProgress makes the touch
        // handlers ignore the gesture until it stops.
        startNestedScroll(axes & SCROLL_AXIS_VERTICAL);
        startTranslation = 0;
        unconsumedDistance = 0;
        nestedScrollInProgress = true;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // While the content is pulled, any nested scroll is accepted, so the child can push it
        // back.
        return currentOffset > 0 || (isEnabled() && (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // During a refresh all movement is consumed, so the content cannot be scrolled.
        if (state == STATE_REFRESHING || refreshing) {
            consumed[0] = dx;
            consumed[1] = dy;
            return;
        }
        // Scrolling up while pulled reduces the pull first: with 30 px pulled, a dy of 20 leaves
        // 10 px and consumes all 20. When dy exceeds the pull, the pull drops to zero and consumed
        // is set to dy minus the old pull.
        if (dy > 0 && unconsumedDistance > 0) {
            if (dy > unconsumedDistance) {
                consumed[1] = dy - (int) unconsumedDistance;
                unconsumedDistance = 0;
            } else {
                unconsumedDistance -= dy;
                consumed[1] = dy;
            }
            moveSpinner(unconsumedDistance);
        }
        // Now let our nested parent consume the leftovers
        final int[] parentConsumed = parentScrollConsumed;
        // Whatever is left is offered to this view's own nested parent, reusing one array for
        // every call.
        if (dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], parentConsumed, null)) {
            consumed[0] += parentConsumed[0];
            consumed[1] += parentConsumed[1];
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, parentOffsetInWindow);
        // The change in this view's window position from the parent's scroll is added to the
        // unconsumed amount. A negative dy is a downward pull; steps of 300 px or more are
        // ignored, and no pull builds while the child can still scroll up.
        final int dy = dyUnconsumed + parentOffsetInWindow[1];
        if (dy < 0 && !canChildScrollUp() && dy > -300) {
            unconsumedDistance += Math.abs(dy);
            moveSpinner(unconsumedDistance);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return currentOffset > 0 || dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return currentOffset > 0 || dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public void onStopNestedScroll(View target) {
        nestedScrollingParentHelper.onStopNestedScroll(target);
        nestedScrollInProgress = false;
        if (unconsumedDistance > 0) {
            // A nested pull is released by the same rule as a lifted finger.
            onPullRelease(unconsumedDistance);
            unconsumedDistance = 0;
        }
        stopNestedScroll();
    }

    public long getRefreshDuration() {
        if (header == null) {
            return 100;
        }
        // Scales the animation with the distance to the refresh offset R: 100 ms plus 200 ms times
        // min(|offset − R| / 2.5R × 2, 1). With R of 150 px and an offset of 240 px, that is 90 /
        // 375 × 2 = 0.48, giving 196 ms. The result lies between 100 and 300 ms.
        return (long) (200 * Math.min(Math.abs((currentOffset - header.getRefreshOffset())) / (2.5f * header.getRefreshOffset()) * 2.0f, 1)) + 100;
    }

    public void setHeaderView(RefreshHeader header) {
        if (this.header != null) {
            // createView returns the old header's cached container, which is how its view is found
            // for removal.
            removeView(this.header.createView(this, getContext()));
        }
        // headerType follows the new header so getHeader stays consistent with it.
        this.headerType = header.getType();
        this.header = header;
        createHeaderView();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    private OnScrollListener scrollListener;

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Receives the same offset and state calls as the header.
     */
    public interface OnScrollListener {

        void onScroll(float dropDistanceY, int triggerOffset, boolean isDragging);

        void onStateChanged(int state);

    }

    public interface OnRefreshListener {

        void onRefresh();

    }

    /**
     * @param minDisplayTime 最短显示时间
     *                       单位毫秒
     */
    public void setRefreshComplete(long minDisplayTime) {
        // In the normal state this snaps the content back to the top without animating. Otherwise
        // the header stays until minDisplayTime has passed since the refresh started: with 1000 ms
        // and 300 ms elapsed, the reset is posted 700 ms later.
        if (state == STATE_NORMAL) {
            setState(STATE_NORMAL);
        } else {
            long interval = System.currentTimeMillis() - refreshStartTime;
            if (interval < minDisplayTime) {
                postDelayed(() -> setState(STATE_NORMAL), minDisplayTime - interval);
            } else {
                stopRefresh();
            }
        }
    }
}
