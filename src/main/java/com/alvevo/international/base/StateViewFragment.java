/*
 * Activity that puts a header view on the adapter of BaseStateListActivity and lets findViewById
 * fall back to that header.
 */
package com.alvevo.international.base;

import android.os.Bundle;
import android.view.View;

import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.base.adapter.LoadMoreRecyclerAdapter;
import com.alvevo.international.util.common.CrashReporter;

public abstract class StateViewFragment<T extends HeaderFooterRecyclerAdapter> extends BaseStateListActivity<T>
        implements LoadMoreRecyclerAdapter.OnLoadMoreListener {

    private View headerView;

    protected abstract View getHeaderView();

    @Override
    protected void prepareActivity(Bundle args) {
        // Fetched before super.prepareActivity so the findViewById fallback can already search it
        // during base setup; the adapter is used only after super returns.
        headerView = getHeaderView();
        super.prepareActivity(args);
        // A null header is reported, not thrown, and the adapter gets no header.
        if (headerView == null) {
            CrashReporter.reportError("要使用BaseHeadStateListFragment，必须在布局里面增加id为‘state_view’的CommonStatusView");
        } else {
            adapter.setHeaderView(headerView);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T findViewById(int id) {
        // Ids not found in the content view are looked up inside the header view. The result is
        // null if neither holds the id.
        View view = super.findViewById(id);
        if (view == null && headerView != null) {
            view = headerView.findViewById(id);
        }
        return (T) view;
    }

}
