/*
 * A checked text view that swaps text colour and pixel text size with its checked state. It takes
 * these four values from styled attributes read in every constructor. When all four are zero,
 * checking leaves the text appearance alone. Setting a text appearance also applies the font from
 * ViewUtils.getCustomFont. Any typeface that measures under 5 px tall is replaced by the default
 * one.
 */
package com.alvevo.international.widget.check;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.alvevo.international.Styleables;
import com.alvevo.international.util.ViewUtils;

public class CheckedTextView extends AppCompatCheckedTextView {
	private int checkedColor;
	private int uncheckedColor;
	private int checkedTextSize;
	private int uncheckedTextSize;

	public CheckedTextView(Context context) {
		super(context);
		readAttributes(context, null);
	}

	public CheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public CheckedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, Styleables.ComponentStyleables.myCheckTextView);
		// Indices 0 to 3 of the styleable array map to the four fields; 0 is the value for an
		// unset attribute.
		checkedColor = array.getColor(0, 0);
		uncheckedColor = array.getColor(1, 0);
		checkedTextSize = array.getDimensionPixelSize(2, 0);
		uncheckedTextSize = array.getDimensionPixelSize(3, 0);
		array.recycle();
		// Made clickable so that taps reach click listeners, such as the one CheckTextGroup
		// attaches.
		setClickable(true);
		// Re-applies the current state so the colour and size just read take effect immediately.
		setChecked(isChecked());
	}

	private int getTypeFaceHeight() {
		Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
		// Ascent is negative, so descent minus ascent is the full line height, rounded up to whole
		// pixels.
		int h = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
		return h;
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Any one non-zero value enables styling; all four are then applied, with unset ones
		// applying as 0.
		if (checkedColor == 0 && uncheckedColor == 0 && checkedTextSize == 0 && uncheckedTextSize == 0) {
			return;
		}
		if (checked) {
			setTextColor(checkedColor);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, checkedTextSize);
		} else {
			setTextColor(uncheckedColor);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, uncheckedTextSize);
		}
	}

	@Override
	public void setTextAppearance(Context context, int resid) {
		super.setTextAppearance(context, resid);
		// When no custom font is available, the typeface from the text appearance stays; the
		// equals check skips re-applying the same typeface.
		Typeface typeface = ViewUtils.getCustomFont(context);
		if (typeface != null) {
			if (typeface != null && !typeface.equals(getTypeface())) {
				setTypeface(typeface);
			}
		}

	}

	@Override
	public void setTypeface(Typeface tf) {
		// Null is ignored here, so the default typeface can only come from the fallback below.
		if (tf == null) {
			return;
		}
		super.setTypeface(tf);
		// Fall back to the default typeface when the font has no usable height
		if (getTypeFaceHeight() < 5) {
			// Calling super bypasses the null guard above.
			super.setTypeface(null);
		}
	}
}
