/*
 * Draws a time board: a dashed circle, two horizontal rules, a title above, a subtitle below and a
 * time string such as 00h00m00s between them, with changed digits sliding into place.
 * setCurrentTime keeps the old and new character arrays and either starts a 400 ms ValueAnimator
 * or just invalidates. Each animation frame writes animProgress and redraws. onDraw moves the
 * origin to the view centre, then drawClockFace and drawTimeText lay everything out around it,
 * calling drawFlipDigit for each changed digit. Text size and character width come from
 * updateTextSizes, which onSizeChanged runs after computing the radius.
 */
package com.alvevo.international.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;

import java.util.Arrays;

public class TimeBoardView extends View {

    /**
     * Sets the initial time and the only length setCurrentTime accepts. It also sets the text size
     * budget: nine characters spread across the diameter.
     */
    private final String placeholderText = "00h00m00s";
    private Paint ringPaint;
    private Paint numberPaint;
    private Paint titlePaint;
    private DashPathEffect dashEffect;
    private int ringColor = 0xEC394151;
    private int textColor = 0xFF222222;
    private float strokeWidth;
    private float radius;
    private int height;
    private float textHalfHeight;
    private int width;
    private float charAdvance;
    ValueAnimator animator;
    /**
     * Otherwise it runs from 0 to 1 from the animator. After an animation ends it stays at 1, so
     * changed digits are still drawn through drawFlipDigit, at rest, until resetAnimation.
     */
    private float animProgress;  //-1表示无动画
    /**
     * The time shown before the latest change, compared position by position with currentTime to
     * decide which digits flip.
     */
    private char[] previousTime;
    private char[] currentTime = placeholderText.toCharArray();
    private String title = App.getResString(R.string.match_board_title);
    private String subtitle = App.getResString(R.string.match_board_subtitle);
    private boolean needAnim = false;
    private float textSize;
    private float spacing;

    public TimeBoardView(Context context) {
        this(context, null);
    }

