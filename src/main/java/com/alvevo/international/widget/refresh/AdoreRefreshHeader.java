/*
 * Drives a pull-to-refresh header whose animated SVG path fills in as the content is pulled down
 * and starts playing once refreshing begins. The layout calls createView first, then sends each
 * offset through onScroll and each transition through onStateChanged. The state kept here decides
 * when onScroll may change the drawing progress.
 */
package com.alvevo.international.widget.refresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.R;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.widget.svg.AnimatedSvgView;
import com.alvevo.international.widget.svg.SvgPathLoader;

public class AdoreRefreshHeader implements RefreshHeader {

    /**
     * Sum of the two offsets below, 80 dp. The layout uses it as the pull distance at which it
     * enters the release state.
     */
    private final int triggerOffset;

    /**
     * Pull distance in dp during which the path shows no progress yet.
     */
    private final int startOffset;

    /**
     * Resting offset the layout animates to while refreshing, 50 dp.
     */
    public int refreshOffset;

    private AnimatedSvgView svgView;

    private ViewGroup container;

    private int state = SwipeRefreshLayout.STATE_NORMAL;

    public AdoreRefreshHeader(Context context) {
        startOffset = DensityUtils.dpToPx(context, 30.0F);
        refreshOffset = DensityUtils.dpToPx(context, 50.0F);
        triggerOffset = refreshOffset + startOffset;
    }

    private void startSvgAnimation() {
        svgView.start();
    }

    @Override
    public View createView(ViewGroup parent, Context context) {
        if (container == null) {
            // Inflated once and cached, so repeated calls return the same view. svgView stays null
            // until this runs, and reset dereferences it.
            container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_refresh_adore, parent, false);
            svgView = (AnimatedSvgView) container.findViewById(R.id.svg_view);
            svgView.setPathData(SvgPathLoader.pathDataA, 151.0F, 35.0F);
        }
        return container;
    }

    @Override
    public void reset() {
        svgView.reset();
    }

    @Override
    public void onScroll(float dropDistanceY, int triggerOffset, boolean isDragging) {
        // Clears the drawing when the content is back at rest.
        if (dropDistanceY == 0 && state == SwipeRefreshLayout.STATE_NORMAL) {
            svgView.setProgress(0f);
        }
        // Both values are shifted by startOffset. With the default 80 dp trigger, a 55 dp pull
        // gives 25 / 50 = 0.5 progress, and any pull at or past 80 dp gives 1. Progress only moves
        // while pulling or released, so it holds still during the refresh and reset animations.
        dropDistanceY -= startOffset;
        triggerOffset -= startOffset;
        if (dropDistanceY > 0 && (state == SwipeRefreshLayout.STATE_PULL || state == SwipeRefreshLayout.STATE_RELEASE)) {
            if (dropDistanceY < triggerOffset) {
                svgView.setProgress(dropDistanceY / triggerOffset);
            } else {
                svgView.setProgress(1f);
            }
        }
    }

    @Override
    public void onStateChanged(int state) {
        // Before createView has run, the new state is not recorded either.
        if (svgView != null) {
            switch (state) {
                case SwipeRefreshLayout.STATE_REFRESHING:
                    startSvgAnimation();
                    break;
            }
            this.state = state;
        }
    }

    @Override
    public int getTriggerOffset() {
        return this.triggerOffset;
    }

    @Override
    public int getRefreshOffset() {
        return this.refreshOffset;
    }

    @Override
    public int getType() {
        return HEADER_TYPE_ADORE;
    }
}
