/*
 * A vertical letter index: the view height is split into letter-count + 2 equal slots, the first
 * and last left empty, and each letter is drawn centred in its slot. Touch down and move report
 * the letter under the finger only when it changes, while lifting the finger always reports it and
 * resets the tracking. setEtters replaces the letters and recomputes the slot height from the last
 * known view height.
 */
package com.alvevo.international.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首字母索引
 */
public class QuickIndexBar extends View {
    /**
     * Holds a copy of the list passed to setEtters, not the caller's list.
     */
    private List<String> letters = new ArrayList<>();

    private float viewWidth;

    private Paint paint;

    private int viewHeight;

    /**
     * View height divided by letter count + 2, leaving one empty slot above and below the letters.
     */
    private float itemHeight;

    private Rect textBounds = new Rect();

    private LetterListener listener;

    public QuickIndexBar(Context context) {
        this(context, null);
    }

    public QuickIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    public LetterListener getListener() {
        return listener;
    }

    private void initPaint(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtils.sp2px(getContext(), 10));

        paint.setColor(getResources().getColor(R.color.black));

        Typeface customFont = ViewUtils.getCustomFont(getContext());

        if (customFont != null && !customFont.equals(paint.getTypeface())) {
            paint.setTypeface(customFont);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pos = 0;
        for (String l : letters) {
            // Baseline = centre of slot pos+1 plus half the glyph height. With a 280px height and
            // 26 letters, slots are 10px, so letter 0 sits at 10 + 5 + h/2.
            float x = ((int) viewWidth) / 2f;

            paint.getTextBounds(l, 0, l.length(), textBounds);
            float y = itemHeight / 2 + textBounds.height() / 2f + (pos + 1) * itemHeight;

            canvas.drawText(l, x, (int) y, paint);

            pos++;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Stored for setEtters, which recomputes slot height when the letters change after layout.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // Skipped with no letters, leaving the earlier slot height in place.
        if (letters.size() > 0) {
            itemHeight = viewHeight * 1f / (letters.size() + 2);
        }
    }

    /**
     * The last reported index, so dragging within one slot reports its letter only once; −1 means
     * no gesture is in progress.
     */
    int lastIndex = -1;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the view does not consume touches.
        if (listener == null) {
            return false;
        }

        int currIndex;

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                // Slot index minus one for the empty top slot: y = 25 with 10px slots gives 2 − 1
                // = 1. Indexes outside the letters, such as the top and bottom slots, are ignored.
                currIndex = (int) (event.getY() / itemHeight) - 1;
                if (currIndex >= 0 && currIndex < letters.size() && lastIndex != currIndex) {
                    listener.onLetterChanged(letters.get(currIndex));
                    lastIndex = currIndex;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                currIndex = (int) (event.getY() / itemHeight) - 1;
                if (currIndex >= 0 && currIndex < letters.size() && lastIndex != currIndex) {
                    listener.onLetterChanged(letters.get(currIndex));
                    lastIndex = currIndex;
                }
                break;
            case MotionEvent.ACTION_UP:
                currIndex = (int) (event.getY() / itemHeight) - 1;
                if (currIndex >= 0 && currIndex < letters.size()) {
                    // Reported even if it matches lastIndex, so lifting the finger may repeat the
                    // letter just reported.
                    listener.onLetterChanged(letters.get(currIndex));
                }
                lastIndex = -1;
                break;
        }
        // Every action is consumed so the view keeps receiving moves and the final up.
        return true;
    }

    public interface LetterListener {
        void onLetterChanged(String letter);
    }

    public void setEtters(List<String> letters){
        this.letters.clear();
        this.letters.addAll(letters);
        // Uses the height from the last onSizeChanged; before the first layout that is 0, and
        // slots stay 0 until a size change arrives.
        itemHeight = viewHeight * 1f / (letters.size() + 2);
        invalidate();
    }

    /**
     * Passing null makes onTouchEvent stop consuming touches.
     */
    public void setListener(LetterListener mListener){
        this.listener = mListener;
    }

}
