/*
 * Supplies a text-only pull header whose label follows the pull, release and refreshing states.
 * Its refresh offset of zero sends the content straight back to the top when a refresh starts. It
 * ignores scroll offsets and keeps no drawing state between pulls.
 */
package com.alvevo.international.widget.refresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.R;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.Logger;
import com.alvevo.international.widget.font.TextView;

public class CloseRefreshHeader implements RefreshHeader {

    /**
     * Pull distance, 60 dp, at which the layout switches from the pull state to the release state.
     */
    private int triggerOffset;

    public CloseRefreshHeader(Context context) {
        triggerOffset = DensityUtils.dpToPx(context, 60.0F);
    }

    private ViewGroup container;

    private TextView textView;

    private int state = SwipeRefreshLayout.STATE_NORMAL;

    @Override
    public View createView(ViewGroup parent, Context context) {
        if (container == null) {
            container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_refresh_close_header, parent, false);
            // textView stays null until this runs, and onStateChanged skips its label updates
            // until then.
            textView = (TextView) container.findViewById(R.id.tv_refresh);
        }
        return container;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onScroll(float dropDistanceY, int triggerOffset, boolean isDragging) {

    }

    @Override
    public void onStateChanged(int state) {
        Logger.log("onState state:%d", state);
        if (textView != null) {
            // The normal state leaves the last label in place.
            switch (state) {
                case SwipeRefreshLayout.STATE_RELEASE:
                    textView.setText(R.string.pull_to_close_release);
                    break;
                case SwipeRefreshLayout.STATE_PULL:
                    textView.setText(R.string.pull_to_close_hint);
                    break;
                case SwipeRefreshLayout.STATE_REFRESHING:
                    textView.setText(R.string.pull_to_close_ing);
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
        // The layout animates to this offset when a refresh starts. Zero means the content slides
        // back to the top, while the refresh listener still fires at the end of that animation.
        return 0;
    }

    @Override
    public int getType() {
        return HEADER_TYPE_CLOSE;
    }

}
