package com.alvevo.international.component.video.clip.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alvevo.international.R;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.Logger;

import java.text.DecimalFormat;

/**
 * Two-handle trim slider over the time span rangeStart..rangeEnd (ms). minPosition and maxPosition
 * are fractions of the whole view width and drive drawing. minTime and maxTime are fractions of
 * the usable width (width minus two handle widths) and drive the reported times.
 */
class VideoRangeSlider extends View {

    private static final String logTag = VideoRangeSlider.class.getSimpleName();

    public interface OnRangeChangeListener {

        /**
         * action is 0 on press, 2 on each move and 1 on release. atLimit is true when the handle
         * was held back by the minimum range.
         */
        public abstract void onRangeChanged(VideoRangeSlider videoRangeSlider,
                                            long start, long end, int action, boolean atLimit, ThumbType pressedThumb);

    }

    public enum ThumbType {

        MIN, MAX

    }

    private final float zero = 0.0f;

    private double minPosition = 0.0;
    private double maxPosition = 1.0;
    private long minRangeDuration = 3000; //最小长度

    private double minTime = 0.0;
    private double maxTime = 1.0;

    /**
     * The gesture started on this point. Need to monitor the dragging and
     * locking or not.
     */
    private float lastTouchX;

    /** Scaled (compression/enlargen) minimum and maximum handles. */
    private Bitmap leftHandle;
    private Bitmap rightHandle;
    private Bitmap pressedHandle;

    /** Size of the handle and its values. */
    private int handleHeight;
    private int handleWidth;
    private float halfHandleWidth;

    /** The thumb currently being dragged. */
    private VideoRangeSlider.ThumbType pressedThumb;

    /** Active pointer default, and of course the ID. */
    private int activePointerId = 255;
    /** The minimum distance valued allowed for the touch-to-drag gesture. */
    private int touchSlop;

    /** Paint used for the fill. */
    private Paint fillPaint;

    /** Whether or not we are currently in dragging mode. */
    private boolean dragging;
    /** The maximum time, in milliseconds. */
    private double rangeEnd;
    /** The minimum time, in milliseconds. */
    private double rangeStart;
    /** Paint used for the handles. */
    private Paint bitmapPaint;

    /**
     * This is recomputed on every xToFraction call from minRangeDuration, the range and the
     * current width.
     */
    private double minDurationPixels = 1.0;

    private OnRangeChangeListener listener;

    /**
     * If we're at the limit when reading the {@link #xToFraction(float, int)}.
     */
    private boolean atLimit;

    /**
     * Initialize our widget.
     * @param context
     *            Current context used to initialize.
     */
    public VideoRangeSlider(Context context, long start, long end, int height) {
        super(context);
        rangeStart = start;
        rangeEnd = end;
        handleHeight = height;
        setFocusable(true);
        setFocusableInTouchMode(true);
        init();
    }

