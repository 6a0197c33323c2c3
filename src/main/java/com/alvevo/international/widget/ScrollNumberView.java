/*
 * Renders an integer as a row of digit glyphs; when the value changes, each changed position
 * slides the old glyph out and the new one in with cross-faded alpha. setNumber turns the number
 * into characters and, when reversed is set, stores them right to left. It keeps the previous
 * array so drawDigits can compare position by position. A 400 ms decelerating animator drives
 * progress, which is -1 when idle. Digit width and height come from the paint's font metrics in
 * onSizeChanged and setTextSize. Changes are animated only while the window is visible; otherwise
 * the new digits are drawn immediately.
 */
package com.alvevo.international.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.alvevo.international.Styleables;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;

import java.util.Arrays;

public class ScrollNumberView extends View {

    private Paint paint;
    private int currentNumber = 0;
    private char[] digits = "0".toCharArray();
    private char[] oldDigits;
    private int textColor = 0xff222222;
    /**
     * Multiplies digitHeight to give both the slide distance and the clip height of a transition.
     */
    private float scaleFactor = 1.5f;
    /**
     * -1 means no transition; otherwise it is the animator's current value between 0 and 1.
     */
    private float progress = -1;
    private boolean ascending;
    /**
     * When true, digits are stored least significant first and laid out leftward from the right
     * edge, so the number stays right-aligned.
     */
    private boolean reversed;
    /**
     * Half the font's full line height; baselines and clipping are measured from it.
     */
    private float digitHeight;
    private float textPadding;
    private float digitWidth;
    /**
     * True only while the window is visible; setDigits animates only then.
     */
    private boolean visible = false;

    ValueAnimator animator;
    public static final DecelerateInterpolator interpolator = new DecelerateInterpolator();

    public ScrollNumberView(Context context) {
        this(context, null);
    }