    public TimeBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animProgress = -1;
        initPaints();
    }

    /**
     * Called with the canvas already translated to the digit's left baseline. The clip keeps a
     * cell from flipSize above the baseline to a tenth of it below. The old character moves down
     * by flipSize*p with fade factor 1-p and vanishes under the clip, while the new one drops from
     * flipSize above to the baseline. Example: flipSize 56 at p 0.5 puts the old baseline at 28
     * and the new one at -28.
     */
    private void drawFlipDigit(Canvas canvas, char oldChar, char newChar, float flipSize) {
        float cellHeight = flipSize;
        numberPaint.setTextSize(textSize);

        canvas.save();

        // 裁剪可见区域
        canvas.clipRect(0, -cellHeight, cellHeight, cellHeight * 0.1f);

        // 旧字符滑出
        if (animProgress != 1.0f) {
            // Skipped once p is exactly 1, where the fade factor would be 0.
            numberPaint.setColor(DensityUtils.applyAlpha(textColor, 1.0f - animProgress));
            float oldOffset = cellHeight * animProgress;
            canvas.drawText(String.valueOf(oldChar), 0, oldOffset, numberPaint);
        }

        // 新字符滑入
        numberPaint.setColor(textColor);
        float newOffset = -cellHeight * (1.0f - animProgress);
        canvas.drawText(String.valueOf(newChar), 0, newOffset, numberPaint);

        canvas.restore();
    }

    private void drawTimeText(Canvas canvas) {
        // The title is 3/5 of digit size with its baseline three spacings above the digit band.
        // The subtitle is 1/3 size, two spacings below. Both are centred on x 0 through
        // titlePaint's CENTER alignment.
        titlePaint.setTextSize(textSize * 3.0f / 5);
        canvas.drawText(title, 0, -textHalfHeight - spacing * 3, titlePaint);
        titlePaint.setTextSize(textSize / 3.0f);
        canvas.drawText(subtitle, 0, textHalfHeight + spacing * 2, titlePaint);
        int len = currentTime.length;
        // Characters use a fixed advance and LEFT alignment. With 9 characters offsetX is 4
        // advances, so character i starts at (i-4)*charAdvance and the fifth starts at x 0.
        float offsetX = charAdvance * len * 0.5f - charAdvance * 0.5f;
        for (int i = 0; i < len; i++) {
            char cur = currentTime[i];
            numberPaint.setColor(textColor);
            // Unit letters are drawn at a third of the size on the same baseline and never flip.
            // The text size is set again for each character because numberPaint is shared.
            if (cur == 'h' || cur == 'm' || cur == 's') {
                numberPaint.setTextSize(textSize / 3.0f);
                canvas.drawText(currentTime, i, 1, i * charAdvance - offsetX, textHalfHeight / 2, numberPaint);
            } else {
                //当时间没有动，或者前后位数没有不一致时，按无动画处理
                if (animProgress < 0 || previousTime == null || previousTime.length != len || previousTime[i] == cur) {
                    numberPaint.setTextSize(textSize);
                    canvas.drawText(currentTime, i, 1, i * charAdvance - offsetX, textHalfHeight / 2, numberPaint);
                    continue;
                }
                // Reached only while animating, when this digit differs from the same position in
                // previousTime. The canvas is moved so drawFlipDigit works from (0,0), with a cell
                // 1.4 advances tall.
                canvas.save();
                canvas.translate(i * charAdvance - offsetX, textHalfHeight / 2);
                drawFlipDigit(canvas, previousTime[i], cur, 1.4f * charAdvance);
                canvas.restore();
            }
        }
    }

    private void initPaints() {
        float[] dashIntervals = new float[2];
        // The dash pattern is 4dp drawn and 2dp gap, starting 1px into the pattern. The ring
        // stroke is half a dp.
        dashIntervals[0] = DensityUtils.dpToPx(getContext(), 4);
        dashIntervals[1] = DensityUtils.dpToPx(getContext(), 2);
        dashEffect = new DashPathEffect(dashIntervals, 1);
        strokeWidth = DensityUtils.dpToPx(getContext(), 1) / 2f;

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true); // 设置画笔为抗锯齿
        ringPaint.setDither(true); // 设置画笔为抖动模式
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE); // 设置空心  
        ringPaint.setStrokeWidth(strokeWidth); // 边框宽度  
        ringPaint.setPathEffect(dashEffect);


        titlePaint = new Paint();
        titlePaint.setAntiAlias(true); // 设置画笔为抗锯齿
        titlePaint.setDither(true); // 设置画笔为抖动模式
        titlePaint.setColor(textColor);
        titlePaint.setStyle(Paint.Style.FILL);
        titlePaint.setStrokeWidth(1);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        // Custom fonts are applied only when available. titlePaint also draws the two rules in
        // drawClockFace.
        Typeface tf = ViewUtils.getCustomFont(getContext());
        if (tf != null && !tf.equals(titlePaint.getTypeface()))
            titlePaint.setTypeface(tf);

        numberPaint = new Paint();
        numberPaint.setAntiAlias(true); // 设置画笔为抗锯齿
        numberPaint.setDither(true); // 设置画笔为抖动模式
        numberPaint.setColor(textColor);
        numberPaint.setStyle(Paint.Style.FILL);
        numberPaint.setStrokeWidth(1);
        numberPaint.setTextAlign(Paint.Align.LEFT);
        tf = ViewUtils.getNumberFont(getContext());
        if (tf != null && !tf.equals(numberPaint.getTypeface()))
            numberPaint.setTypeface(tf);
        spacing = DensityUtils.dpToPx(getContext(), 10);
    }

    /**
     * Divides the diameter among the placeholder's characters, so radius 180 gives a 40px size.
     * charAdvance is the average measured width of the placeholder at that size, and
     * textHalfHeight is half the font's top-to-bottom extent.
     */
    private void updateTextSizes() {
        // 计算最佳字体大小
        float size = radius * 2 / placeholderText.length();
        numberPaint.setTextSize(size);
        Paint.FontMetrics fm = numberPaint.getFontMetrics();
        float h = fm.bottom - fm.top;//字符高度

        // 计算字符实际宽度
        charAdvance = numberPaint.measureText(placeholderText) / placeholderText.length();
        textHalfHeight = h / 2;

        textSize = size;
    }

    /**
     * Cancels any running animation first, so a new time restarts from 0. The animator and its
     * listener are made once and reused; the listener sets animProgress and invalidates on each
     * frame.
     */
    public void startAnimation() {
        resetAnimation();
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(400);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(animation -> {
                animProgress = (Float) animation.getAnimatedValue();
                invalidate();
            });
        }
        animator.start();
    }

    public void drawClockFace(Canvas canvas) {
        // drawCircle参数说明：
        // 参数1：圆心的x坐标
        // 参数2：圆心的y坐标
        // 参数3：圆的半径
        // 参数4：绘制时所使用的画笔
        canvas.drawCircle(0, 0, radius, ringPaint);
        // Each rule spans three quarters of the radius on each side. The upper rule sits one
        // spacing above the digit band, the lower one spacing below twice textHalfHeight.
        canvas.drawLine(-radius * 3.0f / 4, -textHalfHeight - spacing,
                radius * 3.0f / 4, -textHalfHeight - spacing, titlePaint);
        canvas.drawLine(-radius * 3.0f / 4, textHalfHeight * 2 + spacing,
                radius * 3.0f / 4, textHalfHeight * 2 + spacing, titlePaint);
    }

    public void resetAnimation() {
        // Back to -1 so drawTimeText draws every digit statically, even if the animator had
        // already finished.
        animProgress = -1;
        if (animator != null && animator.isRunning())
            animator.cancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a running animation when the view leaves the window.
        resetAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // All drawing methods use coordinates relative to this centre.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        drawClockFace(canvas);
        drawTimeText(canvas);
        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same square rule as ShineBgView: dimensions given as AT_MOST or under 40dp are ignored,
        // and the larger remaining one, or else 40dp, is used, capped at screen width.
        int defaultSize = DensityUtils.dpToPx(getContext(), 40);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        if (wMode == MeasureSpec.AT_MOST || (wMode == MeasureSpec.EXACTLY && width < defaultSize)) {
            width = 0;
        }
        if (hMode == MeasureSpec.AT_MOST || (hMode == MeasureSpec.EXACTLY && height < defaultSize)) {
            height = 0;
        }
        if (width != 0 || height != 0) {
            defaultSize = Math.max(width, height);
        }
        defaultSize = Math.min(ViewUtils.getScreenWidth(getContext()), defaultSize);
        setMeasuredDimension(defaultSize, defaultSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        height = h - getTop() - getPaddingBottom();
        width = w - getPaddingLeft() - getPaddingRight();

        // Uses horizontal padding for both axes and subtracts the stroke so the ring fits.
        // Example: 400x400 with 20px padding on each side and a 1.5px stroke gives radius 179.25.
        // updateTextSizes must follow, since the sizes depend on radius.
        radius = (Math.min(w, h) - getPaddingLeft() - getPaddingRight() - strokeWidth) / 2;
        updateTextSizes();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int v) {
        super.onWindowVisibilityChanged(v);
        // Animation runs only while the window is visible. Each visibility change overwrites any
        // value given to setNeedAnim.
        needAnim = v == View.VISIBLE;
    }

    public void setCurrentTime(long time) {
        // The time is formatted by StringUtils.formatTime; a result whose length differs from the
        // placeholder is ignored.
        setCurrentTime(StringUtils.formatTime(time, null).toCharArray());
    }

    public void setCurrentTime(String time) {
        // A null string throws NullPointerException here, before the char[] overload's null check.
        setCurrentTime(time.toCharArray());
    }

    /**
     * Ignores null, unchanged and different-length input. Arrays are kept by reference, not
     * copied, so later changes to a passed array show on the next draw.
     */
    public void setCurrentTime(char[] newTime) {
        //长度暂定不能变化
        if (newTime != null && !Arrays.equals(currentTime, newTime) && newTime.length == currentTime.length) {
            previousTime = currentTime;
            currentTime = newTime;
            if (needAnim)
                startAnimation();
            else
                invalidate();
        }
    }

    public void setHint(String hint) {
        // Null is ignored. There is no invalidate, so new text appears on the next redraw.
        if (hint != null)
            subtitle = hint;
    }

    public void setNeedAnim(boolean needAnim) {
        this.needAnim = needAnim;
    }

    public void setTitle(String title) {
        // Same rule as setHint.
        if (title != null)
            this.title = title;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
