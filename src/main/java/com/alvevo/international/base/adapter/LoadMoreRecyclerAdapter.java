/*
 * Adds a footer that shows loading progress and asks a listener for the next page, driven by the
 * state kept in loadState. Binding the footer or attaching its holder calls tryAutoLoad(). That
 * starts a load only when at least loadThreshold data items exist and the state is NONE, or
 * CLICK_TO_LOAD with canAutoLoad() true. Loading sets LOADING, shows the progress view and calls
 * OnLoadMoreListener. The caller then ends it with loadMoreComplete, loadMoreEnd or
 * loadMoreFailed, which set NONE, NO_MORE or CLICK_TO_LOAD. Tapping the footer retries only in
 * CLICK_TO_LOAD.
 */
package com.alvevo.international.base.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.util.Logger;
import com.alvevo.international.util.common.CrashReporter;
import com.alvevo.international.widget.font.TextView;

/**
 * 底部加载更多 Adapter
 */

public abstract class LoadMoreRecyclerAdapter extends HeaderFooterRecyclerAdapter {

    private int loadThreshold;//预加载阈值

    /**
     * Holds one of the LoadState values; starts at NONE (0).
     */
    private int loadState;

    /**
     * The tv_title view in the footer layout; each state method writes its hint here.
     */
    private TextView loadingTextView;

    /**
     * Optional pb_loading progress view, checked for null before each visibility change.
     */
    private View loadingView;

    private String loadingMessage;

    private String clickToLoadHint;

    private String noMoreHint;

    private OnLoadMoreListener loadMoreListener;

    private long lastLoadTime;

    /**
     * 重写计算动画位置的方法
     */
    @Override
    public int getNoAnimPosition() {
        // getItemCount() includes header and footer, so getItemCount() - 1 is the last adapter
        // position, which holds the footer when one is set.
        return getItemCount() - 1;
    }

    public LoadMoreRecyclerAdapter(Context context, RecyclerView recyclerView) {
        // Uses R.layout.footer_refresh as the footer layout.
        this(context, recyclerView, R.layout.footer_refresh);
    }

    public LoadMoreRecyclerAdapter(Context context, RecyclerView recyclerView, @LayoutRes int resource) {
        super(context, recyclerView);
        // Default texts are read once here; setLoadingMessage replaces only the loading text.
        loadingMessage = App.getResString(R.string.str_loading);
        clickToLoadHint = App.getResString(R.string.str_click_load_more);
        noMoreHint = App.getResString(R.string.str_not_more_default);
        // This is compared with getDataCount(), the content count without header and footer. For
        // example, 9 items never auto-load.
        loadThreshold = 10;//默认预加载阈值为10
        initFooterView(context, recyclerView, resource);
    }

    protected void initFooterView(Context context, RecyclerView recyclerView, @LayoutRes int resource) {

        // Inflated against the RecyclerView without attaching it, so it gets layout params that
        // suit the list.
        View loadingView = inflater.inflate(resource, recyclerView, false);
        this.loadingTextView = (TextView) loadingView.findViewById(R.id.tv_title);
        this.loadingView = loadingView.findViewById(R.id.pb_loading);
        // Without tv_title the error is reported and no footer is set, so footerView stays null
        // and tryAutoLoad never starts a load.
        if (loadingTextView == null) {
            CrashReporter.reportError("\u81ea\u5b9a\u4e49LoadingView\u5fc5\u987b\u63d0\u4f9btv_title\u7684TextView");
        } else {
            setFooterView(loadingView);
            loadingView.setOnClickListener(v -> {
                // Taps in any other state are ignored, so a running load is not started twice.
                if (loadState == LoadState.CLICK_TO_LOAD) {
                    showLoading();
                }
            });
        }
    }

    @Override
    void onBindFooter() {
        //绑定footer时检测一次
        Logger.log("testGetMore checkLoad from bindView");
        tryAutoLoad();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        //仅footer时检测
        if (holder != null && holder.getItemViewType() == -1001) {
            Logger.log("testGetMore checkLoad from attached");
            tryAutoLoad();
        }
    }

    /**
     * Returning true lets a load left in CLICK_TO_LOAD retry on the next footer bind or attach
     * without waiting for a tap.
     */
    protected boolean canAutoLoad() {
        return false;
    }

    private void tryAutoLoad() {
        int itemCount = getDataCount();
        // With the default threshold of 10, 12 items in state NONE start a load, while 12 items in
        // LOADING or NO_MORE do nothing.
        if (itemCount >= loadThreshold && (loadState == LoadState.NONE ||
                loadState == LoadState.CLICK_TO_LOAD && canAutoLoad()) && footerView != null) {
            loadState = LoadState.LOADING;
            lastLoadTime = System.currentTimeMillis();
            showLoading();
        }
    }

    private void showLoading() {
        // Also reached from a footer tap, which skips the item-count threshold.
        loadState = LoadState.LOADING;
        loadingTextView.setText(loadingMessage);
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);

        // The listener is called last, after the footer already shows loading, so a listener that
        // ends the load at once leaves its final state visible.
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    // Other names callers use for the footer states below.
    public void setLoadingText(String loadingMessage) { setLoadingMessage(loadingMessage); }

    public void loadMoreComplete() { clearLoadingState(); }

    public void loadMoreEnd(@Nullable String hint) { showNoMore(hint); }

    public void loadMoreFailed() { showClickToLoad(); }

    public void resetLoadMore() { hideFooter(); }

    public void setLoadingMessage(String loadingMessage) {
        this.loadingMessage = loadingMessage;
    }

    @Override
    public int getItemType(int position) {
        return super.getItemType(position);
    }

    /**显示无更多*/
    public void showNoMore(@Nullable String hint) {
        // Without a footer nothing changes, not even loadState.
        if (footerView != null) {
            loadState = LoadState.NO_MORE;
            // A null hint selects the default no-more text.
            loadingTextView.setText(hint == null ? noMoreHint : hint);
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);
        }
    }

    /**显示默认无更多*/
    public void showNoMoreDefault() {
        showNoMore(noMoreHint);
    }

    /**显示点击加载*/
    public void showClickToLoad() {
        // Hides the progress view; loading resumes on a tap, or on the next footer check if
        // canAutoLoad() is true.
        loadState = LoadState.CLICK_TO_LOAD;
        loadingTextView.setText(clickToLoadHint);
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    /**清除加载状态*/
    public void clearLoadingState() {
        // NO_MORE is kept, so finishing a page after the end does not re-enable loading;
        // hideFooter is what leaves NO_MORE.
        if (loadState != LoadState.NO_MORE) {
            loadState = LoadState.NONE;
            loadingTextView.setText("");
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);
        }
    }

    /**隐藏*/
    public void hideFooter() {
        if (footerView != null) {
            // Resets any state to NONE, NO_MORE included, so the next footer check can load again.
            loadState = LoadState.NONE;
            loadingTextView.setText("");
            if (loadingView != null)
                loadingView.setVisibility(View.GONE);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Plain int constants; loadState holds one of them.
     */
    public interface LoadState {
        int NONE = 0;
        int LOADING = 1;
        int CLICK_TO_LOAD = 2;
        int NO_MORE = 3;
    }
}
