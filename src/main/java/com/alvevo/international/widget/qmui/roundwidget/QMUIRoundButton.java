package com.alvevo.international.widget.qmui.roundwidget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * A button whose background is a round-ended rectangle: the corner radius follows half the
 * height, filled with the colour of the background set in XML (when it is a plain colour).
 */
public class QMUIRoundButton extends AppCompatButton {

    private GradientDrawable roundBackground;

    public QMUIRoundButton(Context context) {
        this(context, null);
    }

    public QMUIRoundButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.buttonStyle);
    }

    public QMUIRoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Drawable background = getBackground();
        if (background instanceof android.graphics.drawable.ColorDrawable) {
            roundBackground = new GradientDrawable();
            roundBackground.setColor(ColorStateList.valueOf(
                    ((android.graphics.drawable.ColorDrawable) background).getColor()));
            setBackground(roundBackground);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (roundBackground != null) {
            roundBackground.setCornerRadius(Math.min(w, h) / 2f);
        }
    }
}
