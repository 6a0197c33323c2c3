package com.alvevo.international.base;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.base.adapter.LoadMoreRecyclerAdapter;
import com.alvevo.international.util.common.CrashReporter;

public abstract class StateViewGroupFragment<T extends HeaderFooterRecyclerAdapter> extends BaseStateListFragment<T> implements LoadMoreRecyclerAdapter.OnLoadMoreListener {
    private ViewGroup headerView;

    protected abstract ViewGroup getHeaderView();

    @Override
    public void onViewCreated(View root, @Nullable Bundle savedInstanceState) {
        // Fetched before super.onViewCreated so findView below can already search it during the
        // base setup. Null is reported, not thrown, and then no header is set.
        headerView = getHeaderView();
        super.onViewCreated(root, savedInstanceState);
        if (headerView == null) {
            CrashReporter.reportError("要使用BaseHeadStateListFragment，必须在布局里面增加id为‘state_view’的CommonStatusView");
        } else {
            adapter.setHeaderView(headerView);
        }
    }

    @Override
    public <T extends View> T findView(@IdRes int id) {
        // Ids not found under rootView are looked up in the header view. The result is null if
        // neither holds the id.
        View view = super.findView(id);
        if (view == null && headerView != null) {
            view = headerView.findViewById(id);
        }
        return (T) view;
    }

}
