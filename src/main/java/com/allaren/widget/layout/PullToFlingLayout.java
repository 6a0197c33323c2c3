/*
 * Lets the user drag the whole content of a FrameLayout along one axis by scrolling this layout
 * itself. On release, the content springs back to zero, slides a full height or width off-screen
 * once past a trigger distance, or flings with decaying speed. onInterceptTouchEvent decides
 * whether a move belongs to the content view or starts a drag, onTouchEvent continues the drag,
 * and scrollByDrag and moveTo apply the offset and notify the scroll listener. onTouchRelease uses
 * the release velocity to choose settleOrFling or startFling. ScrollAnimator and FlingAnimator
 * then drive the scroll and move scrollState through dragging, settling, fling and idle via
 * setScrollState.
 */
package com.allaren.widget.layout;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 拖拽布局
 *
 * <pre>
 * <b>简介：</b>
 *   支持水平或垂直方向拖拽，松手后回弹、滑出或惯性滑动。
 *          <code>PullToFlingLayout</code>
 * </pre>
 */
public class PullToFlingLayout extends FrameLayout {


    /**
     * 触发惯性滑动的最小速度
     */
    private int minimumFlingVelocity;
    /**
     * 惯性滑动的最小速度
     */
    private int minimumScrollVelocity;
    /**
     * 触发距离
     */
    private int triggerDistance;

    /**
     * 响应手指的最小距离
     */
    private int touchSlop;

    /**
     * 最大的惯性滑动速度
     */
    private int maxFlingVelocity;
    /**
     * 是否允许多点触摸
     */
    private boolean allowMultiTouch = false;

    /**
     * 当前状态
     */
    @ScrollState
    private int scrollState;

    /**
     * 手指按下的X坐标
     */
    private float initialX;
    /**
     * 手指按下的Y坐标
     */
    private float initialY;
    /**
     * 手指滑动的最后X坐标
     */
    private float lastX;
    /**
     * 最后的Y坐标
     */
    private float lastY;
    /**
     * 接触的 id
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * 滑动的方向
     */
    @OrientationMode
    private int orientation = OrientationMode.VERTICAL;
    /**
     * 是否正在拖拽
     */
    private boolean isDragging;
    /**
     * 子View是否可以滚动
     */
    private boolean childCanScroll;

    /**
     * 内容view
     */
    private View contentView;

    /**
     * 速度计算
     */
    private VelocityTracker velocityTracker;


    /**
     * Called from moveTo with the target scroll position, but only when that position differs from
     * the current one.
     */
    private ScrollListener scrollListener;

    /**
     * Receives the old and new state each time setScrollState actually changes it.
     */
    private ScrollStateListener stateListener;

    /**
     * The settle animation; animateScrollWithInterpolator cancels any running animation before
     * replacing it.
     */
    private ScrollAnimator scrollAnimator;

    /**
     * The fling animation, created fresh by each startFling call.
     */
    private FlingAnimator flingAnimator;

    public interface ScrollListener {

        /**
         * Values are the scroll offsets about to be passed to scrollTo. A positive scrollY means
         * the content has moved up.
         */
        void onScroll(int scrollX, int scrollY);
    }

    public interface ScrollStateListener {

        /**
         * The only values the ScrollState annotation allows for scrollState.
         */
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_DRAGING = 1;
        int SCROLL_STATE_SETTLING = 2;
        int SCROLL_STATE_FLING = 3;

        void onScrollStateChanged(@ScrollState int from, @ScrollState int to);
    }


    public PullToFlingLayout(Context context) {
        this(context, null);
    }

    public PullToFlingLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PullToFlingLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The index constants in ResourceIds select entries of this styleable array; the dp
        // defaults apply when an attribute is absent, and orientation defaults to 1, which is
        // VERTICAL.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.PullToFlingLayoutStyleable.PullToFlingLayout, defStyleAttr, 0);
        //触发惯性
        minimumFlingVelocity = typedArray.getDimensionPixelOffset(ResourceIds.PullToFlingLayoutStyleable.PullToFlingLayout_ptf_minimum_velocit, dpToPx(context, 1500));
        //惯性最小滑动速度
        minimumScrollVelocity = typedArray.getDimensionPixelOffset(ResourceIds.PullToFlingLayoutStyleable.PullToFlingLayout_ptf_exercise_minimum_velocit, dpToPx(context, 1600));
        //触发距离
        triggerDistance = typedArray.getDimensionPixelOffset(ResourceIds.PullToFlingLayoutStyleable.PullToFlingLayout_ptf_trigger_distance, 0);
        //横向竖向滑动
        orientation = typedArray.getInt(ResourceIds.PullToFlingLayoutStyleable.PullToFlingLayout_ptf_orientation, 1);

