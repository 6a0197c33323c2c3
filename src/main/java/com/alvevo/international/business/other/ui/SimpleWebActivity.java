/*
 * A web page screen built on WebActivity, with its own layout, no title bar, and a fixed dark
 * background behind the page. start passes the URL with an empty title. From a BaseActivity it
 * uses that activity's fade transition; from any other context it adds FLAG_ACTIVITY_NEW_TASK.
 */
package com.alvevo.international.business.other.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;

/**
 * 用于显示网页
 */

public class SimpleWebActivity extends WebActivity {

    /**
     * true paints the top view dark; false makes it transparent.
     */
    private boolean darkTitle = true;

    public static void start(Context context, @NonNull String url) {
        Intent intent = new Intent(context, SimpleWebActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", "");
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivity(intent);
            ((BaseActivity) context).fadeRightTransition();
        } else {
            // Android requires a new task when an activity is started from a context that is not
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
    @Override
    protected boolean isTitleBarEnabled() {
        // Besides turning the title bar off, this sets the status bar mode for the top view on
        // KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setStatusBarMode(findViewById(R.id.top_view), 0);
        }
        return false;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The parent setup runs first, so webView exists before it is coloured.
        super.initViews(savedInstanceState);
        webView.setBackgroundColor(0xff171a29);
        if (darkTitle) {
            findViewById(R.id.top_view).setBackgroundColor(0xff171a29);
        } else {
            findViewById(R.id.top_view).setBackgroundColor(0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_webview;
    }
}
