/*
 * Makes a RecyclerView that, once custom interception is switched on, claims a touch gesture only
 * after the finger has moved past the touch slop along an axis the layout manager can scroll;
 * otherwise the gesture stays with the child views. Down and pointer-down events record the
 * tracked pointer and its start point, and move events measure against that point. The slop starts
 * at the platform default and follows setScrollingTouchSlop. A separate flag decides whether
 * requestDisallowInterceptTouchEvent calls from children take effect at all.
 */
package com.allaren.widget.layout;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * <pre>
 * <b>简介：</b>
 *         按滑动方向决定是否拦截触摸事件的 RecyclerView
 * </pre>
 */
public class DirectionalRecyclerView extends RecyclerView {

    /**
     * 无效的触点 id
     **/
    private int noPointerId = -1;
    //当前活动的触点 id
    private int activePointerId = noPointerId;
    //按下时的X坐标
    private int initialX = 0;
    //按下时的Y坐标
    private int initialY = 0;
    //触发滑动的最小距离
    private int touchSlop = 0;
    //是否允许请求不拦截
    private boolean allowDisallowIntercept = true;
    //是否启用自定义拦截
    private boolean customInterceptEnabled = false;

    public DirectionalRecyclerView(Context context) {
        this(context, null);
    }

    public DirectionalRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DirectionalRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // touchSlop is in pixels and starts at the platform's default scaled slop; only
        // setScrollingTouchSlop replaces it later.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /***
     * 设置是否响应不拦截请求
     * @param allowDisallowIntercept 是否启用
     * @return 当前视图
     */
    public DirectionalRecyclerView setAllowDisallowIntercept(boolean allowDisallowIntercept) {
        // When false, requestDisallowInterceptTouchEvent drops every request, so a child can no
        // longer stop this list from intercepting; returns this for chaining.
        this.allowDisallowIntercept = allowDisallowIntercept;
        return this;
    }

    /***
     * 设置自定义拦截
     * @param customInterceptEnabled true 启用 false 不启用
     * @return 返回view
     */
    public DirectionalRecyclerView setCustomInterceptEnabled(boolean customInterceptEnabled) {
        // Until this is enabled, onInterceptTouchEvent passes every event straight to
        // RecyclerView; returns this for chaining.
        this.customInterceptEnabled = customInterceptEnabled;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!customInterceptEnabled) {
            //未启用自定义拦截时交给父类处理
            return super.onInterceptTouchEvent(ev);
        }

        // A null event falls through to the final return false.
        if (ev != null) {
            //事件获取
            int action = MotionEventCompat.getActionMasked(ev);
            //当前动作的触点索引
            int pointer = MotionEventCompat.getActionIndex(ev);
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // The +0.5f before Math.round shifts the rounding: 10.2 becomes 11, not 10.
                    // Start and move points are rounded the same way, so dx and dy are barely
                    // affected.
                    activePointerId = MotionEventCompat.getPointerId(ev, 0);
                    initialX = Math.round(ev.getX() + 0.5f);
                    initialY = Math.round(ev.getY() + 0.5f);
                    return super.onInterceptTouchEvent(ev);
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A newly pressed finger becomes the tracked pointer, and its position becomes
                    // the new origin, so later moves are measured from the latest finger.
                    activePointerId = MotionEventCompat.getPointerId(ev, pointer);
                    initialX = Math.round(MotionEventCompat.getX(ev, pointer) + 0.5f);
                    initialY = Math.round(MotionEventCompat.getY(ev, pointer) + 0.5f);
                    return super.onInterceptTouchEvent(ev);
                case MotionEvent.ACTION_MOVE:
                    // 活动触点的索引
                    {
                        // findPointerIndex gives -1 when the tracked pointer is not in this event;
                        // the code then breaks out and returns false.
                        int drawingPointer = MotionEventCompat.findPointerIndex(ev, activePointerId);
                        if (drawingPointer >= 0) {
                            int x = Math.round(MotionEventCompat.getX(ev, drawingPointer) + 0.5f);
                            int y = Math.round(MotionEventCompat.getY(ev, drawingPointer) + 0.5f);
                            // Once RecyclerView is already dragging, no direction test is made and
                            // the event goes straight to super.
                            if (getScrollState() != SCROLL_STATE_DRAGGING) {
                                int dx = x - initialX;
                                int dy = y - initialY;

                                boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                                boolean canScrollVertically = getLayoutManager().canScrollVertically();
                                // Example with a vertical-only layout manager and slop 8: with
                                // dx=30 and dy=20, the horizontal flag is false because the layout
                                // cannot scroll horizontally. The vertical flag is also false
                                // because 20 does not exceed 30, so the move is not intercepted.
                                boolean canScrollHorizontallyAsFirst = canScrollHorizontally && Math.abs(dx) > touchSlop && (canScrollVertically || (Math.abs(dx) > Math.abs(dy)));
                                boolean canScrollVerticallyAsFirst = canScrollVertically && Math.abs(dy) > touchSlop && (canScrollHorizontally || (Math.abs(dy) > Math.abs(dx)));
                                // Returning false here skips super for this move, so the gesture
                                // stays with the child under the finger.
                                if (!(canScrollVerticallyAsFirst || canScrollHorizontallyAsFirst)) {
                                    return false; // none as first
                                }
                                // Even when the direction qualifies, RecyclerView's own slop logic
                                // still decides whether interception really starts.
                                return super.onInterceptTouchEvent(ev);
                            } else {
                                return super.onInterceptTouchEvent(ev);
                            }
                        }
                        break;
                    }

                // Up and every other action go to super so RecyclerView can finish or reset its
                // own gesture state.
                case MotionEvent.ACTION_UP:
                default:
                    return super.onInterceptTouchEvent(ev);
            }

        }

        // Reached for a null event or for a move whose tracked pointer is absent.
        return false;
    }


    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // When disabled, the request is ignored and not forwarded to super.
        if (allowDisallowIntercept) {
            super.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        // super is called first so RecyclerView updates its own slop. The local value then follows
        // only the default and paging constants; any other constant leaves touchSlop unchanged.
        super.setScrollingTouchSlop(slopConstant);
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;
            default:
                break;
        }
    }
}