        // The TypedArray is recycled only after all four values have been copied into fields.
        typedArray.recycle();

        //系统相关参数配置
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // The paging touch slop, not the default one, is the threshold for starting a drag.
        this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        // Caps the velocity computed in onTouchRelease.
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * 滑动监听的设置
     *
     * @param scrollListener scrollListener
     * @return PullToFlingLayout
     */
    public PullToFlingLayout setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        return this;
    }

    public void animateScrollTo(int finalX, int finalY, int vx, int vy) {
        // A null interpolator leaves the animator's default interpolator in place.
        animateScrollWithInterpolator(finalX, finalY, vx, vy, null);
    }

    /**
     * 滑动效果的动画
     *
     * @param finalX        int
     * @param finalY        int
     * @param vx            int
     * @param vy            int
     * @param jumpInterpolator        差值器动画
     */
    public void animateScrollWithInterpolator(int finalX, int finalY, int vx, int vy, TimeInterpolator jumpInterpolator) {

        //取消所有的动画
        cancelAnimations();
        //X轴滑动的距离
        int scrollX = getScrollX();
        //Y轴滑动的距离
        int scrollY = getScrollY();
        //要滑动的距离
        int dx = finalX - scrollX;
        int dy = finalY - scrollY;
        // Already at the target, so the state goes straight to idle and no animator is created.
        if (dx == 0 && dy == 0) {
            setScrollState(ScrollStateListener.SCROLL_STATE_IDLE);
        } else {
            //设置滑动状态
            setScrollState(ScrollStateListener.SCROLL_STATE_SETTLING);

            //滑动方向为竖直
            float duration;
            // Base duration is half the size along the axis, scaled by distanceInfluence. Example:
            // height 1000 and dy 250 give distance 0.25, influence about -0.117, and a duration of
            // about 441.
            if (orientation == OrientationMode.VERTICAL) {
                int height = getHeight();
                int halfHeight = height / 2;
                float distance = Math.min(1, 1.f * Math.abs(dy) / height);
                float distanceInfluence = (float) distanceInfluence(distance);
                duration = halfHeight + halfHeight * distanceInfluence;
            } else {
                //水平方向
                int width = getWidth();
                int halfWidth = width / 2;
                float distance = Math.min(1, 1.f * Math.abs(dx) / width);
                float distanceInfluence = (float) distanceInfluence(distance);
                duration = halfWidth + halfWidth * distanceInfluence;
            }
            //速度X轴
            vx = Math.abs(vx);
            //Y 轴
            vy = Math.abs(vy);
            //滑动方向上的速度
            int velocity = orientation == OrientationMode.VERTICAL ? vy : vx;
            // With a release velocity, the duration becomes 4 × round(1000 × base / velocity).
            // Example: base 441.3 at 2000 px/s gives 4 × 221 = 884, which the cap then cuts to
            // 350; at 10000 px/s it gives 176.
            if (velocity > 0) {
                duration = 4 * Math.round(1000 * Math.abs(duration / velocity));
            } else {
                // Without velocity, as in settleOrFling's slide-off path, the duration is fixed:
                // 350 ms for an overshoot interpolator, otherwise 200 ms.
                duration = (jumpInterpolator instanceof OvershootInterpolator) ? 350 : 200;
            }
            int max = 350;
            // No settle animation ever runs longer than 350 ms.
            duration = Math.min(duration, max);
            // ScrollAnimator captures the current scroll position as its start when it is
            // constructed, so it must be created right before start.
            scrollAnimator = new ScrollAnimator(finalX, finalY, (long) duration);
            if (jumpInterpolator != null) {
                scrollAnimator.setInterpolator(jumpInterpolator);
            }
            scrollAnimator.start();

        }
    }

    /**
     * 根据滑动距离的比例计算动画时长的影响系数
     * @param t float
     * @return float
     */
    private float distanceInfluence(float t) {
        // Since t is limited to 0..1, the factor stays within about ±0.236 and the result within
        // about ±0.233; t of 0.5 gives 0, so the base duration ranges from about 0.77 to 1.23
        // times half the size.
        float factor = (float) ((t - 0.5f) * 0.4712389167638204);
        return (float) Math.sin(factor);

    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // A child added explicitly at index 0 always becomes the content view, replacing any
        // earlier one.
        if (index == 0) {
            contentView = child;
            return;
        }
        // Otherwise, for example an append with index -1, a child becomes the content view only if
        // none is set yet.
        if (contentView == null) {
            contentView = child;
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // The direction is ignored: the layout reports it can scroll either way on its chosen axis
        // and never on the other axis.
        return orientation == OrientationMode.HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return orientation == OrientationMode.VERTICAL;
    }

    /**
     * 滑动状态
     *
     * @return int
     */
    @ScrollState
    public int getScrollState() {
        return scrollState;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops both animators so they no longer scroll the view after it is detached.
        cancelAnimations();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A missing or zero trigger distance is derived from the size: a quarter of the height
        // (1600 → 400) or a third of the width (1080 → 360). Once positive, it is kept through
        // later size changes.
        if (triggerDistance <= 0) {
            triggerDistance = orientation == OrientationMode.VERTICAL ? (getHeight() / 4) : (getWidth() / 3);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = e.getAction() & MotionEvent.ACTION_MASK;
        // Disabled, cancel, up, or a second finger while multi-touch is off all reset the gesture
        // and release the velocity tracker, leaving events to the children.
        boolean shouldNotHandle = (!isEnabled() || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP || (!allowMultiTouch && action == MotionEvent.ACTION_POINTER_DOWN));
        if (shouldNotHandle) {
            isDragging = false;
            childCanScroll = false;
            activePointerId = MotionEvent.INVALID_POINTER_ID;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            return false;
        }
        // After the down event the decision sticks: once dragging, every event is intercepted;
        // once a child has claimed the gesture, nothing is intercepted until it ends.
        if ((action != MotionEvent.ACTION_DOWN)) {
            if (isDragging) {
                return true;
            } else if (childCanScroll) {
                return false;
            }
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialX = lastX = e.getX();
                initialY = lastY = e.getY();
                activePointerId = MotionEventCompat.getPointerId(e, 0);
                childCanScroll = false;
                // A finger landing during a running settle animation catches the content: the
                // animation is cancelled, and the drag is taken over at once without waiting for
                // slop.
                if (scrollState == ScrollStateListener.SCROLL_STATE_SETTLING && isAnimating()) {
                    cancelAnimations();
                    isDragging = true;
                    requestParentDisallowIntercept(true);
                    setScrollState(ScrollStateListener.SCROLL_STATE_DRAGING);
                } else {
                    isDragging = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
                    break;
                }
                // If the tracked pointer is missing, the index is -1, and getPointerX/getPointerY
                // return 0 if the lookup throws.
                final int activePointerIndex = MotionEventCompat.findPointerIndex(e, activePointerId);
                final float x = getPointerX(e, activePointerIndex);
                // Horizontal change is measured from the last position, while vertical change is
                // measured from the down point.
                final float dx = x - lastX;
                final float xDiff = Math.abs(dx);
                final float y = getPointerY(e, activePointerIndex);
                final float yDiff = y - initialY;
                final float yDiffAbs = Math.abs(yDiff);

                // The sign is flipped because a finger moving down (yDiff > 0) asks the content to
                // scroll toward its top, which is a negative direction. If the content can still
                // scroll that way, it keeps the gesture.
                if ((orientation == OrientationMode.VERTICAL && yDiff != 0 && canTargetScrollVertically((int) -yDiff)) || (orientation == OrientationMode.HORIZONTAL && dx != 0 && canTargetScrollHorizontally((int) -dx))) {
                    lastX = x;
                    lastY = y;
                    childCanScroll = true;
                    return false;
                }

                // A drag starts only when movement along the axis passes slop and is more than
                // twice the cross movement. Example, vertical with slop 16: yDiff 40 and xDiff 15
                // starts a drag (20 > 15); with xDiff 25 it does not, so the next branch hands the
                // gesture to the child.
                if ((orientation == OrientationMode.VERTICAL && yDiffAbs > touchSlop && yDiffAbs * 0.5f > xDiff) || (orientation == OrientationMode.HORIZONTAL && xDiff > touchSlop && xDiff * 0.5f > yDiffAbs)) {
                    isDragging = true;
                    requestParentDisallowIntercept(true);
                    setScrollState(ScrollStateListener.SCROLL_STATE_DRAGING);
                    // The start point is shifted by the slop toward the motion, so the first
                    // scroll leaves out the slop distance. Example: initialY 100, y 140, slop 16
                    // gives lastY 116, so the scroll moves by 24, not 40.
                    lastX = dx > 0 ? initialX + touchSlop : initialX - touchSlop;
                    lastY = yDiff > 0 ? initialY + touchSlop : initialY - touchSlop;

                } else if (yDiffAbs > touchSlop || xDiff > touchSlop) {
                    // Movement past slop that is not clearly along the axis gives the gesture to
                    // the child for the rest of the gesture.
                    childCanScroll = true;
                }

                if (isDragging) {
                    // The move that starts the drag also scrolls at once, so this first step is
                    // not lost.
                    scrollByDrag(x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(e);
                break;
        }

        // Every intercepted event feeds the tracker, so the release velocity includes the moves
        // made before interception began.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);

        // Returning true from here on sends the rest of the gesture to onTouchEvent.
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A down that touches a screen edge is refused.
        if (e.getAction() == MotionEvent.ACTION_DOWN && e.getEdgeFlags() != 0) {
            return false;
        }

        // Returning false on a down, as during a fling, means this view receives no further events
        // of that gesture.
        if (contentView == null || isFlinging()) {
            return false;
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(e);

        final int action = e.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A down reaching here was not taken by any child, so animations stop and the
                // origin is reset.
                cancelAnimations();
                initialX = lastX = e.getX();
                initialY = lastY = e.getY();
                activePointerId = MotionEventCompat.getPointerId(e, 0);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The newly pressed finger becomes the tracked one, and lastX/lastY move to its
                // position so the scroll does not jump.
                final int index = MotionEventCompat.getActionIndex(e);
                lastY = getPointerY(e, index);
                lastX = getPointerX(e, index);
                activePointerId = MotionEventCompat.getPointerId(e, index);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    final int activeIndex = MotionEventCompat.findPointerIndex(e, activePointerId);
                    float dx = Math.abs(getPointerX(e, activeIndex) - lastX);
                    float dy = Math.abs(getPointerY(e, activeIndex) - lastY);

                    // This test only needs the main-axis change to exceed the cross change, not
                    // twice it, and both changes are measured from the last position.
                    if ((orientation == OrientationMode.VERTICAL && dy > touchSlop && dy > dx) || (orientation == OrientationMode.HORIZONTAL && dx > touchSlop && dx > dy)) {
                        isDragging = true;
                        requestParentDisallowIntercept(true);
                        // Re-measures from the down point and applies the same slop offset used in
                        // onInterceptTouchEvent.
                        dx = getPointerX(e, activeIndex) - initialX;
                        dy = getPointerY(e, activeIndex) - initialY;
                        lastX = (dx > 0 ? initialX + touchSlop : initialX - touchSlop);
                        lastY = (dy > 0 ? initialY + touchSlop : initialY - touchSlop);
                        setScrollState(ScrollStateListener.SCROLL_STATE_DRAGING);
                        ViewParent p = getParent();
                        if (p != null) {
                            p.requestDisallowInterceptTouchEvent(true);
                        }
                    }
                }

                if (isDragging) {
                    // The pointer index is looked up again because activePointerId may have
                    // changed on this event.
                    final int pointerIndex = MotionEventCompat.findPointerIndex(e, activePointerId);
                    scrollByDrag(getPointerX(e, pointerIndex), getPointerY(e, pointerIndex));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                onTouchRelease();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(e);
                // Reads back the position of the pointer that handlePointerUp just made active.
                lastY = getPointerY(e, MotionEventCompat.findPointerIndex(e, activePointerId));
                lastX = getPointerX(e, MotionEventCompat.findPointerIndex(e, activePointerId));
                break;
        }

        // Always consumes the event so the remaining events of the gesture keep arriving.
        return true;
    }

    /**
     * 取消所有的动画
     */
    private void cancelAnimations() {
        // ValueAnimator calls onAnimationEnd after a cancel, so cancelling the fling runs
        // FlingAnimator.onAnimationEnd, which can call settleOrFling, and cancelling the settle
        // animation sets the state to idle.
        if (isFlinging()) {
            flingAnimator.cancel();
        }
        if (isScrollAnimating()) {
            scrollAnimator.cancel();
        }
    }

    /**
     * 手指抬起时根据速度决定回弹、滑出或惯性滑动，并重置拖拽状态
     */
    private void onTouchRelease() {
        //取消全部的动画
        cancelAnimations();

        // Velocity is computed in pixels per second and capped at maxFlingVelocity.
        VelocityTracker tracker = velocityTracker;
        //计算当前速度
        tracker.computeCurrentVelocity(1000, maxFlingVelocity);

        // The input is supposed to be reversed
        //Y轴速度
        int vy = 0;
        if (orientation == OrientationMode.VERTICAL) {
            // The sign is flipped so velocity has the same sign as the scroll change: a finger
            // moving up gives positive vy, matching a rising scrollY.
            vy = -(int) VelocityTrackerCompat.getYVelocity(tracker, activePointerId);
        }
        //X轴速度
        int vx = 0;
        if (orientation == OrientationMode.HORIZONTAL) {
            vx = -(int) VelocityTrackerCompat.getXVelocity(tracker, activePointerId);
        }
        // A speed on the axis below minimumFlingVelocity settles or slides off; anything at or
        // above it flings.
        if ((orientation == OrientationMode.VERTICAL && Math.abs(vy) < minimumFlingVelocity) || (orientation == OrientationMode.HORIZONTAL && Math.abs(vx) < minimumFlingVelocity)) {
            settleOrFling(vx, vy);
        } else {
            startFling(vx, vy);
        }

        // Clears the gesture flags and releases the tracker; the next gesture obtains a new one.
        isDragging = false;
        childCanScroll = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 处理手指抬起，活动手指抬起时切换到另一根手指
     *
     * @param e MotionEvent
     */
    private void handlePointerUp(MotionEvent e) {
        final int pointerIndex = MotionEventCompat.getActionIndex(e);
        final int pointerId = MotionEventCompat.getPointerId(e, pointerIndex);
        if (pointerId == activePointerId) {
            // When the tracked finger lifts, the other of the first two pointers takes over: index
            // 1 if index 0 lifted, otherwise index 0.
            int index = pointerIndex == 0 ? 1 : 0;
            lastX = getPointerX(e, index);
            lastY = getPointerY(e, index);
            activePointerId = MotionEventCompat.getPointerId(e, index);
            if (velocityTracker != null) {
                // The tracker is cleared so the handover does not show up as a velocity spike.
                velocityTracker.clear();
            }
        }
    }

    private void scrollByDrag(float x, float y) {
        //方向
        if (orientation == OrientationMode.VERTICAL) {
            //移动的距离
            final float dy = lastY - y;
            // The truncated fraction is folded back into lastY. Example: scrollY 0, lastY 100.0, y
            // 102.6 gives dy -2.6 and offset -2.6; the scroll goes to -2, and lastY becomes 102.0,
            // so the lost 0.6 is counted in the next step.
            lastY = y;
            //目标滚动位置
            float offsetLastY = dy + getScrollY();
            //保留被截掉的小数部分
            lastY += offsetLastY - (int) offsetLastY;
            //滑动到目标位置
            moveTo(getScrollX(),(int)offsetLastY);
        } else {
            // Same fractional carry as the vertical branch, applied on the x axis.
            final float dx = lastX - x;
            lastX = x;
            final float offsetLastX = dx + getScrollX();
            lastX += offsetLastX - (int) offsetLastX;
            //滑动到目标位置
            moveTo((int) offsetLastX, getScrollY());
        }
    }

    private void moveTo(int x, int y) {
        // The listener hears the target before scrollTo runs, and only when the position changes;
        // scrollTo itself always runs.
        if (getScrollX() != x || getScrollY() != y) {
            if (scrollListener != null) {
                scrollListener.onScroll(x, y);
            }
        }
        super.scrollTo(x, y);
    }

    /**
     * 开始惯性滑动，速度不足时提升到最小惯性速度
     *
     * @param vx int
     * @param vy int
     */
    private void startFling(int vx, int vy) {
        setScrollState(ScrollStateListener.SCROLL_STATE_FLING);
        // Only positive velocities below the minimum are raised. Example: with a minimum fling of
        // 1500 dp and a minimum scroll of 1600 dp, a 1550 dp/s release is raised to 1600.
        if (vx > 0 && vx < minimumScrollVelocity) {
            vx = minimumScrollVelocity;
        }
        if (vy > 0 && vy < minimumScrollVelocity) {
            vy = minimumScrollVelocity;
        }
        // Dividing by 60 turns pixels per second into the step added on each animator update.
        // Example: 3000 px/s becomes 50 px per update.
        flingAnimator = new FlingAnimator(vx / 60f, vy / 60f);
        flingAnimator.start();
    }

    /**
     * 获取指定触点的X坐标
     *
     * @param event MotionEvent
     * @param index 触点索引
     * @return float
     */
    private static float getPointerX(MotionEvent event, int index) {
        // A lookup that throws, for example with index -1, yields coordinate 0.
        try {
            return MotionEventCompat.getX(event, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取指定触点的Y坐标
     *
     * @param event MotionEvent
     * @param index int
     * @return float
     */
    private static float getPointerY(MotionEvent event, int index) {
        try {
            return MotionEventCompat.getY(event, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 超过触发距离时滑出，否则回弹到原位
     *
     * @param vx int
     * @param vy int
     */
    private void settleOrFling(int vx, int vy) {
        boolean flag = true;
        if (orientation == OrientationMode.VERTICAL) {
            //竖直方向
            //Y轴滑动的距离
            int scrollY = this.getScrollY();
            // Past the trigger, the content slides one full height off in the direction of the
            // scroll. Example: scrollY -500, trigger 400, height 1600 gives finalY -1600; the
            // integer division scrollY / |scrollY| is exactly ±1.
            if (Math.abs(scrollY) > triggerDistance) {
                int finalY = (int) (getHeight() * (scrollY / Math.abs(scrollY)));
                animateScrollTo(0, finalY, 0, 0);
                flag = false;
            }
        } else if (orientation == OrientationMode.HORIZONTAL) {
            int scrollX = this.getScrollX();
            if (Math.abs(scrollX) > triggerDistance) {
                int finalX = (int) (getWidth() * (scrollX / Math.abs(scrollX)));
                animateScrollTo(finalX, 0, 0, 0);
                flag = false;
            }
        }
        // Below the trigger, the content springs back to 0, and the release velocity shortens the
        // animation.
        if (flag) {
            animateScrollTo(0, 0, vx, vy);
        }
    }

    private boolean canTargetScrollVertically(int direction) {
        // A negative direction asks whether the content can still scroll toward its top.
        return ViewCompat.canScrollVertically(contentView, direction);
    }

    private boolean canTargetScrollHorizontally(int direction) {
        return ViewCompat.canScrollHorizontally(contentView, direction);
    }

    private void setScrollState(@ScrollState int state) {
        // Setting the same state again does not call the listener.
        if (scrollState == state) {
            return;
        }
        if (stateListener != null) {
            stateListener.onScrollStateChanged(scrollState, state);
        }
        scrollState = state;
    }

    /**
     * dp 转化成 px
     *
     * @param context Context
     * @param dp      需要转化的DP
     * @return int
     */
    private static int dpToPx(Context context, float dp) {
        // The converted value is truncated to an int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 设置parent不拦截事件
     *
     * @param disallowIntercept boolean
     */
    private void requestParentDisallowIntercept(boolean disallowIntercept) {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    /**
     * 是否有动画正在运行
     *
     * @return 惯性滑动或滑动动画正在运行时返回 true
     */
    private boolean isAnimating() {
        return isFlinging() || isScrollAnimating();
    }

    /**
     * 滑动动画是否正在运行
     *
     * @return boolean
     */
    private boolean isScrollAnimating() {
        return (scrollAnimator != null && scrollAnimator.isRunning());
    }

    /**
     * 惯性滑动是否正在运行
     *
     * @return boolean
     */
    private boolean isFlinging() {
        return (flingAnimator != null && flingAnimator.isRunning());
    }

    //滑动状态
    @IntDef({ScrollStateListener.SCROLL_STATE_IDLE, ScrollStateListener.SCROLL_STATE_DRAGING, ScrollStateListener.SCROLL_STATE_SETTLING, ScrollStateListener.SCROLL_STATE_FLING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScrollState {
    }

    /**
     * The orientation values used by the orientation attribute and the orientation field.
     */
    @IntDef({OrientationMode.VERTICAL, OrientationMode.HORIZONTAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrientationMode {

        int HORIZONTAL = 0;
        int VERTICAL = 1;
    }

    private class ScrollAnimator extends ValueAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        private final float startX;

        private final float startY;

        private final float targetX;

        private final float targetY;

        public ScrollAnimator(float targetX, float targetY, long mDuration) {
            // The value runs from 1 to 0, so target + (start - target) × progress starts at the
            // start and ends at the target. Example: start 0, target -1600, progress 0.25 gives
            // -1200.
            setFloatValues(1.f, 0.f);
            setDuration(mDuration);
            addUpdateListener(this);
            addListener(this);
            this.targetX = targetX;
            this.targetY = targetY;
            startX = getScrollX();
            startY = getScrollY();
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Because this also runs on cancel, a cancelled settle animation leaves the state idle
            // until the caller sets a new one.
            setScrollState(ScrollStateListener.SCROLL_STATE_IDLE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float progress = (float) animation.getAnimatedValue();
            moveTo((int) (targetX + (startX - targetX) * progress), (int) (targetY + (startY - targetY) * progress));
        }
    }

    private class FlingAnimator extends ValueAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

        private float[] velocity;

        public FlingAnimator(float vx, float vy) {
            setFloatValues(0.f, 1.f);
            // The value is never read; the animator serves as a frame clock, and onAnimationUpdate
            // normally stops it well before 10 s.
            setDuration(10000);
            addUpdateListener(this);
            addListener(this);
            velocity = new float[]{vx, vy};
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // If the fling stopped within one width or height of zero, settleOrFling either
            // springs back or slides fully off; otherwise the content is already off-screen and
            // the state becomes idle.
            if ((orientation == OrientationMode.HORIZONTAL && Math.abs(getScrollX()) < getWidth()) || (orientation == OrientationMode.VERTICAL && Math.abs(getScrollY()) < getHeight())) {
                settleOrFling(0, 0);
            } else {
                setScrollState(ScrollStateListener.SCROLL_STATE_IDLE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each update moves by the current velocity and then keeps 98% of it. A 50 px step
            // falls below 1 px after about 194 updates, and leaving the bounds stops the fling
            // sooner; the cancel then runs onAnimationEnd.
            boolean cond = scrollWithinBounds(velocity[0], velocity[1]);
            final float decayFactor = 0.98f;
            velocity[0] *= decayFactor;
            velocity[1] *= decayFactor;
            if (!cond || distanceBetween(0, 0, velocity[0], velocity[1]) < 1) {
                animation.cancel();
            }
        }

        private boolean scrollWithinBounds(float dx, float dy) {
            // The move happens before the bounds check, so the last step can pass ±size by up to
            // one step before the fling stops.
            moveTo(getScrollX() + (int) dx, getScrollY() + (int) dy);
            int scrolledDy = getScrollY();
            int scrolledDx = getScrollX();
            return orientation == OrientationMode.VERTICAL ? (scrolledDy >= -getHeight() && scrolledDy <= getHeight()) : (scrolledDx >= -getWidth() && scrolledDx <= getWidth());
        }

        /**
         * Called with the origin as the first point, so it returns the magnitude of the remaining
         * velocity.
         */
        public float distanceBetween(float x1, float y1, float x2, float y2) {
            float dx = x1 - x2;
            float dy = y1 - y2;
            return (float) Math.sqrt((dx * dx) + (dy * dy));
        }
    }

}