    /**
     * Converts a touch coordinate into a 0.0-1.0 position for the given handle
     * and updates the matching min or max time fraction.
     * @param coordinate
     *            The x coordinate of the touch.
     * @param handle
     *            0 for the min (left) handle, otherwise the max (right) handle.
     * @return Position, 0.0-1.0.
     */
    private double xToFraction(float coordinate, int handle) {

        // Value we're calculating.
        double result;
        // Get the various dimensions of the slider view.
        int width = getWidth();

        // If we have nothing to work off, return 0.0 otherwise get a position
        // between 0.0-1.0
        if (width <= zero) {
            result = 0.0;
        } else {
            atLimit = false;
            double coord = coordinate;
            final float minFract = fractionToX(minPosition);

            final float maxFract = fractionToX(maxPosition);
            // Minimum selectable range, in pixels.
            minDurationPixels = minRangeDuration / ((double) (rangeEnd - rangeStart)) * (width - (handleWidth * 2));
            // Ranges over five minutes keep four decimals. Shorter ones round up to a whole pixel:
            // 54.2 gives 55, and exactly 54 also gives 55.
            if (rangeEnd > 5 * 60 * 1000) {
                minDurationPixels = Double.parseDouble(new DecimalFormat("0.0000").format(minDurationPixels));
            } else {
                minDurationPixels = Math.round(minDurationPixels + 0.5f);
            }
            // Left (min) handle.
            if (handle == 0) {
                // A touch within a quarter handle width of the left handle's right edge keeps the
                // current position, so small jitter does not move it.
                if (isNearHandle(coordinate, minPosition, 0.5)) {
                    return minPosition;
                } else {
                    float endX = maxFract;
                    double rightWidthDis = ((getWidth()) - endX) >= zero ? (getWidth() - endX)
                            : zero;//右剩余宽度
                    // dd is the furthest x the left handle may reach: usable width minus the space
                    // right of the max handle minus the minimum gap.
                    final double dd = (getUsableWidth()) - (rightWidthDis + minDurationPixels);
                    if (coord > minFract) {
                        coord = minFract + (coord - minFract);
                    } else {
                        if (coord <= minFract) {
                            coord = minFract - (minFract - coord);
                        }
                    }
                    // Clamping here keeps at least minDurationPixels between the handles and sets
                    // atLimit for the listener.
                    if (coord > dd) {
                        coord = dd;
                        atLimit = true;
                    }
                    // Within a quarter handle width of the left edge, the handle snaps to 0 so the
                    // start can always be reached exactly.
                    if (coord < halfHandleWidth / 2f) {
                        coord = zero;
                    }
                    // The two fractions use different denominators. With coord 270, width 600 and
                    // handleWidth 30, minTime is 270/540 = 0.5 while the drawn position is 270/600
                    // = 0.45.
                    minTime = Math.min(1.0, Math.max(0.0,
                            ((coord - zero) / (width - (handleWidth * 2)) )));

                    result = Math.min(1.0, Math.max(0.0,
                            ((coord - zero) / (width - (zero * 2)) )));
                }
            } else {
                // The max handle uses its own x, not its edge, for the hold-still test.
                if (isNearPosition(coordinate, maxPosition, 0.5)) {
                    return maxPosition;
                } else {
                    double leftWidthDis = minFract + minDurationPixels;//小于左侧
                    // dd is the largest allowed distance from the right edge. Beyond it the max
                    // handle would come closer than the minimum gap to the min handle.
                    final double dd = (getUsableWidth()) - leftWidthDis;
                    double rwdis = coord;//右侧点移动剩余宽度
                    if (coord > maxFract) {
                        rwdis = maxFract + (coord - maxFract);
                    } else {
                        if (coord <= maxFract) {
                            rwdis = maxFract - (maxFract - coord);
                        }
                    }
                    double rightWidthDis = getWidth() - rwdis;

                    if (rightWidthDis > dd) {
                        rwdis = (getWidth()) - dd;
                        rightWidthDis = dd;
                        atLimit = true;
                    }
                    // Within a quarter handle width of the right edge, the handle snaps to the
                    // full width, which gives maxTime 1.0.
                    if (rightWidthDis < halfHandleWidth / 2f) {
                        rwdis = (getWidth());
                        rightWidthDis = zero;
                    }
                    // maxTime is measured from the right edge. With distance 54, width 600 and
                    // handleWidth 30, it is 1 - 54/540 = 0.9.
                    maxTime = Math.min(
                            1.0,
                            Math.max(
                                    0.0,
                                    1.0 - (((rightWidthDis - zero) / (width - (handleWidth * 2) )))));
                    result = Math
                            .min(1.0,
                                    Math.max(
                                            0.0,
                                            ((rwdis - zero) / (width - (zero) )) ));
                }

            }
        }
        return result;
    }

    /**
     * Which of the handles was pressed.
     * @param coordinate
     *            The location of the press.
     * @return Min or max handle near the press, or null if none is near.
     */
    private ThumbType getTouchedThumb(float coordinate) {

        // Whether the press is near the min or the max handle.
        boolean closestNormal;
        boolean currentNormal;

        // Get the min/max thumb handle click.
        closestNormal = isNearPosition(coordinate, minPosition, 2.0);
        currentNormal = isNearPosition(coordinate, maxPosition, 2.0);
        // When both handles are within a handle width, a press in the right half picks MIN and one
        // in the left half picks MAX. This picks the handle that still has room to move away from
        // the nearer edge.
        if (closestNormal && currentNormal) {
            float xMiddle = (coordinate / (float) getWidth());
            return (xMiddle > 0.5f) ? ThumbType.MIN : ThumbType.MAX;
        }
        if (closestNormal) {
            return ThumbType.MIN;
        } else if (currentNormal) {
            return ThumbType.MAX;
        }

        // Didn't click on min/max.
        return null;

    }

