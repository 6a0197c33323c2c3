/*
 * An input filter that passes incoming text through StringUtils.normalize and, for spanned input,
 * copies the source's spans onto the normalized string.
 */
package com.alvevo.international.widget.filter;

import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.common.CrashReporter;

public class NormalizeTextFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Staying null for null or empty source tells Android to accept the source unchanged.
        CharSequence sequence = null;
        if (source != null && source.length() != 0) {
            String lowercase = StringUtils.normalize(source.toString());
            sequence = lowercase;
            if (source instanceof Spanned) {
                sequence = new SpannableString(lowercase);
                try {
                    // Spans from the source range are copied to offset 0 of the new text; on any
                    // exception the error is reported and the unfiltered source is returned.
                    TextUtils.copySpansFrom((Spanned) source, start, end, null, (Spannable) sequence, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReporter.report(e);
                    sequence = source;
                }
            }
        }
        return sequence;
    }
}
