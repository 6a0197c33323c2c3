/*
 * A TextView that shows emoji in its text as images sized by emoticonSize. Every setText call
 * passes through the override, which converts text containing emoji with
 * EmojiHelper.toEmojiSpannable unless conversion is turned off or the size is not yet known.
 * setEllipsizedText converts and then truncates to a width. The EmojiHelper instance is fetched
 * lazily because setText can run before the constructor body.
 */
package com.alvevo.international.widget.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.alvevo.international.Styleables;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.widget.emoticon.EmojiHelper;

public class EmojiTextView extends TextView {


    /**
     * Stays 0 until readEmoticonSize runs, and setText does no conversion while it is 0.
     */
    private int emoticonSize;
    private EmojiHelper emoticonManager;
    // Set by setEmojiEnabled(false); emoji then stay plain characters.
    private boolean emojiDisabled;

    public EmojiTextView(Context context) {
        super(context);
        readEmoticonSize(null);
    }


    public EmojiTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readEmoticonSize(attrs);
        // The superclass constructor already set the text while the size was 0, so the text is set
        // again here to convert its emoji.
        setText(getText());
    }

    private void readEmoticonSize(@Nullable AttributeSet attrs) {
        if (attrs == null) {
            emoticonSize = DensityUtils.convert(getContext(), getTextSize());
        } else {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, Styleables.ComponentStyleables.EmojiTextView);
            try {
                // Reads index 0 of the EmojiTextView styleable. It defaults to the same
                // text-size-based value as the no-attributes constructor.
                emoticonSize = (int) typedArray.getDimension(0, DensityUtils.convert(getContext(), getTextSize()));
            } finally {
                typedArray.recycle();
            }
        }
    }

    public void setEllipsizedText(CharSequence text, int maxWidth) {
        if (emoticonManager == null) {
            emoticonManager = EmojiHelper.getInstance(getContext().getApplicationContext());
        }
        if (!TextUtils.isEmpty(text) && !emojiDisabled && emoticonManager.containsEmoji(text)) {
            // A negative maxWidth means the measured width minus horizontal padding is used, which
            // is only meaningful after a measure pass.
            if (maxWidth < 0) {
                //如果没有指定最大宽度,那么使用Measure的最大宽度
                maxWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
            }
            CharSequence spannable = emoticonManager.toEmojiSpannable(getContext(), text, emoticonSize);
            CharSequence ellipsize = TextUtils.ellipsize(spannable, getPaint(), maxWidth, getEllipsize());
            super.setText(ellipsize, BufferType.SPANNABLE);
        } else {
            // Text without emoji, or with emoji turned off, is set as is and is not ellipsized by
            // this method.
            super.setText(text);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (emoticonManager == null) {
            emoticonManager = EmojiHelper.getInstance(getContext().getApplicationContext());
        }
        if (text != null && !emojiDisabled && emoticonSize > 0 && emoticonManager.containsEmoji(text)) {
            super.setText(emoticonManager.toEmojiSpannable(getContext(), text, emoticonSize), type);
        } else {
            super.setText(text, type);
        }
    }

    /** Switches the emoji images on or off for the text set from now on. */
    public void setEmojiEnabled(boolean enabled) {
        // Only affects later setText calls. The current text is not reconverted.
        emojiDisabled = !enabled;
    }
}