    /**
     * Called by draw. This does the actual draw after calculations are made.
     * @param x
     *            Current position to work off.
     * @param pressed
     *            If it's pressed or not.
     * @param canvas
     *            The canvas we are given to paint.
     * @param leftSide
     *            Whether this is the left (min) handle.
     */
    private void drawHandle(float x, boolean pressed, Canvas canvas, boolean leftSide) {

        // Take the icon and render it to the canvas.
        canvas.drawBitmap(
                (pressed ? pressedHandle : (leftSide ? leftHandle : rightHandle) ), x
                        - (leftSide ? 0 : handleWidth), getHeight() - getPaddingBottom() - handleHeight/2,
                bitmapPaint);
    }

    private void updateActivePointer(MotionEvent ev) {
        // The index of the pointer that went up is packed into the action bits.
        final int endedPointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int endedPointerId = ev.getPointerId(endedPointerIndex);

        if (endedPointerId == activePointerId) {
            // The remaining pointer is assumed to be index 1 if index 0 ended, otherwise index 0.
            final int newPointerIndex = (endedPointerIndex == 0 ? 1 : 0);
            lastTouchX = ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
        }
    }

    private boolean isNearPosition(float coordinate, double position, double scale) {
        final float fp = fractionToX(position);
        return (Math.abs((coordinate - (fp))) <= halfHandleWidth
                * scale);
    }

    private boolean isNearHandle(float coordinate, double position, double scale) {
        final float fp = fractionToX(position);
        return Math.abs(coordinate - (fp) - handleWidth) <= halfHandleWidth
                * scale;
    }


