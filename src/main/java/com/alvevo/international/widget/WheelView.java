/*
 * A vertical picker that draws strings as if printed on a rotating drum. Items lie along a half
 * circle whose arc is (visibleCount-1) slots long, each slot itemHeight×lineSpacingMultiplier
 * tall, and each is squashed by the sine of its angle. One pixel value, scrollOffset, drives
 * everything: drags change it directly, while flings, taps and smoothScrollTo change it from Timer
 * tasks every 5 ms and then hand over to a snap task. onDraw maps scrollOffset to drawIndex and
 * makes the item lying between the centre lines currentIndex. Nothing is measured or drawn until
 * setValues is called.
 */
package com.alvevo.international.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alvevo.international.util.DensityUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wheel-style scroll selector
 *
 */
public class WheelView extends View {
    /** Timer for scrolling */
    Timer timer;
    /** Paint object for painting the item, which is not selected */
    private Paint normalPaint;
    /** Paint objects for selected items */
    private Paint selectedPaint;
    /** Detects flings and taps */
    private GestureDetector gestureDetector;
    /**
     * Height in px of a sample text's bounds at the selected size. measureItemHeight only ever
     * raises it, so lowering the text size keeps the larger height.
     */
    private int itemHeight;
    /** Number of visible items */
    int visibleCount = 9;
    /** All optional data for WheelView */
    List<String> values;
    /** Arc length of the wheel = itemHeight * lineSpacingMultiplier * (visibleCount - 1) */
    private int arcLength;
    /** Radius = arcLength / PI */
    private int radius;
    /** Text size of normal items (unit px) */
    float normalTextSize = 0f;
    /** Text size of the selected item (unit px)*/
    float selectedTextSize = 0f;
    /** Width of the measured view */
    private int drawWidth;
    /** Initial height of measured view */
    private int measuredHeight;
    /** The color of the default item: the light gray of the top and bottom layers*/
    int normalColor = 0xFFAFAFAF;
    /** Color of selected item*/
    int selectedColor = 0xFF313131;
    /** Background color of selected position*/
    int lineBackgroundColor = -1;
    /** Color of upper and lower boundary lines of background*/
    int lineColor = 0xFFC5C5C5;
    /** Define line spacing,2.5 times the text height */
    float lineSpacingMultiplier = 2.5f;
    /** Currently selected item */
    private int currentIndex;
    /** Text bottom coordinates */
    private int centerBottom;
    /** Text top coordinates */
    private int centerTop;
    /** Can the module be looped? */
    boolean cyclic = true;
    /** Index value of displayed initial data */
    int initIndex = -1;

    /** Whether it is the first time to draw scroll wheel */
    private boolean initialDraw = true;

    /**
     * Holds the listener given to the overridden setOnClickListener; the gesture detector calls it
     * on each single tap, before tap handling.
     */
    private View.OnClickListener clickListener;

    /** Bounds used for measuring text */
    private Rect textBounds = new Rect();
    /** Last touch Y value */
    float downY = 0f;
    /** Current move Y value */
    float moveY = 0f;
    /** Y distance moved since the last touch event */
    float deltaY = 0f;
    /** Scroll offset */
    int scrollOffset = 0;
    /** Index of the item drawn in the middle */
    int drawIndex;
    /**
     * Saved before initPaints, which builds the gesture detector from it during construction.
     */
    private Context context;

    /** Items currently visible */
    String[] visibleItems;
    /**
     * Receives selection changes, posted to the UI thread with a 10 ms delay.
     */
    OnItemSelectedListener changeListener;

    public interface OnItemSelectedListener {
        void onItemSelected(int selectedIndex, String item);
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Runs while the paints are still null, so it only stores the px sizes; initPaints then
        // applies them.
        setTextSizes(16, 16);
        initPaints();
    }

    /**
     * Returns the glyph-bounds width, reusing textBounds; onDraw uses it to centre text
     * horizontally.
     */
    private int measureText(String text, Paint paint) {
        paint.getTextBounds(text, 0, text.length(), textBounds);
        return textBounds.width();
    }

