/*
 * Profile row with one free-text value and an edit button. setInfo shows the text, or a no-info
 * layout when the text is null or empty. Tapping the text or the button calls the row's stored
 * click listener with the row as the view, so the listener cannot tell which one was tapped.
 */
package com.alvevo.international.business.user.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alvevo.international.R;
import com.alvevo.international.Styleables;
import com.alvevo.international.util.ViewUtils;

public class CenterTextInfoEditItem extends BaseInfoItem implements View.OnClickListener {

    private TextView infoText;
    private TextView editButton;
    private View noInfoLayout;

    public CenterTextInfoEditItem(@NonNull Context context) {
        this(context, null);
    }

    public CenterTextInfoEditItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterTextInfoEditItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        infoText = (TextView) findViewById(R.id.tv_info);
        editButton = (TextView) findViewById(R.id.btn_info);
        noInfoLayout = findViewById(R.id.layout_no_info);

        // Index 0 of the styleable becomes the edit button text and index 1 the hint text, which
        // is made visible only when given.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.ComponentStyleables.CenterTextInfoEditItem);
        CharSequence contentText = typedArray.getText(1);
        CharSequence buttonText = typedArray.getText(0);
        typedArray.recycle();

        if (buttonText != null) {
            editButton.setText(buttonText);
        }

        if (contentText != null) {
            TextView contentTextView = (TextView) findViewById(R.id.tv_info_hint);
            contentTextView.setText(contentText);
            contentTextView.setVisibility(VISIBLE);
        }

        infoText.setOnClickListener(this);
        editButton.setOnClickListener(this);
        ViewUtils.setDefaultScaleTouchFeedback(editButton);
    }

    /**
     * Sets the orientation here because BaseInfoItem calls this from its constructor right before
     * inflating, so the row is already vertical when its children are added.
     */
    @Override
    protected int getLayoutId() {
        setOrientation(VERTICAL);
        return R.layout.widget_center_text_info;
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    public void setInfo(String info) {
        if (TextUtils.isEmpty(info)) {
            noInfoLayout.setVisibility(VISIBLE);
            infoText.setVisibility(GONE);
        } else {
            noInfoLayout.setVisibility(GONE);
            infoText.setVisibility(VISIBLE);
            infoText.setText(info);
        }
    }
}
