/*
 * Defines what every pull header provides to the layout: it builds its view, reports its trigger
 * and refresh offsets, and receives scroll and state callbacks. A nested factory turns an integer
 * type into a header instance.
 */
package com.alvevo.international.widget.refresh;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

public  interface RefreshHeader extends SwipeRefreshLayout.OnScrollListener {

    /**
     * These values match the integer the layout reads from its styled attribute.
     */
    int HEADER_TYPE_ADORE = 0;

    int HEADER_TYPE_WRAP = 1;

    int HEADER_TYPE_CLOSE = 2;

    View createView(ViewGroup parent, Context context);

    void reset();

    int getTriggerOffset();

    int getRefreshOffset();

    int getType();

     class HeaderFactory {

        @NonNull
        static RefreshHeader create(Context context, int headerType) {
            RefreshHeader header;
            switch (headerType) {
                case RefreshHeader.HEADER_TYPE_WRAP:
                    header = new WrapRefreshHeader(context);
                    break;
                case RefreshHeader.HEADER_TYPE_CLOSE:
                    header = new CloseRefreshHeader(context);
                    break;
                // Any unknown type falls back to the SVG header, so create never returns null.
                default:
                    header = new AdoreRefreshHeader(context);
            }
            return header;
        }

    }

}
