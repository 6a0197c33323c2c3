/*
 * Container that switches between a content view and lazily built loading, empty, error and
 * no-network views. Each show method records a state code in viewStatus and inflates its state
 * view on first use. It then fills the title, subtitle and image, wires the retry listener, adds
 * the view to the layout and calls updateVisibility to show only the matching child. Layout
 * resources come from XML attributes with library layouts as defaults. onFinishInflate creates the
 * inflater and then shows the content state. Setters for titles and images rebind a view that is
 * already built, but the retry listener is bound only when a state view is first built.
 */
package com.alvevo.international.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.Styleables;
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.common.CrashReporter;
import com.alvevo.international.widget.font.TextView;

public class CommonStatusView extends RelativeLayout {

    /**
     * A single MATCH_PARENT params object is shared by every added state view, so each one fills
     * the container.
     */
    private final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // 0 内容, 1 加载中, 2 空, 3 错误, 4 无网络
    private int viewStatus;
    /**
     * Assigned only in onFinishInflate. Every show method that inflates relies on it, so those
     * methods must run after inflation finishes.
     */
    private LayoutInflater inflater;
    private int emptyLayoutRes;
    private int errorLayoutRes;
    private int loadingLayoutRes;
    private int noNetworkLayoutRes;
    private int contentLayoutRes;
    private View contentView;
    private View emptyView;
    private View errorView;
    private View loadingView;
    private View noNetworkView;
    private String errorTitle = App.getResString(R.string.status_error);
    private String errorSubtitle = "";
    private String noNetworkTitle = App.getResString(R.string.status_no_network);
    private String noNetworkSubtitle = "";
    private String loadingTitle = App.getResString(R.string.status_loading);
    /**
     * When true, the content stays visible under the other states; only when it is false is the
     * content hidden for states other than 0.
     */
    private boolean alwaysShowContent = true;
    private String emptyTitle;
    private String emptySubtitle;
    private View.OnClickListener retryClickListener;
    /**
     * A value of -1 in the image fields means no image, and bindStateViews then hides the
     * ImageView.
     */
    private @DrawableRes
    int emptyImageRes = -1;
    private int errorImageRes = -1;
    private int noNetworkImageRes = -1;

    public CommonStatusView(Context context) {
        this(context, null);
    }

    public CommonStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Styleable indices are 0 for the alwaysShowContent flag, 1 for the content layout, 2 for
        // empty, 3 for error, 4 for loading and 5 for the no-network layout. A content layout of
        // -1 means the content is looked up by id instead.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.ComponentStyleables.CommonStatusView, defStyleAttr, 0);
        emptyLayoutRes = typedArray.getResourceId(2, R.layout.common_state_view);
        errorLayoutRes = typedArray.getResourceId(3, R.layout.common_state_view);
        loadingLayoutRes = typedArray.getResourceId(4, R.layout.common_loading_state_view);
        noNetworkLayoutRes = typedArray.getResourceId(5, R.layout.common_state_view);
        contentLayoutRes = typedArray.getResourceId(1, -1);

        alwaysShowContent = typedArray.getBoolean(0, true);

