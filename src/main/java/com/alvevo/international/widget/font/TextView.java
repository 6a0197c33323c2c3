/*
 * A TextView that applies the app's custom font, guards the touch and long-click handling, and can
 * turn web URLs in its text into links. Fonts come from the overridable getCustomTypeface, and
 * setTypeface(Typeface) falls back to the system default for fonts measuring under 5 px tall.
 * setAutoLinkEnabled adds or removes a TextWatcher that replaces each URLSpan with an underlined
 * LinkSpan, which opens the URL in WebActivity on click.
 */
package com.alvevo.international.widget.font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvevo.international.AppManager;
import com.alvevo.international.business.other.ui.WebActivity;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.ViewUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

@SuppressLint("AppCompatCustomView")
public class TextView extends android.widget.TextView {

    /**
     * Static, so one instance is shared by every TextView and every link the watcher marks.
     */
    public static final UnderlineSpan underlineSpan = new UnderlineSpan();
    public static final StyleSpan italicSpan = new StyleSpan(Typeface.ITALIC);

    public TextView(Context context) {
        super(context);
        initCustomFont(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomFont(context);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCustomFont(context);
    }

    private void initCustomFont(Context context) {
        // Skipped in layout-editor preview. A null font leaves the default typeface in place.
        if (!isInEditMode()) {
            Typeface customFont = getCustomTypeface(context);
            if (customFont != null) {
                setTypeface(customFont);
            }
        }
    }

    private int getTpyeFaceHeight() {
        Paint.FontMetrics fr = getPaint().getFontMetrics();
        return (int) Math.ceil(fr.descent - fr.ascent);
    }

    /**
     * Subclasses can return a different font, or null to keep the current one.
     */
    @Nullable
    protected Typeface getCustomTypeface(Context context) {
        return ViewUtils.getCustomFont(context);
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        Logger.log("onTextContextMenuItem:" + id);
        return super.onTextContextMenuItem(id);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        // Exceptions from the default handling are caught only for selectable, movement-method or
        // long-clickable text, and such a touch is then reported as not handled.
        if (isTextSelectable() || getMovementMethod() != null || isLongClickable()) {
            try {
                result = super.onTouchEvent(event);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                result = false;
            }
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public boolean performLongClick() {
        boolean result;
        // Exceptions are caught only when a movement method is set and the view is long-clickable,
        // and the long click is then reported as not handled.
        if (getMovementMethod() != null && isLongClickable()) {
            try {
                result = super.performLongClick();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                result = false;
            }
        } else {
            result = super.performLongClick();
        }
        return result;
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        // The appearance may reset the typeface, so the custom font is put back, but only when it
        // differs from the current one.
        super.setTextAppearance(context, resid);
        //设置字体样式
        Typeface customFont = getCustomTypeface(context);
        if (customFont != null) {
            //相同字体时不再设置
            if (!customFont.equals(getTypeface())) {
                setTypeface(getCustomTypeface(context));
            }
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        // A null typeface is ignored. A font whose ascent-to-descent height rounds up to under 5
        // px is replaced by Typeface.DEFAULT.
        if (tf != null) {
            super.setTypeface(tf);
            //字体高度异常时，自动使用Android系统默认字体
            if (getTpyeFaceHeight() < 5) {
                super.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Any non-normal style turns on anti-aliasing. A null typeface is replaced by DEFAULT so
        // that the style is still applied.
        if (style != Typeface.NORMAL && !getPaint().isAntiAlias()) {
            getPaint().setAntiAlias(true);
        }

        if (tf == null) {
            super.setTypeface(android.graphics.Typeface.DEFAULT, style);
        } else {
            super.setTypeface(tf, style);
        }
    }

    /**
     * Non-null exactly while the watcher is registered, which stops setAutoLinkEnabled(true) from
     * adding it twice.
     */
    TextWatcher linkWatcher; //自定义的autolink

    protected void initLinkWatcher() {
        linkWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the view's current text rather than the Editable passed in, and only acts
                // when that text is a SpannableStringBuilder.
                CharSequence text = getText();
                if (text instanceof SpannableStringBuilder) {
                    SpannableStringBuilder spannableStringBuilder = ((SpannableStringBuilder) text);
                    URLSpan[] spans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
                    int len = spans == null ? 0 : spans.length;
                    for (int i = 0; i < len; i++) {
                        URLSpan span = spans[i];
                        int start = spannableStringBuilder.getSpanStart(span);
                        int end = spannableStringBuilder.getSpanEnd(span);
                        // Each URLSpan is removed and replaced over the same range by a LinkSpan
                        // plus the shared underline span. LinkSpan is itself a URLSpan, so later
                        // passes replace it again.
                        spannableStringBuilder.removeSpan(span);

                        spannableStringBuilder.setSpan(new LinkSpan(span.getURL()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.setSpan(underlineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        };
    }

    public void setAutoLinkEnabled(boolean enabled) {
        if (enabled) {
            // Enabling sets the mask to web URLs only, so any other link types in the mask are
            // dropped. Disabling clears just the web URL bit.
            setAutoLinkMask(Linkify.WEB_URLS);

            if (linkWatcher == null) {
                initLinkWatcher();
                addTextChangedListener(linkWatcher);
            }
        } else {
            setAutoLinkMask(getAutoLinkMask() & ~Linkify.WEB_URLS);
            if (linkWatcher != null) {
                removeTextChangedListener(linkWatcher);
                linkWatcher = null;
            }
        }
    }

    @SuppressLint("ParcelCreator")
    private static class LinkSpan extends URLSpan {

        public LinkSpan(String url) {
            super(url);
        }

        @Override
        public void onClick(View widget) {
            // A non-null view tag consumes one click: the tag is cleared and no page opens.
            // Otherwise the URL opens in WebActivity from the current activity with an empty
            // second argument.
            if (widget.getTag() != null) {
                widget.setTag(null);
            } else {
                WebActivity.start(AppManager.getInstance().getCurrentActivity(), getURL(), "");
            }
        }
    }

    public void setUnderlined() {
        TextPaint paint = getPaint();
        // Sets the underline flag on the paint, so it applies to all of the text.
        paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /** Shows the text in the bold style of the current typeface. */
    public void setBold() {
        setTypeface(getTypeface(), Typeface.BOLD);
    }

    public String[] getUrlsStr() {
        URLSpan[] urls = getUrls();
        // Returns an empty array rather than null when the text has no URL spans.
        if (urls == null || urls.length == 0) {
            return new String[]{};
        }

        String[] strs = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            strs[i] = urls[i].getURL();
        }
        return strs;
    }
}