    /**
     * Loads and scales the handle bitmap and creates the paints.
     */
    private void init() {
        // Matching touch gestures.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // Loading images and absolute size of the handles.
        leftHandle = BitmapFactory.decodeResource(getResources(),
                R.drawable.video_handle_left);
        int bitmapWidth = leftHandle.getWidth();
        int bitmapHeight = leftHandle.getHeight();
        int ht = handleHeight / 2;
        // The bitmap is scaled to half of handleHeight, keeping its aspect ratio. Example:
        // handleHeight 120 and a 40x80 bitmap give 60 high and 30 wide.
        int newWidth = (int) ((ht * 1.0f / bitmapHeight) * bitmapWidth);
        Matrix matrix = new Matrix();
        matrix.postScale(newWidth * 1.0f / bitmapWidth, ht * 1.0f / bitmapHeight);
        leftHandle = Bitmap.createBitmap(leftHandle, 0, 0, bitmapWidth, bitmapHeight,
                matrix, true);
        // One scaled bitmap serves the left, right and pressed states.
        rightHandle = leftHandle;
        pressedHandle = leftHandle;
        handleWidth = newWidth;
        // Integer division, so halfHandleWidth is always a whole number.
        halfHandleWidth = ((handleWidth) / 2);

        // Paints.
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Gets how much usable width we have for our handles, since the
     * measurements are done from the centre of the bitmap.
     * @return The usable width.
     */
    private int getUsableWidth() {
        return (getWidth() - (handleWidth * 2) );
    }

    /**
     * Disable parent intervention on motion events.
     */
    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Set the drag status to true (True is considered dragging).
     */
    void startDragging() {
        dragging = true;
    }

    public void setMinPosition(double minPosition) {
        // The result stays within 0..1 and never passes maxPosition.
        this.minPosition = Math.max(0.0, Math.min(1.0, Math.min(minPosition, maxPosition)));

        invalidate();
    }

    public void setMinRangeDuration(long duration){
        minRangeDuration = duration;
    }

    public void setOnRangeChangeListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Set the drag status to false (false is of course not dragging).
     */
    void stopDragging() {
        dragging = false;
    }

    public void setMaxPosition(double maxPosition) {
        // The result stays within 0..1 and never falls below minPosition.
        this.maxPosition = Math.max(0.0, Math.min(1.0, Math.max(maxPosition, minPosition)));

        invalidate();
    }

    public void setMinTime(long minTime) {
        // A zero-length range maps to the full span instead of dividing by zero.
        if (zero == (rangeEnd - rangeStart)) {
            setMinPosition(0.0);
        } else {
            this.minTime = timeToFraction(minTime);
            setMinPosition(this.minTime);
        }
    }

    public long getMinTime() {
        return fractionToTime(minTime);
    }

    public void setMaxTime(long maxTime) {
        if (zero == (rangeEnd - rangeStart)) {
            setMaxPosition(1.0);
        } else {
            this.maxTime = timeToFraction(maxTime);
            setMaxPosition(this.maxTime);
        }
    }

    public long getMaxTime() {
        return fractionToTime(maxTime);
    }

    private double timeToFraction(long time) {
        return (0.0 != (rangeEnd - rangeStart)) ? ((time - rangeStart) / ((double) (rangeEnd - rangeStart)))
                : 0.0;
    }

    private long fractionToTime(double value) {
        // Truncates toward zero. With range 0..30000, 0.5 gives 15000.
        return (long) (rangeStart + value * (rangeEnd - rangeStart));
    }

    private float fractionToX(double fraction) {
        return (float) (getPaddingLeft() + (((getWidth() - getPaddingLeft() - getPaddingRight()) ) * fraction));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Edges of the selected area, offset half a handle inward. Everything outside them is
        // dimmed.
        float minFract = fractionToX(minPosition) + leftHandle.getWidth()/2;
        float maxFract = fractionToX(maxPosition) - rightHandle.getWidth()/2;
        fillPaint.setColor(0x88FFFFFF);
        fillPaint.setStrokeWidth(zero);
        fillPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(zero, getPaddingTop(), minFract, getHeight() - getPaddingBottom() - handleHeight/2, fillPaint);
        canvas.drawRect(maxFract, getPaddingTop(), getWidth() , getHeight() - getPaddingBottom() - handleHeight/2, fillPaint);

        // The stroke is 2dp wide and inset by half its width so it stays inside the track.
        int interval = DensityUtils.dp2px(getContext(), 2.0f);
        fillPaint.setStrokeWidth(interval);
        fillPaint.setStyle(Paint.Style.STROKE);
        // While pressed, a faint outline spans the whole track behind the selection.
        if (isPressed()) {
            fillPaint.setColor(0x55E8B866);
            canvas.drawRect(getPaddingLeft() + halfHandleWidth, getPaddingTop() + interval / 2, getWidth() - getPaddingRight() - halfHandleWidth, getHeight() - getPaddingBottom() - handleHeight/2 - interval / 2, fillPaint);
        }
        fillPaint.setColor(0xFFE8B866);
        canvas.drawRect(minFract, getPaddingTop() + interval / 2, maxFract, getHeight() - getPaddingBottom() - handleHeight/2 - interval / 2, fillPaint);

        drawHandle(fractionToX(minPosition), false, canvas, true);
        drawHandle(fractionToX(maxPosition), false, canvas, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //关键
        final int minWidth = 300;
        final int minHeight = 120;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            // AT_MOST and EXACTLY both take the given size. Only UNSPECIFIED falls back to 300 px.
            widthMeasureSpec = minWidth;
        } else {
            widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
        }

        // The height is fixed at 1.5 times handleHeight and ignores the spec; 120 gives 180. The
        // bottom handleHeight/2 is where the handle bitmaps are drawn.
        if (handleHeight > 0) {
            heightMeasureSpec = handleHeight * 3 / 2;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = minHeight;
        } else {
            heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
        }

        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /** Restore stored data from the bundle. */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // The state is assumed to be the Bundle built in onSaveInstanceState, so the keys must
        // match there.
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("SUPER");
        super.onRestoreInstanceState(superState);

        minPosition = bundle.getDouble("MIN");
        maxPosition = bundle.getDouble("MAX");
        minTime = bundle.getDouble("MIN_TIME");
        maxTime = bundle.getDouble("MAX_TIME");
    }

    /** Store any of the required data. */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", minPosition);
        bundle.putDouble("MAX", maxPosition);
        bundle.putDouble("MIN_TIME", minTime);
        bundle.putDouble("MAX_TIME", maxTime);
        return bundle;
    }

