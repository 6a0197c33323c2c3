/*
 * An input filter that keeps the measured width of an EditText's text, as counted by
 * EmojiLengthCounter, at or below maxWidth. It measures the range being replaced and the current
 * text, works out how much width is left, and then accepts, cuts or rejects the incoming text. An
 * optional listener is told the width the text will have.
 */
package com.alvevo.international.widget.filter;

import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.alvevo.international.util.EmojiLengthCounter;

public class WidthLimitFilter implements InputFilter {

    /**
     * Width ceiling in EmojiLengthCounter units, not in characters.
     */
    private final int maxWidth;

    private WidthListener listener;

    public WidthLimitFilter(int maxWidth) {
        super();
        this.maxWidth = maxWidth;
    }

    public WidthLimitFilter setListener(WidthListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public CharSequence filter(final CharSequence source,
                               final int start,
                               final int end,
                               final Spanned dest,
                               final int dstart,
                               final int dend) {
        CharSequence sequence = null;
        try {
            long t = System.currentTimeMillis();
            EmojiLengthCounter.LengthResult destResult = null;
            // Defaults to the character count of the replaced range; it is overwritten with the
            // measured width when that range is not empty.
            float dstLength = dend - dstart;

            // 计算被替换部分的宽度
            if (dend - dstart > 0) {
                // Integer.MAX_VALUE as the limit makes the replaced range get measured in full,
                // not cut.
                destResult = EmojiLengthCounter.measureLength(dest.subSequence(dstart, dend), Integer.MAX_VALUE);
                dstLength = destResult.length;
            }

            // 计算已有文本宽度
            EmojiLengthCounter.LengthResult dstResult = EmojiLengthCounter.measureLength(dest.toString(), maxWidth);

            // Room left for the source once the replaced part is freed; e.g. maxWidth 10, current
            // text width 8, replaced range width 2 gives remain 4.
            final float remain = maxWidth - dstResult.length + dstLength;

            String result = null;
            EmojiLengthCounter.LengthResult sourceResult;
            // With no room left, or no source, the insertion becomes an empty string, and the
            // listener gets the width of the current text minus the replaced part.
            if (remain <= 0 || source == null) {
                sourceResult = null;
            } else {
                sourceResult = EmojiLengthCounter.measureLength(source, (int) remain);
            }

            if (sourceResult == null) {
                result = "";
                if (listener != null) {
                    listener.onWidthChanged(dstResult.length - dstLength);
                }
            } else if (sourceResult.length + dstResult.length - dstLength > maxWidth) {
                result = sourceResult.result;
                if (listener != null) {
                    listener.onWidthChanged(maxWidth);
                }
            } else {
                result = source.toString();
                if (listener != null) {
                    listener.onWidthChanged(sourceResult.length + dstResult.length - dstLength);
                }
            }

            // The span copy end is clamped to start plus the result length because the kept text
            // can be shorter than the source range.
            if (source instanceof Spanned && result.length() > 0) {
                sequence = new SpannableString(result);
                TextUtils.copySpansFrom((Spanned) source, start, Math.min(end, start + result.length()),
                        null, (Spannable) sequence, 0);
            } else {
                sequence = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            sequence = source;
        }

        return sequence;
    }

    public interface WidthListener {
        void onWidthChanged(float width);
    }
}
