package com.alvevo.international.widget.horizontalrefresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.alvevo.international.R;

/**
 * The hint shown beside the content while it is pulled past its end: "pull", "release",
 * "loading" or "done".
 */
public class HorizontalRefreshHeader extends TextView {

    public HorizontalRefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setEms(1);
        resetState();
    }

    public void resetState() {
        setText(R.string.horizontal_refresh_pull);
    }

    void showRelease() {
        setText(R.string.horizontal_refresh_release);
    }

    public void startRefreshing() {
        setText(R.string.horizontal_refresh_loading);
    }

    public void showCompleted() {
        setText(R.string.horizontal_refresh_completed);
    }
}
