/*
 * Profile row holding a flow of tags with an add button. When the flow is empty, only the add
 * button shows; otherwise only the flow container shows. Callers fill the FlowLayout returned by
 * getFlowLayout and then call refreshVisibility. Taps on either the add button or the container
 * hide the soft keyboard and reach the row's stored click listener with the row as the view, so
 * the listener cannot tell which one was tapped.
 */
package com.alvevo.international.business.user.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alvevo.international.R;
import com.alvevo.international.Styleables;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.FlowLayout;

public class CenterFlowInfoEditItem extends BaseInfoItem implements View.OnClickListener {

    private View flowContainer;
    private TextView addButton;
    private FlowLayout flowLayout;

    public CenterFlowInfoEditItem(@NonNull Context context) {
        this(context, null);
    }

    public CenterFlowInfoEditItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterFlowInfoEditItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        addButton = (TextView) findViewById(R.id.btn_add_flow);
        flowContainer = findViewById(R.id.layout_flow);

        // Index 0 of the styleable is read as the add button text and index 1 as the title text;
        // an absent attribute leaves that view as the layout defines it, and the title is made
        // visible only when given.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.ComponentStyleables.CenterFlowInfoEditItem);
        CharSequence buttonText = typedArray.getText(0);
        CharSequence contentText = typedArray.getText(1);
        typedArray.recycle();

        if (buttonText != null) {
            addButton.setText(buttonText);
        }

        if (contentText != null) {
            TextView contentTextView = (TextView) findViewById(R.id.tv_flow_info_title);
            contentTextView.setText(contentText);
            contentTextView.setVisibility(VISIBLE);
        }

        addButton.setOnClickListener(this);
        flowContainer.setOnClickListener(this);

        ViewUtils.setDefaultScaleTouchFeedback(addButton);
    }

    /**
     * Reads the flowLayout field directly, so getFlowLayout must have been called at least once
     * before this.
     */
    public void refreshVisibility() {
        if (flowLayout.getChildCount() == 0) {
            addButton.setVisibility(VISIBLE);
            flowContainer.setVisibility(GONE);
        } else {
            addButton.setVisibility(GONE);
            flowContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * Finds the FlowLayout on first use and sets 10dp spacing in both directions; later calls
     * return the same instance.
     */
    public FlowLayout getFlowLayout() {
        if (flowLayout == null) {
            flowLayout = (FlowLayout) findViewById(R.id.flow_info);
            flowLayout.setHorizontalSpacing(DensityUtils.dp2px(10.0F));
            flowLayout.setVerticalSpacing(DensityUtils.dp2px(10.0F));
        }
        return flowLayout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_center_flow_info;
    }

    @Override
    public void onClick(View view) {
        ViewUtils.hideSoftInput(view);
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }
}
