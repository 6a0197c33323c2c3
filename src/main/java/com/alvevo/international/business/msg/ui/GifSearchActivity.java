/*
 * Searches GIFs by keyword through ThirdEmojiApi, shows them in a three-column staggered grid, and
 * keeps a per-user keyword history shown as tappable tags in a panel above the grid. Every entry
 * point (search key, search button, history tag, pull-to-refresh, intent extra) goes through
 * search, which pages results 40 at a time: page 1 replaces the grid and starts a new
 * searchGeneration, later pages append, and callbacks from an older generation are ignored.
 * History is loaded asynchronously from ObjectCache in shouldFinishOnCreate, moved to the front on
 * each non-empty search, and at most 10 entries are written back in onDestroy. A keyboard observer
 * shows the history panel on keyboard changes and leaves the screen when the keyboard hides over
 * an empty input.
 */
package com.alvevo.international.business.msg.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.ThirdEmojiApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseStateListActivity;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.msg.adapter.GifAdapter;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.third.biaioqing.ThirdGifBean;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.ClickTouchListener;
import com.alvevo.international.util.common.KeyboardUtils;
import com.alvevo.international.util.common.SimpleTextWatcher;
import com.alvevo.international.util.common.SoftKeyboardObserver;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.FlowLayout;
import com.alvevo.international.widget.filter.NormalizeSpannedTextFilter;
import com.alvevo.international.widget.filter.WidthLimitFilter;
import com.alvevo.international.widget.font.EditText;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.recyclerview.decoration.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class GifSearchActivity extends BaseStateListActivity implements View.OnClickListener {

    /**
     * Created in shouldFinishOnCreate, so it must exist before search runs.
     */
    private ThirdEmojiApi searchClient;
    private FlowLayout historyLayout;
    private ViewGroup topLayout;
    private EditText keywordInput;
    /**
     * Page of the last request; restored to the previous value when a request fails, so onLoadMore
     * asks for the same page again.
     */
    private int currentPage = 1;
    /**
     * Moves forward on every page 1 search, so responses from requests made before it are dropped.
     */
    private int searchGeneration = 0;
    /**
     * The same list instance is handed to GifAdapter, so every change here must be followed by an
     * adapter notify call.
     */
    private List<ThirdGifBean> gifs = new ArrayList<>();
    /**
     * Newest keyword first; shared by the tag panel, the cache load and the save in onDestroy.
     */
    private List<String> history = new ArrayList<>();
    /**
     * Makes the first keyboard-hidden callback a no-op.
     */
    private boolean firstLoad = true;

    @NonNull
    private String getHistoryKey() {
        // Keyed by user id so each account keeps its own history.
        return "gif_history_" + UserConfig.getUid();
    }

    /**
     * Fades the grid out and the top layout in, slides the panel to Y 0, and rebuilds up to 10
     * tags; with no history it hides the panel instead.
     */
    private void showHistory() {
        if (history == null || history.isEmpty()) {
            hideHistory();
            return;
        }
        ViewUtils.animateFade(topLayout, 300L, true);
        ViewUtils.animateFade(getRecyclerView(), 300L, false);
        ViewUtils.animateTranslationAxis(historyLayout, 1,
                historyLayout.getTranslationY(), 0, 300);
        historyLayout.removeAllViews();
        int visibleCount = 0;
        for (final String item : history) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            // Empty entries are skipped without counting, so with 12 non-empty keywords the first
            // 10 become tags and the loop returns at the 11th.
            if (visibleCount < 10) {
                TextView button = ViewUtils.createTagView(historyLayout, item, 1);
                if (button != null) {
                    button.setTextAppearance(App.context, R.style.font_black_middle);
                    // Fills the input with the tag text, puts the caret at the end and runs a
                    // fresh page 1 search.
                    button.setOnClickListener((v) -> {
                        KeyboardUtils.hideSoftInput(activity, keywordInput);
                        keywordInput.setText(item);
                        keywordInput.setSelection(keywordInput.getText().length());
                        search(1);
                    });
                    // Removes the keyword from history and its tag from the panel; the shorter
                    // list is what onDestroy saves.
                    button.setOnLongClickListener((v) -> {
                        history.remove(item);
                        historyLayout.removeView(button);
                        return true;
                    });
                }
                visibleCount++;
            } else {
                return;
            }
        }
    }

    /**
     * Reverses showHistory, sliding the panel back to the 100dp offset set in initViews.
     */
    private void hideHistory() {
        ViewUtils.animateFade(getRecyclerView(), 300L, true);
        ViewUtils.animateFade(topLayout, 300L, false);
        ViewUtils.animateTranslationAxis(historyLayout, 1,
                historyLayout.getTranslationY(), -DensityUtils.dpToPx(100.0F), 300);
    }

    /**
     * An empty keyword clears the grid and ends any refresh without sending a request.
     */
    private void search(final int page) {
        final String keyword = keywordInput.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            gifs.clear();
            getAdapter().showNoMore("");
            finishRefresh(0L, false);
            setRequesting(false);
            getAdapter().notifyDataSetChanged();
            return;
        }
        // Only page 1 hides the footer and marks a request in progress; later pages keep the
        // load-more footer.
        if (page == 1) {
            getAdapter().hideFooter();
            setRequesting(true);
        }
        hideHistory();
        // Removes entries equal to the keyword so that, after the insert below, it appears at the
        // front.
        for (int i = 0; i < history.size(); i++) {
            if (keyword.equals(history.get(i))) {
                history.remove(i);
            }
        }
        history.add(0, keyword);
        KeyboardUtils.hideSoftInput(this, keywordInput);
        // Kept so a failed request can restore currentPage; if page 3 fails, currentPage goes back
        // to 2.
        final int lastPage = currentPage;
        currentPage = page;
        // Page 1 starts a new generation, later pages reuse the current one. If "cat" takes
        // generation 1 and "dog" generation 2 before cat answers, the cat response sees 1 != 2 and
        // is dropped, as are pending later pages of cat.
        final int generation = page == 1 ? ++searchGeneration : searchGeneration;
        ApiTask task = searchClient.searchGifs(currentPage,
                40, keyword);
        task.start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);
                if (generation != searchGeneration) {
                    return;
                }
                ArrayList emojis = result.getParcelableArrayList("list");
                if (emojis != null) {
                    // An empty later page shows the no-more footer; otherwise rows are appended
                    // and the insert starts at the old size, so 40 shown plus 40 new inserts 40
                    // rows at position 40.
                    if (page > 1) {
                        if (emojis.size() == 0) {
                            getAdapter().showNoMore(App.getResString(R.string.str_not_more_search_result));
                        } else {
                            gifs.addAll(emojis);
                            getAdapter().notifyItemRangeInsertedSafely(
                                    gifs.size() - emojis.size(), emojis.size());
                            getAdapter().clearLoadingState();
                        }
                    } else {
                        // Replaces the grid only when the results differ, skipping a full redraw
                        // for identical data.
                        if (!gifs.equals(emojis)) {
                            gifs.clear();
                            gifs.addAll(emojis);
                            getAdapter().notifyDataSetChanged();
                        }
                        getAdapter().hideFooter();
                        finishRefresh(0L, false);
                    }
                } else {
                    // A response without a list ends the refresh and hides the footer but leaves
                    // the grid as it was.
                    finishRefresh(0L, false);
                    getAdapter().hideFooter();
                }
            }

            @Override
            public void onFailure(ApiResult result, boolean showToast) {
                // The toast flag is forced to true whatever the caller passed.
                super.onFailure(result, true);
                if (generation != searchGeneration) {
                    return;
                }
                currentPage = lastPage;
                // A failed later page offers a click-to-load footer; a failed page 1 ends the
                // refresh in its error state.
                if (page > 1) {
                    getAdapter().showClickToLoad();
                } else {
                    finishRefresh(0L, true);
                }
            }

            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                // Pairs with addRequest below so the task is tracked only while it runs.
                removeRequest(task);
            }
        });
        addRequest(task);
    }

    /**
     * The empty and error states share the same text and icon.
     */
    @Override
    protected void initStatusView(CommonStatusView statusView) {
        statusView.setEmptyState(getString(R.string.list_null_list), null,
                R.drawable.ic_status_empty_search);
        statusView.setErrorState(getString(R.string.list_null_list), null,
                R.drawable.ic_status_empty_search);
        statusView.setNoNetworkState(getString(R.string.status_no_network),
                getString(R.string.status_no_network_subtitle),
                R.drawable.ic_status_error_gray);
    }

    @Override
    public void onRefresh() {
        search(1);
    }

    /**
     * The cache load is asynchronous; removeAll drops cached keywords already in memory before
     * appending, so keywords searched before the load returns stay in front and no keyword appears
     * twice.
     */
    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        searchClient = new ThirdEmojiApi(this);
        ObjectCache.getInstance().getObjectAsync(getHistoryKey(), String.class, obj -> {
            if (obj != null) {
                obj.removeAll(history);
                history.addAll(obj);
            }
        });
        return super.shouldFinishOnCreate(savedInstanceState);
    }

    @Override
    public void back(View v) {
        // Result code 1 is set before finishing.
        setResult(1);
        super.back(v);
        fadeDownOutTransition();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(R.string.gif_search_title);
        ((ImageView) findViewById(R.id.btn_back)).setImageResource(R.drawable.ic_back_x_black);

        historyLayout = new FlowLayout(this);
        topLayout = (ViewGroup) findViewById(R.id.layout_top);
        topLayout.setVisibility(View.VISIBLE);
        topLayout.setClipToPadding(false);
        topLayout.addView(historyLayout);
        topLayout.setOnClickListener((v) -> {
            KeyboardUtils.hideSoftInput(activity, keywordInput);
        });

        historyLayout.setHorizontalSpacing(DensityUtils.dpToPx(10.0F));
        historyLayout.setMaxLines(4);
        historyLayout.setVerticalSpacing(DensityUtils.dpToPx(10.0F));
        historyLayout.setTranslationY(-DensityUtils.dpToPx(100.0F));
        historyLayout.setBackgroundColor(Color.WHITE);

        int padding = DensityUtils.dpToPx(1.0F);
        getRecyclerView().setPadding(padding, padding, padding, padding);
        getRecyclerView().setClipToPadding(false);

        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.bg_activity));
        setOnClickListeners(this, R.id.btn_search);
        ViewUtils.setDefaultScaleTouchFeedback(findView(R.id.btn_search));

        keywordInput = (EditText) findViewById(R.id.et_keyword);
        keywordInput.addFilter(new NormalizeSpannedTextFilter());
        keywordInput.addFilter(new WidthLimitFilter(10));
        // Returning false lets the editor's default handling of the action continue after the
        // search starts.
        keywordInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onRefresh();
            }
            return false;
        });
        // Clearing the input leaves the screen; any other edit clears the shown GIFs and hides the
        // status view so old results never sit beside a new keyword.
        keywordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (keywordInput.getText().length() == 0) {
                    onBackPressed();
                } else if (gifs.size() > 0) {
                    gifs.clear();
                    getAdapter().notifyDataSetChanged();
                    getStatusView().setVisibility(View.GONE);
                }
                super.onTextChanged(s, start, before, count);
            }
        });
        keywordInput.setHint(R.string.gif_search);

        ViewUtils.addClearButton(keywordInput);

        ClickTouchListener.attachById(this, R.id.title_bar, 16);

        // With a keyword extra the search starts at once and the input is made unfocusable until
        // onFirstFocus re-enables it.
        String keyword = getIntent().getStringExtra("keyword");
        if (!TextUtils.isEmpty(keyword)) {
            keywordInput.setText(keyword);
            keywordInput.setSelection(keyword.length());
            keywordInput.setFocusable(false);
            keywordInput.setFocusableInTouchMode(false);
            getStatusView().showLoading();
            search(1);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_list;
    }

    /**
     * The keyboard observer is attached here, after first focus, rather than in initViews.
     */
    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
        if (keywordInput.getText().length() != 0) {
            keywordInput.setSelection(keywordInput.getText().length());
            //1.设置可获得焦点
            keywordInput.setFocusable(true);
            keywordInput.setFocusableInTouchMode(true);
        }
        SoftKeyboardObserver.attach(this, new SoftKeyboardObserver.KeyboardCallback() {
            @Override
            public void onKeyboardChanged(int heightDelta) {
                showHistory();
            }

            @Override
            public void onKeyboardHidden() {
                // The first hidden event, or any event while not resumed, only clears firstLoad.
                if (firstLoad || !resumed) {
                    firstLoad = false;
                    return;
                }
                // Later, hiding the keyboard over an empty input after focus setup closes the
                // screen.
                if (focusInitialized && keywordInput.getText().length() == 0) {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Created lazily on the shared gifs list, so createAdapter and every other caller get the same
     * instance.
     */
    protected GifAdapter getAdapter() {
        if (adapter == null) {
            adapter = new GifAdapter(this, getRecyclerView(), gifs);
        }
        return (GifAdapter) adapter;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeAlphaOutTransition();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search:
                onRefresh();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves only the first 10 entries, newest first.
        ObjectCache.getInstance().putObjectAsync(getHistoryKey(),
                history.subList(0, Math.min(10, history.size())));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        StaggeredGridLayoutManager staggeredGridLayoutManager
                = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE keeps items in place instead of letting the manager move them to fill
        // gaps.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        return staggeredGridLayoutManager;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // The column count matches the three spans of the layout manager.
        return new GridSpacingItemDecoration(3, GifAdapter.SPACING);
    }

    @Override
    protected HeaderFooterRecyclerAdapter createAdapter() {
        return getAdapter();
    }

    @Override
    protected boolean usesAdapterCount() {
        return false;
    }

    /**
     * Asks for the page after the last one requested; on failure search restores currentPage, so
     * the same page is tried again.
     */
    @Override
    public void onLoadMore() {
        search(currentPage + 1);
    }
}