    /**
     * Only non-cyclic wheels handle taps. It repeats onDraw's drum geometry to find the visible
     * slot containing the touch Y, then scrolls that item to the centre. values.indexOf means
     * duplicate strings resolve to the first match.
     */
    private boolean handleTap(MotionEvent event){
        if(cyclic){
            return false;
        }
        if(visibleItems != null){
            // The part of scrollOffset inside the current slot; Java % keeps the sign of
            // scrollOffset.
            int offset = (int) (scrollOffset % (lineSpacingMultiplier * itemHeight));

            float touchY = event.getY();
            float deltaY = itemHeight * lineSpacingMultiplier;

            // Contains contact point or not, find contact point corresponding to string
            for(int i = 0; i < visibleCount; i++){
                // Slot i sits at an angle from 0 to PI along the half circle. With visibleCount 9
                // and offset 0, radian is PI*i/8, so slot 4 is at PI/2, angle 0, the centre.
                double radian = Math.PI * (i * itemHeight * lineSpacingMultiplier - offset) / arcLength;
                float itemAngle = (float) (90D - (radian / Math.PI) * 180D);
                // The rectangle on the back is not processed
                if (itemAngle >= 90F || itemAngle <= -90F) {
                    continue;
                }
                // Projects the slot onto the screen: the top is radius×(1−cos) minus half the
                // sin-squashed slot height, and the slot spans deltaZ pixels from there.
                int offsetX = (int)(radius - Math.cos(radian) * radius);
                double deltaZ = Math.sin(radian) * deltaY;
                int itemTop = (int) (offsetX - deltaZ / 2);
                if(touchY > itemTop && touchY < deltaZ + itemTop){
                    final String text = visibleItems[i];
                    if(TextUtils.isEmpty(text)){
                        break;
                    }
                    // Find the index to get here, execute the scrolling up and down
                    final int targetPos = values.indexOf(text);
                    if(targetPos >= 0){
                        // Posted so the scroll starts on the UI thread after the current touch
                        // event is handled.
                        postDelayed(() -> smoothScrollTo(targetPos), 0);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 设置绘制画笔
     */
    private void initPaints() {
        
        // With long-press detection off, a finger held still is still reported as a single tap
        // when released.
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);

        normalPaint = new Paint();
        normalPaint.setColor(normalColor);
        normalPaint.setAntiAlias(true);
        normalPaint.setTypeface(Typeface.MONOSPACE);
        normalPaint.setTextSize(normalTextSize);

        selectedPaint = new Paint();
        selectedPaint.setColor(selectedColor);
        selectedPaint.setAntiAlias(true);
        selectedPaint.setTextScaleX(1.05F);
        selectedPaint.setTypeface(Typeface.MONOSPACE);
        selectedPaint.setTextSize(selectedTextSize);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setTypeface(Typeface.MONOSPACE);

        // Needs selectedPaint with its text size already set.
        measureItemHeight();
    }

    /**
     * Derives all drum geometry from itemHeight, lineSpacingMultiplier and visibleCount, and sets
     * the starting drawIndex. It does nothing while values is null.
     */
    @SuppressLint("ObsoleteSdkInt")
    private void updateLayoutMetrics() {
        if(values == null){
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setLayerType(WheelView.LAYER_TYPE_SOFTWARE, null);
        }
        // Worked example: itemHeight 40, multiplier 2.5 and 9 visible give slot 100 and arcLength
        // 800, so measuredHeight (int)(1600/PI)=509 and radius 254. The centre lines fall at
        // (509−100)/2=204 and (509+100)/2=304.
        arcLength = (int) (itemHeight * lineSpacingMultiplier * (visibleCount - 1));
        measuredHeight = (int) (arcLength * 2 / Math.PI);
        radius = (int) (arcLength / Math.PI);
        centerTop = (int) ((measuredHeight - lineSpacingMultiplier * itemHeight) / 2.0F);
        centerBottom = (int)((measuredHeight + lineSpacingMultiplier * itemHeight) / 2.0F);
        // Applied only while initIndex is still -1: a cyclic wheel starts mid-list, e.g. (5+1)/2=3
        // for five values, and a non-cyclic one at 0. setCyclic sets 0, so after it this default
        // is skipped.
        if(initIndex == -1){
            if(cyclic){
                initIndex = (values.size() + 1) / 2;
            } else {
                initIndex = 0;
            }
        }
        drawIndex = initIndex;
    }

    private void measureItemHeight() {
        Rect rect = new Rect();
        // Item height comes from a fixed two-character sample at the selected size, so it does not
        // depend on the data.
        selectedPaint.getTextBounds("星期", 0, 2, rect);
        int selectedItemHeight = rect.height();
        if (selectedItemHeight > itemHeight) {
            itemHeight = selectedItemHeight;
        }
    }

    private void markInitialized(){
        if(initialDraw){
            initialDraw = false;
        }
    }

    /**
     * The posted lambda reads currentIndex when it runs, not when it is posted.
     */
    private void notifyItemSelected() {
        if(currentIndex >= 0 && currentIndex < values.size()
                && changeListener != null){
            postDelayed(() -> changeListener.onItemSelected(currentIndex, values.get(currentIndex)), 10);
        }
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops any running fling, snap or scroll task so the finger takes over.
            cancelTimer();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            startFling(velocityY);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if(clickListener != null){clickListener.onClick(WheelView.this);}
            // The return value reaches onTouchEvent: true means a tap scroll is starting, so no
            // snap is needed on ACTION_UP.
            return handleTap(e);
        }
    };

    private void updateIndex(){
        // Worked example with 100 px slots, initIndex 3 and 5 values: scrollOffset 250 gives
        // 250/100=2, 2%5=2, +3=5, which the cyclic branch wraps to 0. The int cast truncates
        // toward zero, so offsets −50 and +50 both give 0.
        drawIndex = (int) (scrollOffset / (lineSpacingMultiplier * itemHeight));
        drawIndex %= values.size();
        drawIndex += initIndex;
        if(!cyclic){
            if(drawIndex < 0){
                drawIndex = 0;
            }
            if(drawIndex > values.size() - 1){
                drawIndex = values.size() - 1;
            }
        } else {
            if(drawIndex < 0){
                drawIndex = values.size() + drawIndex;
            }
            if(drawIndex > values.size() - 1){
                drawIndex = drawIndex - values.size();
            }
        }
    }

    /**
     * Snap to the nearest item
     */
    private void startSnapAnimation() {
        cancelTimer();
        final int remainder = (int) (scrollOffset % (lineSpacingMultiplier * itemHeight));

        final Timer snapTimer = new Timer();
        timer = snapTimer;
        // The first run picks the nearest slot boundary. With 100 px slots, remainder 70 moves +30
        // and remainder 30 moves −30; remainder −70 moves −30 and remainder −30 moves +30.
        snapTimer.schedule(new TimerTask() {
            int remaining = Integer.MAX_VALUE;
            int step = 0;
            @Override
            public void run() {
                if(remaining == Integer.MAX_VALUE){
                    if (remainder < 0) {
                        if (-remainder > lineSpacingMultiplier * itemHeight / 2) {
                            remaining = (int) (-lineSpacingMultiplier * itemHeight - remainder);
                        } else {
                            remaining = -remainder;
                        }
                    } else {
                        if (remainder > lineSpacingMultiplier * itemHeight / 2) {
                            remaining = (int) (lineSpacingMultiplier * itemHeight - remainder);
                        } else {
                            remaining = -remainder;
                        }
                    }
                }

                // Each 5 ms tick moves 10% of the distance left, at least 1 px, so motion eases
                // out: 30 left moves 3, then 2, 2, … and finally 1.
                step = (int) (remaining * 0.1f);
                if (step == 0) {
                    step = remaining < 0 ? -1 : 1;
                }

                if (Math.abs(remaining) < 1) {
                    snapTimer.cancel();
                    // Once aligned, the timer stops and the selection is reported from the UI
                    // thread.
                    post(() -> notifySelected());
                } else {
                    scrollOffset += step;
                    remaining -= step;
                    // scrollOffset changes on the timer thread, so the redraw is requested with
                    // postInvalidate rather than invalidate.
                    postInvalidate();
                }

            }
        }, 0, 5);
    }

    /**
     * Cancels only the task stored in timer; each new scroll task replaces that reference.
     */
    private void cancelTimer(){
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Setting the selected and normal font size
     */
    public WheelView setTextSizes(float selectedSize, float normalSize) {
        // Converts sp to px. Item height is re-measured only once selectedPaint exists, that is,
        // after construction.
        selectedTextSize = DensityUtils.spToPx(getContext(), selectedSize);
        normalTextSize = DensityUtils.spToPx(getContext(), normalSize);
        if (normalPaint != null) {
            normalPaint.setTextSize(normalTextSize);
        }
        if (selectedPaint != null) {
            selectedPaint.setTextSize(selectedTextSize);
            measureItemHeight();
        }
        return this;
    }
    /**
     * Set the selected font color
     */
    public WheelView setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        if (selectedPaint != null) {
            selectedPaint.setColor(selectedColor);
        }
        return this;
    }

    /**
     * Callback Method Data Update
     */
    protected void notifySelected() {
        notifyItemSelected();

    }

    /**
     * Inertia scroll
     * @param velocityY fling velocity on the Y axis
     */
    protected void startFling(float velocityY) {
        // On the first run the speed is clamped to ±3000 px/s. Each 5 ms tick then moves v×10/1000
        // px and cuts |v| by 20; 3000 starts at 30 px per tick and reaches 0 after 150 ticks (0.75
        // s). A positive velocity lowers scrollOffset, and at the end the task hands over to a
        // snap.
        final Timer flingTimer = new Timer();
        timer = flingTimer;
        flingTimer.schedule(new TimerTask() {
            float doubleVelocityY = Integer.MAX_VALUE;
            @Override
            public void run() {
                // Integer.MAX_VALUE marks that the first run has not yet set the velocity; the
                // other timer tasks use the same marker.
                if(doubleVelocityY == Integer.MAX_VALUE){
                    if (Math.abs(velocityY) > 3000) {
                        if (velocityY > 0.0F) {
                            doubleVelocityY = 3000.0F;
                        } else {
                            doubleVelocityY = -3000.0F;
                        }
                    } else {
                        doubleVelocityY = velocityY;
                    }
                }


                if (Math.abs(doubleVelocityY) >= 0.0F && Math.abs(doubleVelocityY) <= 10.0F) {
                    flingTimer.cancel();
                    post(() -> startSnapAnimation());
                } else {
                    int i = (int) (((doubleVelocityY * 10.0F) / 1000.0F));
                    scrollOffset -= i;
                    if (!cyclic) {
                        // Non-cyclic range runs from −initIndex slots to (size−1−initIndex) slots,
                        // so drawIndex stays in the list; with initIndex 0, five values and 100 px
                        // slots that is 0 to 400.
                        if (scrollOffset <= ((int) (-initIndex * (lineSpacingMultiplier * itemHeight))))
                            scrollOffset = (int) (-initIndex * (lineSpacingMultiplier * itemHeight));
                        else if (scrollOffset >= (int) ((values.size() - 1 - initIndex) * (lineSpacingMultiplier * itemHeight)))
                            scrollOffset = (int) ((values.size() - 1 - initIndex) * (lineSpacingMultiplier * itemHeight));
                    }
                    if (doubleVelocityY < 0.0F)
                        doubleVelocityY = doubleVelocityY + 20F;
                    else {
                        doubleVelocityY = doubleVelocityY - 20F;
                    }
                    postInvalidate();
                }
            }
        }, 0, 5);
    }
    /**
     * Reset Data
     */
    public void reset(){
        // Returns to the first item without notifying the listener, stopping any running task.
        scrollOffset = 0;
        initIndex = 0;
        drawIndex = 0;
        cancelTimer();
        invalidate();
    }

    /**
     * Moves a fixed 10 px per 5 ms tick, then snaps. From currentIndex 2 to index 5 with 100 px
     * slots, remaining is 300 and velocityY −1000, so y is −10 and scrollOffset rises 10 per tick
     * for 30 ticks.
     */
    public void smoothScrollTo(final int index){
        cancelTimer();
        final Timer scrollTimer = new Timer();
        timer = scrollTimer;
        scrollTimer.schedule(new TimerTask() {
            float remaining = Integer.MAX_VALUE;
            float velocityY = 0;

            @Override
            public void run() {

                if (remaining == Integer.MAX_VALUE) {
                    remaining = ((index - currentIndex) * lineSpacingMultiplier * itemHeight);
                    if (index > currentIndex)
                        velocityY = -1000F;
                    else
                        velocityY = 1000F;
                }

                if (Math.abs(remaining) < 1) {
                    scrollTimer.cancel();
                    post(() -> startSnapAnimation());

                } else {
                    int y = (int) (((velocityY * 10.0F) / 1000.0F));
                    // Avoid scrolling beyond maximum when scrolling fast
                    if (Math.abs(remaining) < Math.abs(y)) {
                        // Trims the last step so the scroll lands exactly on the target distance.
                        y = (int) -remaining;
                    }
                    scrollOffset -= y;
                    remaining += y;
                    postInvalidate();
                }
            }

        }, 0, 5);
    }

    public int getCenterBottom() {
        return centerBottom;
    }


    public int getCenterTop() {
        return centerTop;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public String getCurrentValue(){
        // Empty when currentIndex is negative, which onDraw sets when indexOf finds no match.
        return currentIndex < 0 ? "" : values.get(currentIndex);
    }

    public List<String> getValues() {
        return values;
    }
    
    /**
     * Draw items
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (values == null) {
            super.onDraw(canvas);
            return;
        }
        // Reallocated only when visibleCount has changed since the last draw.
        if(visibleItems == null || visibleItems.length != visibleCount){
            visibleItems = new String[visibleCount];
        }
        updateIndex();
        int offset = (int) (scrollOffset % (lineSpacingMultiplier * itemHeight));
        // Add the visible values
        int indexOffset = visibleCount / 2;
        for (int i = 0; i < visibleCount; i++) {
            // Slots are centred on drawIndex: with 9 slots indexOffset is 4, so slot 4 holds
            // drawIndex and slot 0 holds drawIndex−4. A non-cyclic wheel pads out-of-range slots
            // with empty strings.
            int itemIndex = drawIndex - (indexOffset - i);
            if(cyclic){
                if(itemIndex < 0){
                    // Wraps negatives into range, e.g. −2 with 5 values gives (−2+5)%5 = 3.
                    itemIndex = (itemIndex % values.size() + values.size()) % values.size();
                }
                if(itemIndex > values.size() - 1){
                    itemIndex = itemIndex % values.size();
                }
                visibleItems[i] = values.get(itemIndex);
            }else if(itemIndex < 0){
                visibleItems[i] = "";
            } else if(itemIndex > values.size() - 1){
                visibleItems[i] = "";
            } else {
                visibleItems[i] = values.get(itemIndex);
            }
        }

        // Draw the split line upper and lower
        linePaint.setColor(lineColor);
        canvas.drawLine(0.0F, centerTop, drawWidth, centerTop, linePaint);
        canvas.drawLine(0.0F, centerBottom, drawWidth, centerBottom, linePaint);

        int paddingR = getPaddingRight(), paddingL = getPaddingLeft();
        
        // -1 means no highlight band between the centre lines.
        if(lineBackgroundColor != -1){
            linePaint.setColor(lineBackgroundColor);
            canvas.drawRect(0.0F, centerTop, drawWidth, centerBottom, linePaint);
        }

        // Draw each item
        for (int i = 0; i < visibleCount; i++) {
            canvas.save();
            double radian = Math.PI * (i * itemHeight * lineSpacingMultiplier - offset) / arcLength;
            float itemAngle = (float) (90D - (radian / Math.PI) * 180D);
            // First pass the back, not processed
            if (itemAngle >= 90F || itemAngle <= -90F) {
                canvas.restore();
                continue;
            }

            // After drawing, first transform the canvas, then we can directly use the origin for drawing
            int offsetX = (int)((int) (radius - Math.cos(radian) * radius) - (Math.sin(radian) * itemHeight) / 2D);

            canvas.translate(0.0F, offsetX);
            // Items near the edges are flattened by sin(radian); the centre slot is drawn at full
            // height.
            canvas.scale(1.0F, (float) Math.sin(radian));



            // Each paint measures its own width, so text is centred within the padding in both
            // styles.
            int selectedX = (drawWidth - paddingR - paddingL - measureText(visibleItems[i], selectedPaint)) / 2 + paddingL;
            int normalX = (drawWidth - paddingR - paddingL - measureText(visibleItems[i], normalPaint)) / 2 + paddingL;

            // An item crossing a centre line is drawn twice with clips, in the normal style on the
            // outer side and the selected style on the inner side, so its colour changes at the
            // line. The bottom-line case mirrors this.
            if (offsetX <= centerTop && itemHeight + offsetX >= centerTop) {
                // The top line is crossed
                canvas.save();
                canvas.clipRect(0, 0, drawWidth, centerTop - offsetX);
                canvas.drawText(visibleItems[i], normalX, itemHeight, normalPaint);
                canvas.restore();

                canvas.save();
                canvas.clipRect(0, centerTop - offsetX, drawWidth, (int) (itemHeight * lineSpacingMultiplier));
                canvas.drawText(visibleItems[i], selectedX, itemHeight, selectedPaint);
                canvas.restore();

            } else if (offsetX <= centerBottom && itemHeight + offsetX >= centerBottom) {
                // The bottom line is crossed
                canvas.save();
                canvas.clipRect(0, 0, drawWidth, centerBottom - offsetX);
                canvas.drawText(visibleItems[i], selectedX, itemHeight, selectedPaint);
                canvas.restore();

                canvas.save();
                canvas.clipRect(0, centerBottom - offsetX, drawWidth, (int) (itemHeight * lineSpacingMultiplier));
                canvas.drawText(visibleItems[i], normalX, itemHeight, normalPaint);
                canvas.restore();

            } else if (offsetX >= centerTop && offsetX + itemHeight <= centerBottom) {
                // In the middle of two straight lines
                canvas.clipRect(0, 0, drawWidth, (int) (itemHeight * lineSpacingMultiplier));
                canvas.drawText(visibleItems[i], selectedX, itemHeight, selectedPaint);
                // Only an item lying wholly between the lines becomes currentIndex, and the
                // listener is told only when the index changes. Duplicate strings report their
                // first index.
                int currentIndex = values.indexOf(visibleItems[i]);
                if(this.currentIndex != currentIndex){
                    this.currentIndex = currentIndex;
                    notifyItemSelected();
                    markInitialized();
                }

            } else {
                // In addition to the parts in the middle of the two straight lines
                canvas.clipRect(0, 0, drawWidth, (int) (itemHeight * lineSpacingMultiplier));
                canvas.drawText(visibleItems[i], normalX, itemHeight, normalPaint);
            }
            canvas.restore();
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed by the drum geometry and ignores the height spec; width is the spec's
        // size. measuredHeight stays 0 until values is set.
        updateLayoutMetrics();
        drawWidth = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(drawWidth, measuredHeight);
    }

    private Paint linePaint;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y is used. Each move adds the finger's upward travel to scrollOffset,
                // so dragging up brings later items to the centre.
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = event.getRawY();
                deltaY = downY - moveY;
                downY = moveY;
                scrollOffset = (int) (scrollOffset + deltaY);
                if(!cyclic){
                    if (scrollOffset <= ((int) (-initIndex * (lineSpacingMultiplier * itemHeight))))
                        scrollOffset = (int) (-initIndex * (lineSpacingMultiplier * itemHeight));
                    else if (scrollOffset >= (int) ((values.size() - 1 - initIndex) * (lineSpacingMultiplier * itemHeight)))
                        scrollOffset = (int) ((values.size() - 1 - initIndex) * (lineSpacingMultiplier * itemHeight));
                }


                invalidate();
                break;
            default:
                break;
        }
        if(gestureDetector != null){
            // A snap starts only on an ACTION_UP the detector did not consume; a fling, or a tap
            // that starts a scroll, finishes with its own snap.
            if(!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP){
                startSnapAnimation();
            }
        }
        // Every touch event is consumed, so a parent view never receives it.
        return true;
    }

    /**
     * Set whether WheelView can be cycled or not (default is yes)
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        // Sets initIndex to 0, so the mid-list default in updateLayoutMetrics no longer applies.
        setInitIndex(0);
    }

    /**
     * Set IniIndex
     */
    public void setInitIndex(int initIndex) {
        this.initIndex = initIndex;
    }
    /**
     * Color of upper and lower boundary lines
     */
    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    /**
     * Set the line spacing multiplier
     */
    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        // drawIndex uses the new value at once, but arcLength, radius and the centre lines change
        // only when updateLayoutMetrics next runs, from setValues or onMeasure.
        this.lineSpacingMultiplier = lineSpacingMultiplier;
    }

    /**
     * Set Event Listening Processing
     */
    public void setOnChangeListener(OnItemSelectedListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        this.clickListener = l;
    }

    /**
     * Set up an array of data sources
     */
    public void setValues(List<String> items) {
        // Stores the caller's list itself and recomputes geometry and the starting drawIndex;
        // scrollOffset is kept as it was.
        this.values = items;
        updateLayoutMetrics();
        invalidate();
    }

    public void setValues(String... items){
        setValues(Arrays.asList(items));
    }
    /**
     * Set the number of visible items
     */
    public void setVisibleItemCount(int count) {
        // Like the line spacing, it affects geometry only after updateLayoutMetrics runs again,
        // though onDraw uses it at once for the slot count.
        visibleCount = count;
    }
}
