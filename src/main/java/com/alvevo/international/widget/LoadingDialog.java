/*
 * Shows a modal spinner in a dialog with a transparent background and no title. Its content is
 * built in code: a full-window container centres a 52dp circular background, which in turn centres
 * a 32dp loading view inflated from a layout.
 */
package com.alvevo.international.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.alvevo.international.R;
import com.alvevo.international.util.DensityUtils;

public class LoadingDialog extends Dialog {
    /**
     * Kept from the constructor because the views are only built later, in onCreate.
     */
    private Context context;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.theme_transparent_dialog);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before content is set, so this runs ahead of
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        if (window != null) {
            // Makes the window itself transparent, so only the circular background shows.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        LinearLayout container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER);

        LinearLayout bgView = new LinearLayout(context);
        bgView.setGravity(Gravity.CENTER);
        bgView.setBackgroundResource(R.drawable.bg_circle_loading);
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading, null);
        LinearLayout.LayoutParams loadingViewParams = new LinearLayout.LayoutParams(
                DensityUtils.dpToPx(32f), DensityUtils.dpToPx(32f)
        );
        bgView.addView(loadingView, loadingViewParams);

        ViewGroup.LayoutParams bgViewParams = new ViewGroup.LayoutParams(DensityUtils.dpToPx(52f), DensityUtils.dpToPx(52f));
        container.addView(bgView, bgViewParams);

        // The container fills the window, so its Gravity.CENTER places the circle in the middle of
        // the screen.
        ViewGroup.LayoutParams lllParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        setContentView(container, lllParams);
    }
}