    public ScrollNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Reads five attributes by index from the component's styleable, each with a default; the
        // array is recycled before the paint is built.
        final TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.ComponentStyleables.ScrollNumberView);
        textPadding = ta.getDimension(3, DensityUtils.dpToPx(getContext(), 1.5f));
        scaleFactor = ta.getFloat(1, scaleFactor);
        reversed = ta.getBoolean(0, false);
        textColor = ta.getColor(2, textColor);
        final float textSize = ta.getDimension(4,
                DensityUtils.spToPx(this.getContext(), 13));
        ta.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(textColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1.0f);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(textSize);
        Typeface type = ViewUtils.getCustomFont(getContext());
        // The custom font is applied only when one exists and differs from the paint's current
        // typeface.
        if (type != null && !type.equals(paint.getTypeface())) {
            paint.setTypeface(type);
        }
    }

    private void drawDigits(Canvas canvas) {
        int digitsCount = digits.length;
        // Loops over the longer of the old and new arrays so that positions dropped by a shorter
        // number still animate out; a missing position reads as char 0.
        int itemCount = oldDigits != null && oldDigits.length > digitsCount ? oldDigits.length : digitsCount;
        char oldDigit;
        char newDigit;
        for (int i = 0; i < itemCount; i++) {
            if (i >= digits.length) {
                newDigit = 0;
            } else {
                newDigit = this.digits[i];
            }
            if (oldDigits != null && i < oldDigits.length) {
                oldDigit = oldDigits[i];
            } else {
                oldDigit = 0;
            }
            // A position animates only during a transition and only if its character changed;
            // otherwise an existing new digit is drawn in place.
            if (progress >= 0 && oldDigit != newDigit) {
                canvas.save();
                if (reversed) {
                    // Each slot is digitWidth plus padding wide, e.g. width 10 and padding 2 put
                    // slot 2 at x 24, or at 100 - 36 = 64 from a 100px-wide view when reversed.
                    canvas.translate(getWidth() - (digitWidth + textPadding) * (i + 1), digitHeight / 2);
                } else {
                    canvas.translate((digitWidth + textPadding) * i, digitHeight / 2);
                }
                drawDigitTransition(canvas, oldDigit, newDigit, digitHeight * scaleFactor);
                canvas.restore();
            } else if (i < digits.length) {
                paint.setColor(textColor);
                if (reversed) {
                    canvas.drawText(digits, i, 1, getWidth() - (digitWidth + textPadding) * (i + 1), digitHeight / 2, paint);
                } else {
                    canvas.drawText(digits, i, 1, i * (digitWidth + textPadding), digitHeight / 2, paint);
                }
            }
        }
    }

    /**
     * Ascending, progress runs 1 to 0, so the old glyph rises from 0 to -1.3 shift while fading
     * out and the new one rises from 1.3 shift to 0 while fading in; descending mirrors this
     * downward, e.g. shift 30 at progress 0.5 puts the glyphs at -19.5 and 19.5 with alpha 0.5
     * each.
     */
    private void drawDigitTransition(Canvas canvas, char oldDigit, char newDigit, float shift) {
        // Nothing is drawn when the position is absent in both arrays.
        if (oldDigit > 0 || newDigit > 0) {
            canvas.save();
            // Clips to one digit column, 2 * shift tall, so the glyphs vanish as they slide away.
            canvas.clipRect(0, -shift - digitHeight / 2, digitWidth, shift - digitHeight / 2);
            final float topP = 1.0f - progress;
            final float top1 = shift * 1.3f * progress;
            final float top2 = -1.3f * shift * topP;
            final float newYTop;
            final float oldYTop;
            if (ascending) {
                oldYTop = top2;
                newYTop = top1;
            } else {
                oldYTop = top1;
                newYTop = top2;
            }
            if (oldDigit > 0) {
                paint.setColor(DensityUtils.colorWithAlpha(textColor, ascending ? progress : topP));
                canvas.drawText(String.valueOf(oldDigit), 0, oldYTop, paint);
            }
            if (newDigit > 0) {
                paint.setColor(DensityUtils.colorWithAlpha(textColor, !ascending ? progress : topP));
                canvas.drawText(String.valueOf(newDigit), 0, newYTop, paint);
            }
            canvas.restore();
        }
    }

    private void setDigits(char[] digits, int animate) {
        if (digits != null) {
            // The array is reversed in place before the comparison, so it matches how the stored
            // digits are kept.
            if (reversed) {
                int i = 0;
                int j = digits.length - 1;
                while (i < j) {
                    final char b = digits[j];
                    digits[j] = digits[i];
                    digits[i++] = b;
                    j--;
                }
            }
            if (!Arrays.equals(this.digits, digits)) {
                // The previous array is kept for drawDigits to compare against; equal arrays
                // change nothing.
                this.oldDigits = this.digits;
                this.digits = digits;
                // A positive animate slides as ascending, a negative one as descending, and zero
                // (or a hidden window) redraws at once.
                if (visible && animate != 0) {
                    startAnimation(animate > 0);
                } else {
                    cancelAnimation();
                    invalidate();
                }
            }
        }
    }

    private void measureDigits() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;
        // Every position uses the width of "0", so the digits sit on a fixed grid.
        digitWidth = paint.measureText("0");
        digitHeight = textHeight / 2.0f;
    }

    public void cancelAnimation() {
        // Setting progress first makes the next draw static, even if no animator is running.
        progress = -1;
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    public void setNumber(int number, boolean animate) {
        // The direction is taken before currentNumber is overwritten, e.g. going from 9 to 10 is
        // ascending and yields the digits "10".
        final boolean ascending = number > this.currentNumber;
        this.currentNumber = number;
        setDigits(String.valueOf(number).toCharArray(), animate ? ascending ? 1 : -1 : 0);
    }

    public void startAnimation(final boolean ascending) {
        cancelAnimation();
        this.ascending = ascending;
        final float startValue = ascending ? 1.0f : 0.0f;
        // Runs from 1 to 0 when ascending and from 0 to 1 when descending, matching the alpha and
        // offset formulas in drawDigitTransition.
        animator = ValueAnimator.ofFloat(startValue, 1.0f - startValue);
        animator.setDuration(400);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(animation -> {
            progress = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public int getCurrentNumber() {
        return currentNumber;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int saveCount = canvas.save();
        paint.setColor(textColor);
        // Moves the origin to the vertical middle; digit baselines sit digitHeight / 2 below it.
        canvas.translate(0, getHeight() / 2);
        drawDigits(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Font metrics are measured here rather than in the constructor.
        measureDigits();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
    }

    public void setTextPadding(float textPadding) {
        this.textPadding = textPadding;
        invalidate();
    }

    public void setTextSize(float size) {
        // The digit metrics are re-measured so the slot width and transition height follow the new
        // size.
        paint.setTextSize(size);
        measureDigits();
        invalidate();
    }
}
