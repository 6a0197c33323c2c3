/*
 * Shows how complete a user's profile is, as a percentage label and a progress bar; setUser stores
 * the user and redraws, and a null user hides the whole row.
 */
package com.alvevo.international.business.user.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alvevo.international.R;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.widget.font.TextView;

public class CenterProgressInfoItem extends LinearLayout {

    private ProgressBar progressBar;
    private TextView progressText;

    private User user;

    public CenterProgressInfoItem(@NonNull Context context) {
        this(context, null);
    }

    public CenterProgressInfoItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterProgressInfoItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflate(context, getLayoutId(), this);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressText = (TextView) findViewById(R.id.tv_progress);
    }

    private void refreshProgress() {
        if (user == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // The level is scaled by 100 and truncated, so 0.756 becomes 75. That whole number
            // feeds both the bar and the label, and a percent sign is appended after the string
            // resource is formatted.
            int percentage = (int) (User.getPerfectLevel(user) * 100);
            String percentText = getContext().getString(R.string.user_perfect_level, percentage);
            percentText += "%";
            progressText.setText(percentText);
            progressBar.setProgress(percentage);
        }
    }

    @LayoutRes
    protected int getLayoutId() {
        return R.layout.widget_user_progress_info;
    }

    public void setUser(User user) {
        this.user = user;
        refreshProgress();
    }
}
