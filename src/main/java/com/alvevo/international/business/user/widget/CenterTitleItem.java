/*
 * Section heading row that inflates a title layout and takes its text from the first styleable
 * attribute, or later from setTitle.
 */
package com.alvevo.international.business.user.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alvevo.international.R;
import com.alvevo.international.Styleables;
import com.alvevo.international.widget.font.TextView;

public class CenterTitleItem extends LinearLayout {

    private TextView titleView;

    public CenterTitleItem(@NonNull Context context) {
        this(context, null);
    }

    public CenterTitleItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterTitleItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflate(context, R.layout.widget_center_title, this);

        titleView = (TextView) findViewById(R.id.tv_center_title);
        // Without the attribute, the title keeps the text the layout gives it; the TypedArray is
        // recycled after the read either way.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.ComponentStyleables.CenterTitleItem);
        CharSequence text = typedArray.getText(0);
        if (text != null) {
            titleView.setText(text);
        }
        typedArray.recycle();
    }

    /**
     * Replaces any text that came from the XML attribute.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }
}
