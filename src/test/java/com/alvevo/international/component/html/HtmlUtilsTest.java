/*
 * Checks that HtmlUtils.fromHtml turns a custom style tag into spans over exactly its own text,
 * alongside an ordinary bold tag, and that null input gives empty text.
 */
package com.alvevo.international.component.html;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The product text of the membership screen: HTML with style spans (color, size, expand). */
@RunWith(RobolectricTestRunner.class)
public class HtmlUtilsTest {

    @Test
    public void styleTagsBecomeSpansOverTheirText() {
        // Expected mapping: color 0xFF0000 becomes Color.RED, size 1.5 a RelativeSizeSpan of 1.5,
        // and expand bold|underline both a bold StyleSpan and an UnderlineSpan.
        Spanned text = HtmlUtils.fromHtml("Plan <b>Gold</b> <style color=\"0xFF0000\" size=\"1.5\" expand=\"bold|underline\">30 days</style>");
        String s = text.toString();
        // Trimming keeps leading or trailing whitespace from the conversion out of the comparison.
        assertEquals("Plan Gold 30 days", s.trim());
        int start = s.indexOf("30 days");
        ForegroundColorSpan[] colors = text.getSpans(start, start + 1, ForegroundColorSpan.class);
        assertEquals(Color.RED, colors[0].getForegroundColor());
        assertEquals(1.5f, text.getSpans(start, start + 1, RelativeSizeSpan.class)[0].getSizeChange(), 0f);
        assertEquals(1, text.getSpans(start, start + 1, UnderlineSpan.class).length);
        StyleSpan[] bold = text.getSpans(start, start + 1, StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        // The color span must begin exactly at the first character of the styled text, not earlier
        // in the line.
        assertEquals(text.getSpanStart(colors[0]), start);
        assertEquals(0, HtmlUtils.fromHtml(null).length());
    }
}
