/*
 * Lets Html.fromHtml turn custom style tags into spans. On each style tag the handler copies the
 * tag's attributes into a map by reflecting into the parser's private fields. An opening tag
 * records where its text starts in the output. The closing tag records the end, applies color,
 * size and expand spans over that range, and clears the map. Start, end and the map live on the
 * instance and carry over between tag callbacks.
 */
package com.alvevo.international.component.html;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

public class StyleTagHandler implements Html.TagHandler {


    /**
     * Attributes gathered from style tags; applySpans reads them at the closing tag, and then the
     * map is emptied.
     */
    private final HashMap<String, String> styles = new HashMap<>();
    private int spanStart = 0;
    private int spanEnd = 0;

    //通过反射读取当前标签的属性
    private static void readStyleAttributes(HashMap<String, String> map, XMLReader reader) {
        // Walks the parser's theNewElement, then its theAtts, then that object's data and length.
        // A null element or attribute object leaves the map unchanged. Any missing field or wrong
        // type ends in IllegalStateException.
        try {
            Field elementField = reader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(reader);
            if (element == null) return;
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object attrs = attsField.get(element);
            if (attrs == null) return;
            Field dataField = attrs.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(attrs);
            Field lengthField = attrs.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(attrs);

            // Each attribute takes five slots in data, with slot 1 used as the key and slot 4 as
            // the value. For two attributes the keys sit at 1 and 6 and the values at 4 and 9. A
            // repeated key overwrites the earlier value.
            for (int i = 0; i < len; i++) {
                map.put(data[i * 5 + 1], data[i * 5 + 4]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("xml调用出错了");
        }
    }

    /**
     * Spans cover spanStart to spanEnd as handleTag set them; when the two are equal they cover no
     * text.
     */
    public void applySpans(Editable output, HashMap<String, String> styles) {

        //颜色
        String color = styles.get("color");
        if (!TextUtils.isEmpty(color)) {
            // A 0x prefix becomes #, so 0xFF0000 is parsed as #FF0000. A color that
            // Color.parseColor rejects is printed and skipped.
            if (color.startsWith("0x") || color.startsWith("0X")) {
                color = "#" + color.substring(2);
            }

            try{
                output.setSpan(new ForegroundColorSpan(Color.parseColor(color)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        String size = styles.get("size");
        if (!TextUtils.isEmpty(size)) {
            try {
                // The size is a scale factor, so 1.5 draws the text one and a half times as large.
                // A value that is not a number is printed and skipped.
                output.setSpan(new RelativeSizeSpan(Float.valueOf(size)), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }


        String expand = styles.get("expand");
        if (!TextUtils.isEmpty(expand)) {
            // Effects are joined with | and matched ignoring case. For example, bold|underline
            // adds a bold span and an underline span; unknown names add nothing.
            String[] subStyles = expand.split("\\|");
            for (String subStyle : subStyles) {
                if ("bold".equalsIgnoreCase(subStyle)) {
                    output.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if ("throughline".equalsIgnoreCase(subStyle)) {
                    output.setSpan(new StrikethroughSpan(), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if ("italics".equalsIgnoreCase(subStyle)) {
                    output.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if ("underline".equalsIgnoreCase(subStyle)) {
                    output.setSpan(new UnderlineSpan(), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if ("shadow".equalsIgnoreCase(subStyle)) {

                }
            }
        }
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // The map is filled on both the opening and the closing callback. A read failure is
        // printed, and the tag's start or end is still recorded.
        if (tag.equalsIgnoreCase("style")) {
            try {
                readStyleAttributes(styles, xmlReader);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (opening) {
                // The output length at this point is where the tag's text will begin.
                spanStart = output.length();
            } else {
                spanEnd = output.length();
                applySpans(output, styles);
                styles.clear();
            }
        }
    }
}
