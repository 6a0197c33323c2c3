/*
 * Keeps emoticon image spans in an EditText in step with its text, as the change listener of an
 * EmoticonEditText. On each change it removes the CenteredImageSpan spans from the change start to
 * the end of the text. It then gets the shared EmojiHelper and an emoticon size, both only once,
 * and asks the helper to add spans again from the change start.
 */
package com.alvevo.international.widget.filter;

import android.text.Spannable;

import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.widget.emoticon.EmojiHelper;
import com.alvevo.international.widget.font.CenteredImageSpan;
import com.alvevo.international.widget.font.EditText;
import com.alvevo.international.widget.font.EmoticonEditText;

public class EmoticonWatcher implements EmoticonEditText.EmoticonTextChangedListener {
    private EmojiHelper emoticonHelper;
    /**
     * -1 means the size is not yet known; it is taken once from the first view's text size and
     * then reused for every later view and change.
     */
    private int emoticonSize = -1;

    private void removeFontSpans(Spannable spannable, int start, int end) {
        // An empty range has no spans to remove, so the lookup is skipped.
        if (start == end) {
            return;
        }
        CenteredImageSpan[] spans = spannable.getSpans(start, end, CenteredImageSpan.class);
        for (CenteredImageSpan span : spans) {
            spannable.removeSpan(span);
        }
    }

    @Override
    public void onEmoticonTextChanged(EditText view, CharSequence s, int start, int before, int count) {
        Spannable spannable = view.getText();
        // clear old spans in the changed range before applying emoticons again
        removeFontSpans(spannable, start, s.toString().length());
        if (emoticonHelper == null) {
            emoticonHelper = EmojiHelper.getInstance(view.getContext().getApplicationContext());
        }
        if (emoticonSize == -1) {
            emoticonSize = DensityUtils.pxToDp(view.getTextSize());
        }

        // The helper gets the whole text and the change start, matching the range cleared above,
        // which runs from start to the end of the text.
        emoticonHelper.applyEmojiSpans(view, s.toString(), start, emoticonSize);
    }

}
