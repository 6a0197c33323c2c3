/*
 * Full swipe-back layout: it moves an activity's content out of the decor view into itself, lets a
 * left-edge drag slide that content right, and finishes the activity once it is released far or
 * fast enough. A DragHelper drives the gesture and calls the inner DragCallback, which turns each
 * position into slideOffset, updates a preview of the activity beneath, notifies SwipeListeners,
 * and on settling either finishes or resets. The content can only move while translucent is set,
 * so an edge touch first adds a preview or converts the window. attachToActivity must run before
 * any gesture.
 */
package com.allaren.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * 底层布局
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * 所需要的型参
     */
    private FragmentActivity activity;
    /**
     * 一些跟滑动相关的动画参数
     */
    private float slideOffset;
    /**
     * Fraction of the content width past which a release finishes; e.g. 0.4 on a 1080px view means
     * a release with left above 432px.
     */
    private float scrollThreshold = 0.4f; // 滑动的临界值比例
    private float scrimAlpha;             // 灰色的透明度
    /**
     * Compared with the horizontal release velocity; a faster fling finishes regardless of how far
     * the content moved.
     */
    private float velocityThreshold = 1000; // 滑动手势的速度临界值
    /**
     * Read by onLayout, so a relayout keeps the dragged content where the drag left it.
     */
    private int contentLeft;               // 实际view的位置
    private Drawable shadowDrawable;       // 阴影
    /**
     * 一些需要设置的属性
     */
    private int scrimColor = 0x99000000;     // 要显示的灰色的阴影颜色
    private int preBgColor = Color.TRANSPARENT;
    private boolean enableGesture = true;
    private boolean hasShadow = true; // 是否绘制阴影
    /**
     * 记录程序状态的东西
     */
    private boolean inLayout = false; // 是否正在布局
    /**
     * Reused by drawShadow on every frame instead of allocating a new rectangle.
     */
    private Rect hitRect = new Rect();
    /**
     * Set when the window can show what is beneath (translucent theme, preview added, or
     * conversion callback); clampViewPositionHorizontal lets the content move only then, and
     * drawScrim fades only then.
     */
    private boolean translucent = false;
    /**
     * 需要用来布局的view
     */
    private DragHelper dragHelper;
    private View contentView;  // 实际滑动的view
    /**
     * Either a PreViewLayout added behind the content, or the previous activity's decor view when
     * no preview layout was added.
     */
    private View preView; // 预览view
    /**
     * 监听者
     */
    private List<SwipeListener> listeners;
    /**
     * 预览控制类
     */
    private PreViewCallback preViewCallback = DEFAULT_PREVIEW_CALLBACK;

    private boolean finishing = false;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDragHelper(context);
    }

    /**
     * Inserts the preview at index 0 so it draws beneath the content, keeps it hidden until a drag
     * displaces the content, and sets translucent so dragging is allowed.
     */
    private void addPreView() {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        preView = new PreViewLayout(getContext());
        ((PreViewLayout) preView).setColor(preBgColor);
        decorView.addView(preView, 0,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        preView.setVisibility(View.GONE);
        translucent = true;
    }

    private void initDragHelper(Context context) {
        dragHelper = DragHelper.create(this, new DragCallback());
        // Touches within 50dp, converted to pixels, of the tracked edge count as edge touches.
        dragHelper.setEdgeSize(TranslucentUtils.dpToPx(context, 50));
        // 只跟踪左边缘
        dragHelper.setEdgeTrackingEnabled(1);
        // Loads the shadow drawable here so drawChild can draw it from the first drag.
        setHasShadow(true);
    }

    // 绘制阴影
    private void drawShadow(Canvas canvas, View child) {
        // The shadow occupies a strip of its intrinsic width just left of the child's left edge,
        // spanning the child's full height.
        final Rect childRect = hitRect;
        child.getHitRect(childRect);

        shadowDrawable.setBounds(childRect.left - shadowDrawable
                        .getIntrinsicWidth(), childRect.top, childRect.left,
                childRect.bottom);
        // Fades with scrimAlpha: 180 at rest, 90 halfway, 0 when fully slid.
        shadowDrawable.setAlpha((int) (scrimAlpha * 180.0f));
        shadowDrawable.draw(canvas);
    }

    /**
     * Runs after a drag settles short of full width while finishing is set: converts the window
     * back to opaque, restores the preview colour as the background only if not translucent, then
     * clears translucent.
     */
    private void resetState() {
        if (activity != null && finishing) {
            TranslucentUtils.convertFromTranslucent(activity);
        }

        if (preBgColor != Color.TRANSPARENT && !translucent) {
            setBackgroundColor(preBgColor);
        }

        translucent = false;
    }

    // 绘制灰色背景
    private void drawScrim(Canvas canvas, View child) {
        // Squaring deepens the fade: at slideOffset 0.5 the factor is 0.25, so with the default
        // base alpha 0x99 (153) the scrim alpha becomes 38; when not translucent the factor stays
        // 1.
        float alpha = (float) Math.pow((translucent ? scrimAlpha : 1), 2);

        final int baseAlpha = (scrimColor & 0xFF000000) >>> 24;
        // Rebuilds the colour from the scaled alpha byte and the original RGB bits; the unsigned
        // shift keeps the base alpha within 0-255.
        final int color = (int) (alpha * baseAlpha) << 24 | (scrimColor & 0xffffff);
        // Clipping to the area left of the child paints the scrim only over the uncovered region.
        canvas.clipRect(0, 0, child.getLeft(), getHeight());
        canvas.drawColor(color);
    }

    // 转换到透明后的回调
    private void clearPreBackground(boolean status) {
        // Runs as the translucent-conversion callback: drops the opaque preview colour so the
        // activity beneath can show, and sets translucent so the content may move.
        if (preBgColor != Color.TRANSPARENT) {
            setBackgroundColor(Color.TRANSPARENT);
        }

        translucent = true;
    }

    private void makeTranslucent() {
        // TranslucentUtils wraps clearPreBackground in a proxy for the hidden listener, so it runs
        // when the platform calls that listener.
        TranslucentUtils.convertToTranslucent(activity, this::clearPreBackground);
    }

    @Nullable
    private View getPreActivityLayout() {
        // Asks ActivityStack for the activity created just before this one; null when none is
        // tracked, including when ActivityStack was never registered.
        Activity preActivity = ActivityStack.getInstance().getPreviousActivity(activity);
        return preActivity != null ? preActivity.getWindow().getDecorView() : null;
    }

    private void setContentView(View view) {
        contentView = view;
    }

    public void attachToActivity(FragmentActivity activity) {
        this.activity = activity;
        // Reads the theme's window background and translucency before the window background is
        // cleared below.
        final TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowBackground
                , android.R.attr.windowIsTranslucent});

        // Window and decor backgrounds both become transparent, so only the content's own
        // background, re-applied below, hides what is behind.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        activity.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        int background = a.getResourceId(0, 0);
        boolean translucent = a.getBoolean(1, false);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Moves the decor view's first child into this layout and puts this layout into the decor,
        // making the whole activity content the draggable child.
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        // The content takes over the theme's window background; a resource id of 0 leaves it
        // without one.
        decorChild.setBackgroundResource(background);
        decor.removeView(decorChild);
        addView(decorChild);
        setContentView(decorChild);

        decor.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // A theme that is already translucent allows dragging at once; otherwise, unless finishing
        // is set, a hidden preview is added now.
        if (translucent) {
            this.translucent = true;
        } else if (!finishing) {
            addPreView();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent interceptEvent) {
        boolean result = false;
        if (enableGesture) {
            // An ArrayIndexOutOfBoundsException from the drag helper is swallowed and treated as
            // not intercepting.
            try {
                result = dragHelper.shouldInterceptTouchEvent(interceptEvent);
            } catch (ArrayIndexOutOfBoundsException e) {
                // ignore
            }
        }

        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return false;
        }

        // Every event is consumed while gestures are enabled, so the drag helper sees the whole
        // stream.
        dragHelper.processTouchEvent(event);

        return true;
    }

    @Override
    public void computeScroll() {
        // Keeps scrimAlpha in step with slideOffset on each animation frame.
        scrimAlpha = 1.0f - slideOffset;

        // Posts another frame while the helper is still settling, which drives the slide-out or
        // slide-back animation.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Shadow and scrim are drawn over the result, only for the content child and only while it
        // is not fully slid away (scrimAlpha > 0).
        boolean isContent = child == contentView;
        boolean result = super.drawChild(canvas, child, drawingTime);

        // 拖动状态不是静止时才绘制
        if (scrimAlpha > 0 && isContent && dragHelper.getViewDragState() != 0) {

            if (hasShadow) {
                drawShadow(canvas, child);
            }

            drawScrim(canvas, child);
        }

        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // inLayout suppresses requestLayout calls made while positioning the child, avoiding a
        // nested layout request.
        inLayout = true;
        if (contentView != null) {
            // Only the content is positioned, at contentLeft, so a layout pass during a drag does
            // not snap it back to 0.
            contentView.layout(contentLeft, t, contentLeft + contentView.getMeasuredWidth(),
                    contentView.getMeasuredHeight());
        }
        inLayout = false;
    }

    @Override
    public void requestLayout() {
        if (!inLayout) {
            super.requestLayout();
        }
    }

    // 获取预览器
    public PreViewCallback getPreViewHandler() {
        return preViewCallback;
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void setHasShadow(boolean hasShadow) {
        this.hasShadow = hasShadow;

        // Disabling keeps the loaded drawable; drawChild checks hasShadow before drawing it.
        if (hasShadow) {
            shadowDrawable = ContextCompat.getDrawable(getContext(), SwipeResources.ShadowResources.shadow_left);
        }
    }

    /**
     * 设置默认的返回后显示的预览颜色
     */
    public void setPreBgColor(int color) {
        // Stored for later previews and resetState, and applied to an existing preview
        // immediately.
        preBgColor = color;
        if (preView instanceof PreViewLayout) {
            ((PreViewLayout) preView).setColor(color);
        }
    }

    public void setScrimColor(int color) {
        scrimColor = color;
    }

    public void setScrollThreshold(float threshold) {
        scrollThreshold = threshold;
    }

    public void setVelocityThreshold(float threshold) {
        velocityThreshold = threshold;
    }

    /**
     * Receives drag events for the content view; triggered arms the one-time onSwipeStart
     * notification per crossing of the threshold.
     */
    private class DragCallback extends DragHelper.Callback {

        private boolean triggered;

        @Override
        public int getViewHorizontalDragRange(View child) {
            return 1;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // While translucent, movement is limited to 0..child width; e.g. width 1080: left -20
            // gives 0, left 1200 gives 1080. Otherwise the content stays at 0.
            if (translucent) {
                return Math.min(child.getWidth(),
                        Math.max(left, 0));
            } else {
                return 0;
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);

            // Each state change is reported to listeners with the current slideOffset before any
            // settle handling.
            if (listeners != null && !listeners.isEmpty()) {
                for (SwipeListener listener : listeners) {
                    listener.onScrolled(state,
                            slideOffset);
                }
            }

            scheduledActions:
            {
                // 只在静止状态处理
                if (state != 0) {
                    break scheduledActions;
                }

                // At rest at full width the activity is finished: unless finishing is set, the
                // window is converted first and a finish is posted 5ms after the callback plus
                // another after 150ms; both check isFinishing, so only the first to run has
                // effect.
                if (slideOffset >= 1) {
                    if (activity != null && !activity.isFinishing()) {
                        if (!finishing) {
                            TranslucentUtils.convertToTranslucent(activity,
                                    this::scheduleFinish);
                            postDelayed(this::finishActivity, 150);
                        } else {
                            activity.finish();
                            activity.overridePendingTransition(-1, -1);
                        }
                    }
                } else {
                    // Settled short of full width: the preview's translation is reset, and
                    // resetState runs when finishing is set.
                    if (preViewCallback != null && preView != null) {
                        preViewCallback.resetPreView(preView);
                    }

                    if (finishing) {
                        resetState();
                    }
                }
            }
        }

        /**
         * Ignores the conversion status and finishes 5ms later.
         */
        private void scheduleFinish(boolean status) {
            postDelayed(this::finishActivityNow, 5);
        }

        private void finishActivity() {
            if (!activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(-1, -1);
            }
        }

        private void finishActivityNow() {
            if (!activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(-1, -1);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int childWidth = releasedChild.getWidth();

            int left = 0;
            // Release finishes when the fling beats velocityThreshold or the slide passed
            // scrollThreshold; the target left is width + 1 (1081 for 1080px), whose offset
            // 1081/1080 is above 1, meeting the slideOffset >= 1 finish check once settled there.
            if (xvel > velocityThreshold || slideOffset > scrollThreshold) {
                left = childWidth + 1;
            }

            dragHelper.smoothSlideViewTo(left, 0);
            // The redraw triggers computeScroll, which keeps the settle animation going frame by
            // frame.
            invalidate();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // 监听者只回调第一次
            if (slideOffset < scrollThreshold && !triggered) {
                triggered = true;
            }

            // 拖动中越过临界值时回调一次
            if (listeners != null && !listeners.isEmpty()) {
                // onSwipeStart fires once per crossing: it clears triggered, which is set again
                // only after the offset falls back below the threshold.
                if (dragHelper.getViewDragState() == 1 && slideOffset >=
                        scrollThreshold && triggered) {
                    triggered = false;
                    for (SwipeListener listener : listeners) {
                        listener.onSwipeStart();
                    }
                }
            }

            // 内容view位置变化
            if (changedView == contentView) {
                // Offset is the content's left as a fraction of its width; e.g. left 540 on 1080
                // gives 0.5, so scrimAlpha is 0.5.
                slideOffset = Math.abs((float) left / contentView.getWidth());
                scrimAlpha = 1 - slideOffset;
                contentLeft = left;

                if (preView != null) {
                    if (preView instanceof PreViewLayout) {
                        // A preview layout is visible only while the content is displaced.
                        preView.setVisibility(slideOffset == 0 ? View.GONE : View.VISIBLE);
                    }

                    // The callback receives translucent as its fullScreen flag.
                    if (preViewCallback != null) {
                        preViewCallback.updatePreView(preView, translucent,
                                slideOffset);
                    }
                }

                if (listeners != null && !listeners.isEmpty()) {
                    for (SwipeListener listener : listeners) {
                        listener.onPanelSlide(SwipeBackLayout.this, changedView, left,
                                slideOffset);
                    }
                }

                // Redraws so drawChild repaints the shadow and scrim at the new position.
                invalidate();
            }
        }

        @Override
        public boolean onEdgeTouched(View view, int edgeFlags, int interceptedState, int
                ignoreCache) {
            // 是否触摸到左边缘
            boolean result = dragHelper.isEdgeTouched(1, edgeFlags);
            // On a left-edge touch, listeners are told first, then the window is prepared: a
            // translucent conversion when finishing is set, otherwise a preview layout if none
            // exists yet.
            if (result) {
                if (listeners != null && !listeners.isEmpty()) {
                    for (SwipeListener listener : listeners) {
                        //开始滑动
                        listener.onStateChanged(1);
                    }
                }

                if (activity != null && !translucent) {
                    if (finishing) {
                        makeTranslucent();
                    } else if (!(preView instanceof PreViewLayout)) {
                        addPreView();
                    }
                }

                // A preview layout needs the previous activity's decor as content; with no
                // previous activity the touch is refused by returning false.
                if (preView instanceof PreViewLayout) {
                    View content = ((PreViewLayout) preView).getContent();
                    if (content == null) {
                        content = getPreActivityLayout();
                        if (content == null) {
                            return false;
                        }

                        ((PreViewLayout) preView).setContent(content);
                    }

                    preView.invalidate();
                } else if (preView == null) {
                    preView = getPreActivityLayout();
                }
            }

            return result;
        }
    }

    // region init
    public static final DefaultPreViewCallback DEFAULT_PREVIEW_CALLBACK = new
            DefaultPreViewCallback();

    public static class DefaultPreViewCallback implements PreViewCallback {

        @Override
        public void updatePreView(@NonNull View preView, boolean fullScreen, float slideOffset) {
            // 预览view起始时向左偏移约30%的宽度，随滑动进度移回原位
            float offset = (float) (0.3157894736842105 * (slideOffset - 0.95) * preView.getWidth());
            // Offset = 0.3157894736842105 × (slideOffset − 0.95) × width, capped at 0; e.g. width
            // 1000: about −300 at rest, about −142 at 0.5, and 0 from 0.95 on.
            if (offset > 0) {
                offset = 0;
            }
            preView.setTranslationX(offset);
        }

        @Override
        public void resetPreView(@NonNull View preView) {
            // Returns the preview to its resting position after a swipe settles back.
            preView.setTranslationX(0);
        }
    }
    // endregion

    // region other interfaces

    public interface SwipeListener {

        /**
         * @param swipeBackLayout 滑动的View
         * @param view            里面的View
         * @param left            里面的View的左边位置
         * @param slide           滑动的进度
         */
        void onPanelSlide(SwipeBackLayout swipeBackLayout, View view, int left, float slide);

        /**
         * 拖动中滑动进度越过临界值时回调
         */
        void onSwipeStart();

        /**
         * 触摸到边缘、开始侧滑时被回调
         *
         * @param state 触摸到的边缘
         */
        void onStateChanged(int state);

        /**
         * 拖动状态改变时的回调
         *
         * @param state 拖动状态
         * @param slide 滑动进度
         */
        void onScrolled(int state, float slide);
    }

    /**
     * updatePreView runs on each content move with the current offset; resetPreView runs when a
     * drag settles short of finishing.
     */
    public interface PreViewCallback {

        void updatePreView(@NonNull View preView, boolean fullScreen, float slideOffset);

        void resetPreView(@NonNull View preView);
    }
    // endregion
}
