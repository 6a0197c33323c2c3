/*
 * Turns HTML into styled text with a fresh StyleTagHandler for each call; null input gives empty
 * text.
 */
package com.alvevo.international.component.html;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;

public class HtmlUtils {


    public static Spanned fromHtml(String json) {
        if (json == null) {
            return new SpannableString("");
        }

        return Html.fromHtml(json, null, new StyleTagHandler());
    }

}