        typedArray.recycle();
    }

    private void updateVisibility(int viewType) {

        // Each existing state view is visible only when its code matches viewType and is INVISIBLE
        // otherwise. Its presence also makes the container VISIBLE again after an earlier GONE.
        if (loadingView != null) {
            loadingView.setVisibility(viewType == 1 ? View.VISIBLE : View.INVISIBLE);
            setVisibility(View.VISIBLE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(viewType == 2 ? View.VISIBLE : View.INVISIBLE);
            setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(viewType == 3 ? View.VISIBLE : View.INVISIBLE);
            setVisibility(View.VISIBLE);
        }

        if (noNetworkView != null) {
            noNetworkView.setVisibility(viewType == 4 ? View.VISIBLE : View.INVISIBLE);
            setVisibility(View.VISIBLE);
        }

        // A missing content view or a Space placeholder cannot show content, so state 0 hides the
        // whole container with GONE instead.
        if (contentView != null && !(contentView instanceof Space)) {
            contentView.setVisibility(viewType == 0 || alwaysShowContent ? View.VISIBLE : View.INVISIBLE);
        } else if (viewType == 0) {
            setVisibility(GONE);
        }

    }

    /**
     * Fills the optional title, subtitle and image views found in a state layout. An empty text or
     * an image id of -1 hides the matching view. A null state view makes this a no-op, which lets
     * setters call it before the view exists.
     */
    private void bindStateViews(View state, String title, String subTitle, @DrawableRes int imgId) {
        if (state != null) {
            TextView tv_title = (TextView) state.findViewById(R.id.tv_state_title);
            if (tv_title != null) {
                if (TextUtils.isEmpty(title)) {
                    tv_title.setVisibility(GONE);
                } else {
                    tv_title.setText(title);
                    tv_title.setVisibility(VISIBLE);
                }
            }

            TextView tv_subTitle = (TextView) state.findViewById(R.id.tv_state_subtitle);
            if (tv_subTitle != null) {
                if (TextUtils.isEmpty(subTitle)) {
                    tv_subTitle.setVisibility(GONE);
                } else {
                    tv_subTitle.setText(subTitle);
                    tv_subTitle.setVisibility(VISIBLE);
                }
            }

            ImageView iv_stateImg = (ImageView) state.findViewById(R.id.iv_state_drawable);
            if (iv_stateImg != null) {
                if (imgId == -1) {
                    iv_stateImg.setVisibility(GONE);
                } else {
                    iv_stateImg.setImageResource(imgId);
                    iv_stateImg.setVisibility(VISIBLE);
                }
            }
        }
    }

    private void bindRetryButton(View state) {

        // Only layouts with a retry_view child get the listener; a null listener leaves that child
        // with no click handler.
        if (state != null && state.findViewById(R.id.retry_view) != null) {
            View btn_retry = state.findViewById(R.id.retry_view);
            btn_retry.setOnClickListener(retryClickListener);
        }
    }

    public final void showEmpty() {
        viewStatus = 2;

        if (emptyView == null) {
            // Inflated without a parent and then added here with the shared MATCH_PARENT params.
            emptyView = inflater.inflate(emptyLayoutRes, null);
            bindStateViews(emptyView, emptyTitle, emptySubtitle, emptyImageRes);
            bindRetryButton(emptyView);
            // With no retry listener the view goes to index 0, beneath the existing children. With
            // one, it is appended at the end and so is drawn above the content, where its retry
            // button can receive taps.
            addView(emptyView, retryClickListener == null ? 0 : -1, layoutParams);
        }

        updateVisibility(viewStatus);
    }

    /**
     * Chooses a state from a result count. Any count above 0 shows content; otherwise no network
     * takes precedence over the error flag. Example: count 0 with the network up and isError false
     * shows empty, while count 0 with the network down shows no-network even if isError is true.
     */
    public void showForDataCount(int dataCount, boolean isError) {
        if (dataCount <= 0) {
            boolean network = NetworkUtil.isNetworkAvailable(getContext());
            if (!network) {
                showNoNetwork();
            } else if (!isError) {
                showEmpty();
            } else {
                showError();
            }
        } else {
            showContent();
        }
    }

    /**
     * Stores the empty texts for the first showEmpty and rebinds them at once if the empty view
     * already exists.
     */
    public void setEmptyState(String title, String subtitle, @DrawableRes int imageRes) {
        this.emptyTitle = title;
        this.emptySubtitle = subtitle;
        this.emptyImageRes = imageRes;
        bindStateViews(emptyView, this.emptyTitle, this.emptySubtitle, this.emptyImageRes);
    }

    public final void showError() {
        viewStatus = 3;

        if (errorView == null) {
            errorView = inflater.inflate(errorLayoutRes, null);
            bindStateViews(errorView, errorTitle, errorSubtitle, errorImageRes);
            bindRetryButton(errorView);
            addView(errorView, retryClickListener == null ? 0 : -1, layoutParams);
        }
        updateVisibility(viewStatus);
    }

    public void setErrorState(String title, String subtitle, @DrawableRes int imageRes) {
        this.errorTitle = title;
        this.errorSubtitle = subtitle;
        this.errorImageRes = imageRes;
        bindStateViews(errorView, this.errorTitle, this.errorSubtitle, this.errorImageRes);
    }

    public final void showLoading() {
        viewStatus = 1;

        if (loadingView == null) {
            loadingView = inflater.inflate(loadingLayoutRes, null);
            // The loading view shows only a title, has no retry button and always goes to index 0,
            // under the other children.
            bindStateViews(loadingView, loadingTitle, null, -1);
            addView(loadingView, 0, layoutParams);
        }

        updateVisibility(viewStatus);
    }

    public void setNoNetworkState(String title, String subtitle, @DrawableRes int imageRes) {
        this.noNetworkTitle = title;
        this.noNetworkSubtitle = subtitle;
        this.noNetworkImageRes = imageRes;
        bindStateViews(noNetworkView, this.noNetworkTitle, this.noNetworkSubtitle, imageRes);
    }

    public void showNoNetwork() {
        viewStatus = 4;
        if (noNetworkView == null) {
            noNetworkView = inflater.inflate(noNetworkLayoutRes, null);
            bindStateViews(noNetworkView, this.noNetworkTitle, this.noNetworkSubtitle, this.noNetworkImageRes);
            bindRetryButton(noNetworkView);
            addView(noNetworkView, retryClickListener == null ? 0 : -1, layoutParams);
        }

        updateVisibility(viewStatus);
    }

    public final void showContent() {
        viewStatus = 0;

        if (contentView == null) {
            // A content layout from the attributes is inflated and put at index 0; otherwise the
            // child with id content_view from the XML is used. If neither exists, an error is
            // reported and viewStatus stays 0 with visibility untouched.
            if (contentLayoutRes != -1) {
                contentView = inflater.inflate(contentLayoutRes, null);

                addView(contentView, 0, layoutParams);
            } else {
                contentView = findViewById(R.id.content_view);
                if (contentView == null) {
                    CrashReporter.reportError("如果没有指定layoutId,则必须在布局里面增加id为‘content_view’的View");
                    return;
                }
            }
        }

        updateVisibility(viewStatus);
    }


    public int getViewStatus() {
        return viewStatus;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout preview stops here, so no inflater is created and no state is shown.
        if (isInEditMode()) {
            return;
        }

        inflater = LayoutInflater.from(getContext());

        // Children from the XML exist by now, so showContent can find content_view.
        showContent();
    }

    /**
     * Takes effect on the next show call, because updateVisibility reads it then.
     */
    public void setAlwaysShowContent(boolean alwaysShowContent) {
        this.alwaysShowContent = alwaysShowContent;
    }

    public void setLoadingTitle(String loadingTitle) {
        this.loadingTitle = loadingTitle;
        bindStateViews(loadingView, this.loadingTitle, null, -1);
    }

    /**
     * Must be set before a state view is first shown. Later calls do not reach views already
     * built, and whether this is set decides the index used when those views are added.
     */
    public void setOnRetryClickListener(OnClickListener retryClickListener) {
        this.retryClickListener = retryClickListener;
    }
}