    /*
     * Handles dragging of the min and max thumbs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Multi-touch gestures go to the default handling and never move a handle.
        if (ev.getPointerCount() > 1) {
            return super.onTouchEvent(ev);
        }

        if (!isEnabled())
            return false;

        // Trimming is disabled when the span is not above the minimum duration.
        if ((rangeEnd - rangeStart) <= minRangeDuration) {
            return super.onTouchEvent(ev);
        }
        boolean re = true;
        int pointerIndex;
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // The latest pointer becomes the one that drives the drag.
                activePointerId = ev.getPointerId(ev.getPointerCount() - 1);
                pointerIndex = ev.findPointerIndex(activePointerId);
                lastTouchX = ev.getX(pointerIndex);
                Logger.debug("ACTION_DOWN " + lastTouchX);
                pressedThumb = getTouchedThumb(lastTouchX);


                // Only handle thumb presses.
                if (pressedThumb == null)
                    return super.onTouchEvent(ev);
                setPressed(true);
                startDragging();
                trackTouchEvent(ev);
                disallowParentIntercept();
                if (this.listener != null) {
                    listener.onRangeChanged(this, getMinTime(),
                            getMaxTime(), 0, atLimit, pressedThumb);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    if (dragging) {
                        trackTouchEvent(ev);
                    } else {
                        // Start dragging once the touch slop is exceeded.
                        pointerIndex = ev.findPointerIndex(activePointerId);
                        final float x = ev.getX(pointerIndex);

                        // Dragging starts only once the finger has moved beyond the touch slop
                        // from the press point.
                        if (Math.abs(x - lastTouchX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            startDragging();
                            trackTouchEvent(ev);
                            disallowParentIntercept();
                        }
                    }
                    if (this.listener != null) {
                        listener.onRangeChanged(this, getMinTime(),
                                getMaxTime(), 2, atLimit, pressedThumb);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    trackTouchEvent(ev);
                    stopDragging();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold
                    // should be interpreted as a tap-seek to that location.
                    startDragging();
                    trackTouchEvent(ev);
                    stopDragging();
                }
                invalidate();

                if (this.listener != null) {
                    listener.onRangeChanged(this, getMinTime(),
                            getMaxTime(), 1, atLimit, pressedThumb);
                }

                // Cleared after the listener call so the release is still reported with the thumb
                // that moved.
                pressedThumb = null;
                break;
            // Cancel sends no listener call and leaves pressedThumb set until the next press.
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    stopDragging();
                    setPressed(false);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getPointerCount() - 1;
                lastTouchX = ev.getX(index);
                activePointerId = ev.getPointerId(index);
                invalidate();
            }
            break;
            case MotionEvent.ACTION_POINTER_UP:
                updateActivePointer(ev);
                invalidate();
                break;
            default:
                break;
        }
        // Every gesture that gets past the checks above is consumed.
        return re;
    }

    /**
     * Track touch events and what not.
     * @param ev
     *            The motion event up, down, etc.
     */
    private void trackTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() > 1) {
            return;
        }
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        final float x;
        // findPointerIndex returns -1 when the active id is not in this event, and reading it
        // throws. The event is then dropped without moving a handle.
        try {
            x = ev.getX(pointerIndex);
        } catch (Exception e) {
            return;
        }

        Logger.debug("trackTouchEvent " + x + "   " + pressedThumb);

        if (ThumbType.MIN.equals(pressedThumb)) {
            setMinPosition(xToFraction(x, 0));
        } else if (ThumbType.MAX.equals(pressedThumb)) {
            setMaxPosition(xToFraction(x, 1));
        }

    }

}
