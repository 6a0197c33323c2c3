/*
 * An EditText that applies the app's custom font and adds a click on the right compound drawable.
 * Password fields use the custom font while empty and monospace once they have text. setTypeface
 * falls back to the system default when a font measures under 5 px tall. onTouchEvent follows a
 * touch from down to up through touchStartedInRightArea, and it calls the registered
 * CompoundRightClickListener only when the touch both starts and ends over the right drawable.
 */
package com.alvevo.international.widget.font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.alvevo.international.util.Logger;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.SimpleTextWatcher;

import java.util.Arrays;

@SuppressLint("AppCompatCustomView")
public class EditText extends android.widget.EditText{

    public EditText(Context context) {
        super(context);
        applyCustomFont(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context);
    }

    public EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context);
    }

    private void applyCustomFont(final Context context) {
        // Fonts are skipped in layout-editor preview mode.
        if (!isInEditMode()) {
            final Typeface customFont = ViewUtils.getCustomFont(context);
            if (isPasswordInput()) {
                setTypeface(customFont);
                addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // An empty field (hint shown) keeps the custom font, and any typed text
                        // switches to monospace.
                        if (getText().toString().length() > 0) {
                            setTypeface(Typeface.MONOSPACE);
                        } else {
                            setTypeface(customFont);
                        }
                    }
                });
            } else {
                setTypeface(customFont);
            }
        }
    }

    /**
     * Set by a down press inside the right drawable area. Cleared when a move leaves the area or
     * on cancel.
     */
    boolean touchStartedInRightArea;

    private boolean isInRightDrawableArea(int x, int y) {
        // The area runs across the full height, from where the right compound padding begins to
        // where the plain right padding begins, covering the drawable and its drawable padding.
        return x >= (getWidth() - getCompoundPaddingRight()) && x <= (getWidth() - getPaddingRight()) && y >= 0 && y <= getHeight();
    }

    private CompoundRightClickListener compoundRightClickListener;

    private boolean isPasswordInput() {
        // This is an exact match, so a password type with any extra flag or variation is not
        // treated as a password.
        return getInputType() == (InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    private int getTypeFaceHeight() {
        Paint.FontMetrics fr = getPaint().getFontMetrics();
        return (int) Math.ceil(fr.descent - fr.ascent);
    }

    @Override
    public void setTypeface(Typeface tf) {
        // A null typeface is ignored rather than reset. A font whose ascent-to-descent height
        // rounds up to under 5 px is replaced by Typeface.DEFAULT.
        if (tf != null) {
            super.setTypeface(tf);
            //字体高度异常时，自动使用Android系统默认字体
            if (getTypeFaceHeight() < 5) {
                super.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    /**
     * Appends the filter after the existing ones instead of replacing them.
     */
    public void addFilter(InputFilter filter) {
        InputFilter[] filters = getFilters();
        if (filters == null) {
            filters = new InputFilter[]{
                    filter
            };
        } else {
            int inputLength = filters.length;
            filters = Arrays.copyOf(filters, inputLength + 1);
            filters[inputLength] = filter;
        }
        setFilters(filters);
    }

    public boolean hasScrollableText() {
        int scrollY = getScrollY();
        // maxScroll is how far the laid-out text is taller than the visible text area, so
        // getLayout() must already exist. For example, 300 px of text in an 80 px area gives 220,
        // and scrollY 0 then returns true. When the text fits, maxScroll is 0 or negative and the
        // result is false.
        int maxScroll = getLayout().getHeight()
                - (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom());
        return maxScroll != 0 && (scrollY > 0 || scrollY < maxScroll - 1);
    }

    @Override
    public void onEditorAction(int actionCode) {
        Logger.log("onEditorAction:" + actionCode);
        super.onEditorAction(actionCode);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        Logger.log("onTextContextMenuItem:" + id);
        return super.onTextContextMenuItem(id);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (isInRightDrawableArea(x, y)) {
                    touchStartedInRightArea = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchStartedInRightArea && !isInRightDrawableArea(x, y)) {
                    touchStartedInRightArea = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchStartedInRightArea && isInRightDrawableArea(x, y) && compoundRightClickListener != null) {
                    compoundRightClickListener.onCompoundRightClick(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchStartedInRightArea = false;
                break;
        }
        // The event always reaches the default handling as well, so the listener call does not
        // consume the touch.
        return super.onTouchEvent(event);
    }

    @Deprecated
    public void setMaxLength(int maxLength) {
        // Replaces every filter, including those added through addFilter.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setOnCompoundRightClickListener(CompoundRightClickListener listener) {
        compoundRightClickListener = listener;
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        //设置字体样式
        if (isPasswordInput()) {
            // Password inputs get monospace here regardless of whether they have text.
            setTypeface(Typeface.MONOSPACE);
        } else {
            Typeface customFont = ViewUtils.getCustomFont(context);
            if (customFont != null) {
                //相同字体时不再设置
                if (!customFont.equals(getTypeface())) {
                    setTypeface(customFont);
                }
            }
        }
    }

    public interface CompoundRightClickListener {
        void onCompoundRightClick(EditText editText);
    }
}
