/*
 * Lists the posts that carry one label below a header with the label's image and title. Any posts
 * cached for that label show first, then pages of 15 load from ForumApi. Scrolling drives
 * updateHeaderOnScroll, which fades in a translucent title bar, swaps its icons and status-bar
 * mode, and moves the header image and title at different rates. The publish button lazily
 * inflates a sliding bottom panel whose two buttons open PostPublishActivity for a plain or a vote
 * post, and back presses and pauses close that panel first. Page state lives in posts and
 * currentPage; requestPosts and EventBus post-change events both edit them, and the adapter reads
 * that same list.
 */
package com.alvevo.international.business.community.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.ForumApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.StateViewFragment;
import com.alvevo.international.base.TitleProvider;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.community.adapter.PostListAdapter;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.model.bean.community.PostBean;
import com.alvevo.international.model.bean.community.PostLabelBean;
import com.alvevo.international.model.event.PostChangeEvent;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.StatusBarUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.ClickTouchListener;
import com.alvevo.international.util.common.ScrollListener;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;
import com.alvevo.international.widget.panel.IPanel;
import com.alvevo.international.widget.panel.SlidingPanel;
import com.alvevo.international.widget.refresh.AdoreRefreshHeader;
import com.alvevo.international.widget.refresh.RefreshHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class PostLabelDetailsActivity extends StateViewFragment
		implements View.OnClickListener, BaseRecyclerAdapter.OnItemChildClickListener<PostBean>, TitleProvider, ScrollListener {
	private PostLabelBean label;
	private List<PostBean> posts = new ArrayList<>();
	/**
	 * Holds the page last requested. requestPosts sets it before the call completes and puts the
	 * old value back on failure, so onLoadMore retries the same page.
	 */
	private int currentPage = 0;

	private ForumApi requestClient;

	private View titleBar;
	private TextView titleText;
	private ImageView backButton;
	private ImageView publishButton;
	private View shadowView;
	/**
	 * Re-derived with a new alpha on each updateTitleAlpha call and painted on the title bar.
	 */
	private int titleBarColor = App.instance.getResources().getColor(R.color.title_bar);
	private final boolean isTranslucent = false;
	/**
	 * Tracks whether dark title-bar icons and the light status-bar mode are applied;
	 * updateTitleAlpha touches the status bar only when this flips.
	 */
	private boolean isTitleDark = false;

	private ViewGroup headerContainer;
	private View bannerView;
	private AdoreImageView labelPhoto;
	private TextView labelTitle;

	private View overlayView;
	private View bottomPanelView;
	private SlidingPanel bottomPanel;

	@Override
	protected boolean isTitleBarEnabled() {
		// Besides answering, this makes the status bar translucent and pads the title bar beneath
		// it on KitKat and later; returning false leaves the base title bar off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			StatusBarUtils.setTranslucentStatusBar(this);
			StatusBarUtils.addStatusBarPadding(this, findViewById(R.id.title_bar));
		}
		return false;
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initTitleBar() {
		titleBar = findViewById(R.id.title_bar);
		titleText = (TextView) findViewById(R.id.tv_title);
		backButton = (ImageView) findViewById(R.id.btn_back);
		publishButton = (ImageView) findViewById(R.id.btn_pulish);
		publishButton.setOnClickListener(this);
		ViewUtils.setActionBarItemBackground(publishButton, true);
		ViewUtils.setDefaultScaleTouchFeedback(publishButton);
		shadowView = findViewById(R.id.shadow);

		updateStatusBarStyle();
		updateTitleAlpha(0);

		RefreshHeader header = getSwipeRefreshLayout().getHeader();
		// Pushes the refresh indicator down by the status-bar height, because the translucent bar
		// now covers the top of the list.
		if (header instanceof AdoreRefreshHeader) {
			((AdoreRefreshHeader) header).refreshOffset += StatusBarUtils.getStatusBarHeight(App.instance);
		}
		ClickTouchListener.attach(this, R.id.title_bar, 9);
	}

	private void initRecyclerView() {
		RecyclerView recyclerView = getRecyclerView();
		recyclerView.setHasFixedSize(true);
		recyclerView.setScrollingTouchSlop(10);
		recyclerView.setClipToPadding(false);
		((LinearLayoutManager) recyclerView.getLayoutManager()).setInitialPrefetchItemCount(5);
		recyclerView.getLayoutManager().setItemPrefetchEnabled(true);
		adjustHeaderHeight();
	}

	private void adjustHeaderHeight() {
		// Posted so that both heights are measured first. The status view then fills the space
		// under the banner: a 1800px list with a 600px banner gives it 1200px.
		getRecyclerView().post(() -> {
			CommonStatusView statusView = getStatusView();
			if (statusView != null) {
				ViewGroup.LayoutParams lp = statusView.getLayoutParams();
				lp.height = getRecyclerView().getHeight() - bannerView.getHeight();
				statusView.setLayoutParams(lp);
			}
		});
	}

	private void bindLabelInfo() {
		titleText.setText(label.getContent());
		labelTitle.setText(label.getContent());

		labelPhoto.getOptions().setPlaceholder(R.drawable.bg_photo_placeholder).setErrorImage(R.drawable.bg_photo_placeholder);
		labelPhoto.load(label.getImgUrl());
	}

	private void loadCachedPosts() {
		List cache = ObjectCache.getInstance().getList(getCacheKey(label.getId()), PostBean.class);
		if (cache != null) {
			posts.addAll(cache);
			if (adapter != null) {
				((PostListAdapter) adapter).notifyDataChanged();
			}
		}
		if (posts.size() == 0) {
			getStatusView().showLoading();
		} else {
			getStatusView().showContent();
		}
	}

	private void refreshPostsIfNeeded() {
		if (posts.size() > 0 && !ObjectCache.getInstance().contains(getCacheKey(label.getId()))) {
			setRefreshEnabled(true);
		} else {
			ThreadUtils.postToMainThreadDelayed(this::triggerRefresh, 100);
		}
	}

	private void updateStatusBarStyle() {
		StatusBarUtils.setLightMode(this, isTitleDark);
	}

	private void inflateBottomPanel() {
		// Inflates at most once: after the first run the fields are set and this check skips the
		// stub.
		if (overlayView == null && bottomPanel == null && bottomPanelView == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.view_stub_bottom_panel);
			if (stub != null) {
				View inflated = stub.inflate();
				View defaultButton = inflated.findViewById(R.id.btn_pulish_default);
				defaultButton.setOnClickListener(this);
				View btn2 = inflated.findViewById(R.id.btn_pulish_vote);
				btn2.setOnClickListener(this);
				ViewUtils.setDefaultScaleTouchFeedback(defaultButton);
				ViewUtils.setDefaultScaleTouchFeedback(btn2);

				bottomPanelView = inflated.findViewById(R.id.bottom_panel);
				overlayView = inflated.findViewById(R.id.bg_view);
				overlayView.setOnClickListener(this);

				setupBottomPanel(bottomPanelView);
			}
		}
	}

	private void togglePublishPanel() {
		inflateBottomPanel();
		if (bottomPanel != null) {
			if (isPanelExpanded()) {
				bottomPanel.hide(focusInitialized);
			} else {
				bottomPanel.show(focusInitialized);
			}
		}
	}

	private void updateTitleAlpha(float value) {
		// value runs from 0 to 1. The header title is fully faded by 0.5 (1 - 2 * 0.5) and shrinks
		// to 0.75 scale at 1, while the bar title and bar colour reach full opacity and the shadow
		// reaches half.
		labelTitle.setAlpha(Math.min(1 - value * 2, 1));
		float scale = Math.min(1 - value / 4, 1);
		labelTitle.setScaleX(scale);
		labelTitle.setScaleY(scale);
		titleBarColor = DensityUtils.colorWithAlpha(titleBarColor, value);
		titleBar.setBackgroundColor(titleBarColor);
		titleText.setAlpha(value);
		shadowView.setAlpha(value / 2);
		// Past 0.7 the bar is opaque enough for dark icons and the light status-bar mode.
		if (value > .7F) {
			backButton.setImageResource(R.drawable.ic_back_arrow_black_shadow);
			publishButton.setImageResource(R.drawable.ic_label_publish);
			if (!isTitleDark) {
				isTitleDark = true;
				updateStatusBarStyle();
			}
		} else {
			backButton.setImageResource(R.drawable.ic_back_arrow_white_shadow);
			publishButton.setImageResource(R.drawable.ic_label_publish_white);
			if (isTitleDark) {
				isTitleDark = false;
				updateStatusBarStyle();
			}
		}
	}

	private void setupBottomPanel(View contentView) {
		bottomPanel = new SlidingPanel(contentView, DensityUtils.dp(this, 90), DensityUtils.dp(this, 200));
		bottomPanel.setThresholds(38, 8);
		bottomPanel.setOnSlideListener(value -> {
			// Only slide values within 0..1 tint the overlay, scaling the 0x99000000 black by that
			// value.
			if (overlayView != null && value <= 1 && value >= 0) {
				overlayView.setBackgroundColor(DensityUtils.applyAlpha(0x99000000, value));
				overlayView.setVisibility(View.VISIBLE);
			}
		});
		bottomPanel.setPanelListener(new IPanel.SlidePanelListener() {
			@Override
			public void onPanelShow(boolean immediately) {
			}

			@Override
			public void onPanelHide(boolean immediately) {
				overlayView.setBackgroundColor(0);
				overlayView.setVisibility(View.GONE);
			}
		});
	}

	public static String getCacheKey(int lableId) {
		// Keyed by both label id and user id.
		return "PostLabelDetailsActivityLabelList" + lableId + UserConfig.getUid();
	}

	/**
	 * Set lazily once the title bar has a height; zero means not yet derived.
	 */
	int scrollThreshold;

	// Fades the title bar in and moves the header image with parallax as the list scrolls
	private void updateHeaderOnScroll(int verticalOffset) {
		if (scrollThreshold == 0 && titleBar.getHeight() != 0) {
			// A 1080px screen and a 200px bar give (int)(442.8 - 200) = 242, with midpoint 121; an
			// argument of 181 then yields (181 - 121) / 121, about 0.5.
			scrollThreshold = (int) (ViewUtils.getAppScreenWidth() * 0.41F - titleBar.getHeight());
		} else if (scrollThreshold == 0) {
			// Until the bar is laid out nothing moves, since the threshold cannot be derived.
			return;
		}
		if (verticalOffset > scrollThreshold) {
			updateTitleAlpha(1);
		} else if (verticalOffset < scrollThreshold / 2) {
			updateTitleAlpha(0);
		} else {
			updateTitleAlpha((float) (verticalOffset - scrollThreshold / 2) / (scrollThreshold / 2));
		}
		int height = labelPhoto.getHeight();
		// Parallax applies only while the argument is within the laid-out photo height: the photo
		// shifts by half of it and the title by a third.
		if (verticalOffset <= height && height > 0) {
			labelPhoto.setTranslationY(1f * verticalOffset / 2);
			labelTitle.setTranslationY(1f * verticalOffset / 3);
		}
	}

	protected ViewGroup createHeaderView() {
		// Built once and reused, so the header views and the fields pointing at them stay the same
		// across calls.
		if (headerContainer == null) {
			headerContainer = (ViewGroup) LayoutInflater.from(App.instance)
					.inflate(R.layout.head_label_detail, recyclerView, false);
			bannerView = headerContainer.findViewById(R.id.layout_banner);
			labelPhoto = (AdoreImageView) headerContainer.findViewById(R.id.iv_label_photo);
			labelTitle = (TextView) headerContainer.findViewById(R.id.tv_label_title);
		}
		return headerContainer;
	}

	protected PostListAdapter getPostAdapter() {
		if (adapter == null) {
			// The class name passed here is the same string onPostChange compares with the event
			// info to skip events tagged with it.
			adapter = new PostListAdapter(this, recyclerView, posts, this.getClass().getName());
			((PostListAdapter) adapter).setShowLabel(false);
			((PostListAdapter) adapter).setClickListener(GlobalConfig.getPostClickListener());
			((PostListAdapter) adapter).setLoadingMessage(App.getResString(R.string.community_loading));
			((PostListAdapter) adapter).setChildClickListener(this);
		}
		return (PostListAdapter) adapter;
	}

	protected boolean isPanelExpanded() {
		// SlidingPanel states 2 and 3 both count as open.
		return bottomPanel != null && (bottomPanel.getState() == 2 || bottomPanel.getState() == 3);
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		updateHeaderOnScroll(dy);
	}

	public void onItemChildClick(PostBean data, View view, int position) {
		PostDetailsActivity.start(this, data);
	}

	@Override
	protected void initStatusView(CommonStatusView statusView) {
		statusView.setEmptyState(App.getResString(R.string.status_empty), "", R.drawable.ic_status_empty_white);
		statusView.setErrorState(getString(R.string.status_error), getString(R.string.status_error_subtitle), R.drawable.ic_status_error_white);
		statusView.setNoNetworkState(getString(R.string.status_no_network), getString(R.string.status_no_network_subtitle), R.drawable.ic_status_error_white);
	}

	@Override
	public void onRefresh() {
		requestPosts(0);
	}

	@Override
	protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
		// A missing label finishes the screen, which lets every later method dereference label
		// without checks.
		label = getIntent().getParcelableExtra("extra_label");
		requestClient = new ForumApi(this);
		return label == null;
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			postponeEnterTransition();
		loadCachedPosts();
		// initTitleBar calls updateTitleAlpha, which uses labelTitle, so the header views from
		// createHeaderView must exist by now.
		initTitleBar();
		initRecyclerView();
		bindLabelInfo();
	}

	@Override
	public String getPageUid() {
		return String.valueOf(label.getId());
	}

	public void requestPosts(final int page) {
		int temp = currentPage;
		currentPage = page;
		// Requests 15 posts of this label for the given page.
		ApiTask requests = requestClient.getForumListByLabel(label.getId(), page, 15).start(new ToastCallback() {
			@Override
			public void onSuccess(ApiResult result) {
				super.onSuccess(result);
				List list = result.getParcelableArrayList("postList");
				// A null list is treated as an empty page.
				if (list == null) {
					list = Collections.emptyList();
				}
				// Page 0 replaces the list wholesale and hides the footer; later pages merge into
				// it.
				if (page == 0) {
					posts.clear();
					posts.addAll(list);
					getPostAdapter().notifyDataChanged();
					getPostAdapter().hideFooter();
					finishRefresh(500L, false);
				} else {
					// An empty later page marks the end of the list in the footer.
					if (list.size() == 0) {
						getPostAdapter().showNoMore(App.getResString(R.string.str_not_more));
					} else {
						// mergeList reports changed positions and inserted ranges through this
						// listener, so the adapter gets targeted notifications instead of a full
						// reset.
						ProfileUtils.mergeList(posts, list, false, new ProfileUtils.ListChangeListener() {
							@Override
							public void onItemChanged(int pos) {
								getPostAdapter().notifyItemChangedChecked(pos);
							}

							@Override
							public void onItemRangeInserted(int start, int length) {
								getPostAdapter().notifyItemRangeInsertedSafely(start, length);
							}
						});
						((PostListAdapter) adapter).clearLoadingState();
					}
				}
			}

			@Override
			public void onFailure(ApiResult result, boolean showToast) {
				super.onFailure(result, true);
				// Restoring the previous page makes the next onLoadMore ask for the same page
				// again.
				currentPage = temp;
				// A failed first page stops the refresh with the error flag; a failed later page
				// shows a tap-to-load footer.
				if (page == 0) {
					finishRefresh(0L, true);
				} else {
					((PostListAdapter) adapter).showClickToLoad();
				}
			}

			@Override
			public void onFinish(ApiTask finishedTask) {
				super.onFinish(finishedTask);
				PostLabelDetailsActivity.this.requests.remove(finishedTask);
			}
		});
		this.requests.add(requests);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_label_details;
	}

	@Override
	protected void onFirstFocus() {
		super.onFirstFocus();
		refreshPostsIfNeeded();
	}

	@Override
	protected boolean shouldRegisterEventBus() {
		return true;
	}

	@Override
	protected View getHeaderView() {
		return createHeaderView();
	}

	@Override
	public void onBackPressed() {
		// An open panel takes the back press instead of leaving the screen.
		if (isPanelExpanded()) {
			bottomPanel.hide(focusInitialized);
		} else {
			super.onBackPressed();
			fadeDownOutTransition();
		}
	}

	@Override
	public void onClick(View v) {
		ViewUtils.disableClickTemporarily(v);
		switch (v.getId()) {
			case R.id.btn_pulish:
				togglePublishPanel();
				break;
			case R.id.btn_pulish_default:
			case R.id.btn_pulish_vote:
				Intent intent = new Intent(this, PostPublishActivity.class);
				intent.putExtra("post_label", label);
				// post_type is 1 for the vote button and 0 for the default one.
				intent.putExtra("post_type", v.getId() == R.id.btn_pulish_vote ? 1 : 0);
				startActivity(intent);
				fadeDownInTransition();
				bottomPanel.hide(true);
				break;
			case R.id.bg_view:
				if (isPanelExpanded()) {
					bottomPanel.hide(focusInitialized);
				}
				break;
		}
	}

	@Override
	protected void onDestroy() {
		if (bottomPanel != null) {
			bottomPanel.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isPanelExpanded()) {
			bottomPanel.hide(true);
		}
		// Forcing true makes the next updateTitleAlpha at 0.7 or below re-apply the status-bar
		// style after returning.
		isTitleDark = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Keeps the list in sync with posts changed elsewhere that carry this label
	@Subscribe
	public void onPostChange(PostChangeEvent event) {
		PostBean post = event.getPost();
		// Skips events with no post, events arriving before the adapter exists, and events tagged
		// with this class's name.
		if (post == null || adapter == null || getClass().getName().equals(event.getInfo())) {
			return;
		}
		List<PostLabelBean> labels = post.getLabels();
		boolean flag = false;
		if (labels != null) {
			for (PostLabelBean label : labels) {
				// The post belongs here only if one of its labels has this label's id.
				if (this.label.getId() == label.getId()) {
					flag = true;
					break;
				}
			}
		}
		if (flag) {
			// indexOf depends on PostBean equality to find the stored copy.
			int index = posts.indexOf(post);
			// Action 0 removes the post; any other action replaces it in place or, when it is
			// absent, puts it at the top.
			if (event.getAction() == 0) {
				if (index >= 0) {
					posts.remove(index);
					((PostListAdapter) adapter).notifyItemRemovedSafely(index);
					if (posts.size() < 3) {
						// With fewer than 3 posts left, the header is reset to its unscrolled
						// state.
						updateHeaderOnScroll(0);
					}
				}
			} else {
				if (index >= 0) {
					posts.set(index, post);
					((PostListAdapter) adapter).notifyItemChangedChecked(index);
				} else {
					posts.add(0, post);
					((PostListAdapter) adapter).notifyDataChanged();
				}
			}
		}
	}

	@Override
	protected HeaderFooterRecyclerAdapter createAdapter() {
		return getPostAdapter();
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after the last one requested.
		requestPosts(currentPage + 1);
	}
}
