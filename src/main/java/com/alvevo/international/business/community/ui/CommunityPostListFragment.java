package com.alvevo.international.business.community.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.alvevo.international.api.MessageApi;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.ItemClickListener;
import com.alvevo.international.base.StateViewGroupFragment;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.community.adapter.PostLabelAdapter;
import com.alvevo.international.business.community.adapter.PostListAdapter;
import com.alvevo.international.business.community.widget.BannerContainerLayout;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.data.db.sqlite.DbChangeListener;
import com.alvevo.international.data.db.MessageCache;
import com.alvevo.international.global.GlobalConfig;
import com.alvevo.international.global.WarmupManager;
import com.alvevo.international.model.bean.community.PostBean;
import com.alvevo.international.model.bean.community.PostLabelBean;
import com.alvevo.international.model.event.PostChangeEvent;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ListMergeUtils;
import com.alvevo.international.util.StatusBarUtils;
import com.alvevo.international.util.TapThrottle;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.util.analytics.Tracker;
import com.alvevo.international.util.common.ClickTouchListener;
import com.alvevo.international.util.common.DateTicker;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.panel.IPanel;
import com.alvevo.international.widget.panel.SlidingPanel;
import com.alvevo.international.widget.recyclerview.AdoreRecyclerView;
import com.alvevo.international.widget.recyclerview.decoration.RecyclerSpacing;
import com.alvevo.international.widget.recyclerview.manager.FixLinearLayoutManager;
import com.allaren.cache.list.ListWarmupCache;
import com.allaren.time.TimeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 淘贴 Fragment 列表
 */
@Deprecated
public class CommunityPostListFragment extends StateViewGroupFragment implements View.OnClickListener, BaseRecyclerAdapter.OnItemChildClickListener<PostBean>, ItemClickListener {
	
	/**
	 * Computed once when the class loads, from the screen width at that moment. If the screen is
	 * 1080 px and dp2px(10) gives 30 px, then 1080 / 2.7 − 30 = 370 px, and itemHalfWidth is 185
	 * px.
	 */
	public static final int itemWidth = (int) (ViewUtils.getAppScreenWidth() / 2.7 - DensityUtils.dp2px(10.0F));
	public static final int itemHalfWidth = itemWidth / 2;
	
	private ForumApi communityApi;
	private BaseActivity activity;
	
	private ViewGroup headerView;
	
	private PostLabelAdapter labelAdapter;
	
	private BannerContainerLayout bannerContainer;
	private TextView notifyCountView;
	
	private RecyclerView labelList;
	
	private final List<PostBean> postList = new ArrayList<>();
	private final List<PostLabelBean> labelBeans = new ArrayList<>();
	
	private int pageIndex = 0;
	/**
	 * Moves forward on every first-page request, so responses from requests made before it are
	 * dropped.
	 */
	private int loadGeneration = 0;
	/**
	 * −1 means no warm-up cache version; every use checks for a value of 0 or more.
	 */
	private int cacheIndex = -1;
	
	/**
	 * Set once a network response has replaced the first page.
	 */
	private boolean networkResultApplied;
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_community;
	}
	
	private void setBannerDate(Date date) {
		if (bannerContainer != null) {
			bannerContainer.setDate(date);
		}
	}
	
	// 淘贴流缓存key
	public static String getPostListCacheKey() {
		// The key includes the user id, so each account has its own cached post list.
		return "CommunityFragemntPostList" + UserConfig.getUid();
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void initHeaderButtons() {
		notifyCountView = (TextView) findView(R.id.tv_community_notify_count);
		
		View notificationBtn = findView(R.id.btn_community_notify);
		notificationBtn.setOnClickListener(this);
		
		View myBtn = findView(R.id.btn_my_post);
		myBtn.setOnClickListener(this);
		
		ViewUtils.setActionBarItemBackground(notificationBtn, true);
		ViewUtils.setActionBarItemBackground(myBtn, true);
		ViewUtils.setDefaultScaleTouchFeedback(notificationBtn);
		ViewUtils.setDefaultScaleTouchFeedback(myBtn);
		
		ClickTouchListener.attach(this, com.alvevo.international.R.id.title_bar, 8);
	}
	
	private void setupRecyclerView() {
		RecyclerView recyclerView = getRecyclerView();
		
		recyclerView.setHasFixedSize(true);
		recyclerView.setScrollingTouchSlop(10);

		recyclerView.setClipToPadding(false);
		recyclerView.setPadding(recyclerView.getPaddingLeft(),
				DensityUtils.dp2px(10.0F),
				recyclerView.getPaddingRight(),
				(int) getActivity().getResources().getDimension(R.dimen.tab_height));
		
		((LinearLayoutManager) recyclerView.getLayoutManager()).setInitialPrefetchItemCount(5);
		recyclerView.getLayoutManager().setItemPrefetchEnabled(true);
	}
	
	// 加载初始数据
	private void loadInitialData() {
		//缓存的索引,可知缓存版本
		this.cacheIndex = WarmupManager.getCacheVersion(CommunityPostListFragment.class);
		
		if (cacheIndex >= 0) {
			//加载淘贴流缓存数据
			ListWarmupCache.load(cacheIndex, list -> {
				// Cached posts are used only while the list is still empty and no network result
				// has been applied, so they never overwrite posts that are already shown.
				if (networkResultApplied) {
					return;
				}
				if (null != list && list.size() > 0 && postList.size() == 0) {
					postList.addAll(list);
					
					if (null != adapter) {
						((PostListAdapter) adapter).notifyDataSetChanged();
					}
				}
				
				if (postList.size() == 0) {
					getStatusView().showLoading();
				} else {
					getStatusView().showContent();
				}
			});
		}
		
		// Status is set right away as well, because the cache callback may not have run yet; the
		// callback sets it again when it does.
		if (postList.size() == 0) {
			getStatusView().showLoading();
		} else {
			getStatusView().showContent();
		}
		
		//加载淘贴流标签
		ObjectCache.getInstance().getObjectAsync(PostLabelActivity.getCacheKey(), PostLabelBean.class, list -> {
			// An empty or null cached list leaves the current labels in place.
			if (null != list && list.size() > 0) {
				labelBeans.clear();
				labelBeans.addAll(list);
				if (null != labelAdapter) {
					labelAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	// 已有数据且缓存不存在时直接刷新，否则延迟触发刷新
	private void refreshIfStale() {
		loadBannerConfig();
		
		// Posts are on screen but nothing is stored under the per-user cache key: refresh the
		// labels in place. Otherwise a full refresh is triggered after 100 ms.
		if (postList.size() > 0 && !ObjectCache.getInstance().contains(getPostListCacheKey())) {
			setRefreshing(true);
			loadLabels();
		}
		else {
			ThreadUtils.postToMainThreadDelayed(this::triggerRefresh, 100L);
		}
	}
	
	boolean panelExpanded = true;
	
	private void applyStatusBarColor() {
		if (StatusBarUtils.isLightModeUnsupported()) {
			// Where light status bar mode is unsupported, a fixed color is used; otherwise the
			// light mode follows panelExpanded.
			StatusBarUtils.setStatusBarColor(getActivity(), -14736331);
		} else {
			StatusBarUtils.setLightMode(getActivity(), panelExpanded);
		}
	}

	/**
	 * 加载淘铺标签
	 */
	private void loadLabels() {
		
		// Labels fetched within the last 300000 ms (5 minutes) are only redrawn, not fetched
		// again, as long as some are held.
		if (TapThrottle.isRecent(this, 300000L, R.id.checkNewLabel) && labelBeans.size() > 0) {
			if (null != labelAdapter) {
				labelAdapter.notifyDataSetChanged();
			}
			return;
		}
		
		tasks.add(communityApi.getLabels()
				.start(new ToastCallback() {
					
					@Override
					public void onSuccess(ApiResult result) {
						super.onSuccess(result);
						
						List<PostLabelBean> list = result.getParcelableArrayList("labels");
						if (null != list && list.size() > 0) {
							labelBeans.clear();
							
							//如果大于10个,截取前10个
							if (list.size() > 10) {
								labelBeans.addAll(list.subList(0, 10));
							} else {
								labelBeans.addAll(list);
							}
							
							labelAdapter.notifyDataSetChanged();
						}
					}
					
					@Override
					public void onFailure(ApiResult result, boolean showToast) {
						super.onFailure(result, showToast);
						// Records time 0 for this id, so a failed fetch does not count as a recent
						// check and the next call can try again.
						TapThrottle.markTime(CommunityPostListFragment.this, 0L, R.id.checkNewLabel);
					}
					
					@Override
					public void onFinish(ApiTask task) {
						super.onFinish(task);
						tasks.remove(task);
					}
				}));
	}
	
	private View bottomPanelView;
	//淘贴底部弹出列表
	private SlidingPanel bottomPanel;
	//面板背景
	private View bottomBackground;
	//底部弹出面板的指示icon
	private ImageView arrowIcon;
	
	private void inflateBottomPanel() {
		// The panel is inflated only once. After inflate() the stub leaves the view hierarchy, so
		// a second lookup would return null.
		if (null == bottomBackground && null == bottomPanel && null == bottomPanelView) {
			ViewStub stub = (ViewStub) findView(R.id.view_stub_bottom_panel);
			
			if (null != stub) {
				View panelLayout = stub.inflate();
				
				//发布普通贴和投票贴的按钮
				View prophetBtn = panelLayout.findViewById(R.id.btn_pulish_default);
				prophetBtn.setOnClickListener(this);
				View mouseBtn = panelLayout.findViewById(R.id.btn_pulish_vote);
				mouseBtn.setOnClickListener(this);
				
				//同时设置按钮的动画缩放
				ViewUtils.setDefaultScaleTouchFeedback(prophetBtn);
				ViewUtils.setDefaultScaleTouchFeedback(mouseBtn);
				
				//滑动面板
				bottomPanelView = panelLayout.findViewById(R.id.bottom_panel);
				//背景
				bottomBackground = panelLayout.findViewById(R.id.bg_view);
				bottomBackground.setOnClickListener(this);
				
				//设置底部弹出的setup
				setupPanel(bottomPanelView);
			}
		}
	}
	
	private void loadBannerConfig() {
		if (bannerContainer != null) {
			bannerContainer.loadConfig();
		}
	}
	//更新通知
	private void updateNotifyCount() {
		int notifyCount = MessageApi.getUnreadCommentCount() + MessageApi.getUnreadUpCount();
		// Only the posted runnable touches the view, so the count may be read on whatever thread
		// calls this.
		ThreadUtils.postToMainThread(new Runnable() {
			
			private String formatCount(int count) {
				// Counts above 99 collapse to an ellipsis: 100 shows "…", 7 shows "7".
				return count > 99 ? "…" : (count + "");
			}
			
			@Override
			public void run() {
				if (null != notifyCountView) {
					boolean visibility = notifyCount > 0;
					notifyCountView.setVisibility(visibility ? View.VISIBLE : View.GONE);
					if (visibility) {
						notifyCountView.setText(formatCount(notifyCount));
					}
				}
			}
		});
	}
	private void setupPanel(View panel) {
		bottomPanel = new SlidingPanel(panel, DensityUtils.dp2px(getContext(), 50.0F), DensityUtils.dp2px(getContext(), 200.0F));
		bottomPanel.setSpringConfig(38.0, 8.0);
		bottomPanel.setMovingListener(percent -> {
			// Spring movement can leave the 0..1 range. Those values do not touch the background,
			// but the arrow still rotates: 0 gives 0°, 0.5 gives −67.5° and 1 gives −135°.
			if (bottomBackground != null && percent <= 1f && percent >= 0f) {
				bottomBackground.setBackgroundColor(DensityUtils.adjustAlpha(0x99000000, percent));
				bottomBackground.setVisibility(View.VISIBLE);
			}
			
			if (null != arrowIcon) {
				arrowIcon.setRotation(-135 * percent);
			}
		});
		bottomPanel.setPanelListener(new IPanel.SlidePanelListener() {
			@Override
			public void onSlideStart(boolean isTop) {
				// applyStatusBarColor reads panelExpanded, so the flag must be set first.
				panelExpanded = !isTop;
				applyStatusBarColor();
			}
			
			@Override
			public void onSlideEnd(boolean isTop) {
				// Only a slide that ends with isTop false clears and hides the background and
				// resets the arrow.
				if (!isTop) {
					bottomBackground.setBackgroundColor(0);
					bottomBackground.setVisibility(View.GONE);
					if (null != arrowIcon) {
						arrowIcon.setRotation(0);
					}
				}
			}
		});
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (null == activity) {
			activity = (BaseActivity) getActivity();
		}
		
		((AdoreRecyclerView) getRecyclerView()).setLoadMoreEnabled(true);
		((AdoreRecyclerView) getRecyclerView()).setOverScrollEnabled(false);
		
		communityApi = new ForumApi(activity);
		setupRecyclerView();
		initHeaderButtons();
		updateNotifyCount();
		
		MessageCache.addMessageListener(dbListener);
		App.getInstance().addTickListener(dateChangeListener);
		
		loadInitialData();
	}
	
	
	DateTicker.TickListener dateChangeListener = (time, date) -> {
		// Date ticks update the banner only after lazy load, while the view exists and is visible.
		if (isLazyLoaded && !isViewDestroyed() && isVisibleToUser()) {
			setBannerDate(date);
		}
	};
	
	@Override
	public void onItemChildClick(PostBean followPostBean, View view, int position) {
		PostDetailsActivity.start(activity, followPostBean);
	}
	
	@Override
	protected void initStatusView(CommonStatusView statusView) {
		statusView.setEmptyState(App.getStr(R.string.status_empty), "", R.drawable.ic_status_empty_white);
		statusView.setErrorState(getString(R.string.status_error),
				getString(R.string.status_error_subtitle),
				R.drawable.ic_status_error_white);
		statusView.setNoNetworkState(getString(R.string.status_no_network),
				getString(R.string.status_no_network_subtitle),
				R.drawable.ic_status_error_white);
	}
	
	//淘贴文章的列表的adapter
	protected PostListAdapter getPostAdapter() {
		PostListAdapter adapter;
		if (this.adapter != null) {
			adapter = (PostListAdapter) this.adapter;
		} else {
			// The adapter is built once over the shared postList and reused; the request callbacks
			// call this method repeatedly.
			adapter = new PostListAdapter((BaseActivity) getActivity(), recyclerView, postList, getClass().getName());
			adapter.setLoadingText(App.getStr(R.string.community_loading));
			adapter.setDisplayConfig(GlobalConfig.getDisplayConfig());
			adapter.setOnItemChildClickListener(this);
		}
		return adapter;
	}
	
	@Override
	protected HeaderFooterRecyclerAdapter createAdapter() {
		return getPostAdapter();
	}
	
	@Override
	protected boolean usesAdapterCount() {
		return false;
	}
	
	@Override
	protected ViewGroup getHeaderView() {
		if (headerView == null) {
			// The header and label list are built once; later calls return the same header.
			headerView = (ViewGroup)LayoutInflater.from(App.context).inflate(R.layout.head_community, recyclerView, false);
			bannerContainer = (BannerContainerLayout) headerView.findViewById(R.id.layout_banner_container);
			
			View moreBtn = headerView.findViewById(R.id.btn_more);
			moreBtn.setOnClickListener(this);
			
			//标签列表
			labelList = (RecyclerView) headerView.findViewById(R.id.list_label);
			labelList.setNestedScrollingEnabled(false);
			labelList.setLayoutManager(new FixLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
			labelList.addItemDecoration(new RecyclerSpacing.SpacingBuilder(getActivity()).setOrientation(0).setSpacing(DensityUtils.dp2px(10.0F)).build());
			labelAdapter = new PostLabelAdapter(labelList, getActivity(), labelBeans, itemWidth, itemHalfWidth);
			labelAdapter.setDisplayConfig(GlobalConfig.getDisplayConfig());
			labelList.setAdapter(labelAdapter);
		}
		return headerView;
	}
	
	@Override
	protected void initViews() {
		applyStatusBarPadding(findView(R.id.title_bar));
	}
	
	@Override
	protected boolean isEventBusEnabled() {
		return true;
	}
	
	@Override
	public void onRefresh() {
		loadPosts(0);
		loadBannerConfig();
		loadLabels();
	}
	protected boolean isBottomPanelOpen() {
		// Only panel states 2 and 3 count as open. A null panel means it was never inflated.
		return bottomPanel != null && (bottomPanel.getState() == 2 || bottomPanel.getState() == 3);
	}
	
	@Override
	public boolean interceptBackPress() {
		if (isBottomPanelOpen()) {
			// The back press is consumed while the panel is open.
			bottomPanel.close(isLazyLoaded);
			return true;
		} else {
			return super.interceptBackPress();
		}
	}
	
	@Override
	public void onItemClick(View view, int position) {
		inflateBottomPanel();
		
		if (null != bottomPanel) {
			if (arrowIcon == null && view != null) {
			}
			
			if (isBottomPanelOpen()) {
				bottomPanel.close(isLazyLoaded);
			} else {
				bottomPanel.open(isLazyLoaded);
			}
		}
	}
	
	@Override
	public void onLoadMore() {
		loadPosts(pageIndex + 1);
	}
	
	@Override
	protected void onLazyLoad() {
		super.onLazyLoad();
		refreshIfStale();
	}
	
	@Override
	public void onVisible() {
		super.onVisible();
		setBannerDate(TimeManager.getInstance().getServerDate());
	}
	
	@Override
	public void onInvisible() {
		super.onInvisible();
		
		if (isBottomPanelOpen()) {
			bottomPanel.close(true);
			// Reset to its initial value, because the panel is closed whenever the page is hidden.
			panelExpanded = true;
		}
		
		Tracker.onPageEnd(activity, "社区");
	}
	
	@Override
	protected void performLazyLoad() {
		super.performLazyLoad();
		applyStatusBarColor();
		
		AnalyticsEvents.trackEvent(AnalyticsEvents.AnalyticsEvent.COMMUNITY_ENTER);
		Tracker.onPageStart(activity, "社区");
	}
	
	// 淘贴列表
	public void loadPosts(int pageIndex) {
		boolean isFirstPage = pageIndex == 0;
		// pageIndex is advanced before the request and restored on failure. So if page 2 is loaded
		// and the request for page 3 fails, the index returns to 2 and the next load-more asks for
		// 3 again.
		int previousPageIndex = this.pageIndex;
		this.pageIndex = pageIndex;
		final int generation = isFirstPage ? ++loadGeneration : loadGeneration;
		ApiTask task = communityApi.getForumList(pageIndex, 20).start(new ToastCallback() {
			
			@Override
			public void onSuccess(ApiResult result) {
				super.onSuccess(result);
				if (generation != loadGeneration) {
					return;
				}
				
				List<PostBean> list = result.getParcelableArrayList("postList");
				if (list == null) {
					list = Collections.emptyList();
				}
				
				if (isFirstPage) {
					//刷新后清除预加载的缓存
					if (cacheIndex >= 0) {
						// Real first-page data replaces the warm-up cache, so the cached copy is
						// dropped once it has been used.
						ListWarmupCache.remove(cacheIndex);
					}
					networkResultApplied = true;
					postList.clear();
					postList.addAll(list);
					getPostAdapter().notifyDataSetChanged();
					getPostAdapter().resetLoadMore();
					finishRefresh(300L, false);
				} else if (list.size() == 0) {
					getPostAdapter().loadMoreEnd(App.getStr(R.string.str_not_more));
				} else {
					// The merge reports each changed row and each inserted range, so the adapter
					// is notified per change rather than redrawn whole.
					ListMergeUtils.merge(postList, list, false, new ListMergeUtils.MergeCallback() {
						@Override
						public void onItemChanged(int position) {
							getPostAdapter().notifyItemChangedSafely(position);
						}
						
						@Override
						public void onItemRangeInserted(int start, int count) {
							getPostAdapter().notifyItemRangeInsertedSafely(start, count);
						}
					});
					getPostAdapter().loadMoreComplete();
				}
			}
			
			@Override
			public void onFailure(ApiResult result, boolean showToast) {
				super.onFailure(result, true);
				if (generation != loadGeneration) {
					return;
				}
				CommunityPostListFragment.this.pageIndex = previousPageIndex;
				if (isFirstPage) {
					finishRefresh(0L, true);
				} else {
					((PostListAdapter) adapter).loadMoreFailed();
				}
			}
			
			@Override
			public void onFinish(ApiTask task) {
				super.onFinish(task);
				tasks.remove(task);
			}
		});
		tasks.add(task);
	}
	
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			//发布普通贴或投票贴
			case R.id.btn_pulish_default:
			case R.id.btn_pulish_vote: {
				boolean sass = view.getId() == R.id.btn_pulish_vote;
				intent = new Intent(activity, PostPublishActivity.class);
				// The vote button sends post_type 1 and the default button sends 0.
				intent.putExtra("post_type", sass ? 1 : 0);
				activity.startActivity(intent);
				activity.fadeDownInTransition();
				bottomPanel.close(true);
				if (sass) {
					AnalyticsEvents.trackEvent(AnalyticsEvents.AnalyticsEvent.COMMUNITY_PUBLISH_VOTE);
				} else {
					AnalyticsEvents.trackEvent(AnalyticsEvents.AnalyticsEvent.COMMUNITY_PUBLISH_POST);
				}
				break;
			}
			case R.id.bg_view:
				if (isBottomPanelOpen()) {
					bottomPanel.close(isLazyLoaded);
				}
				break;
			case R.id.btn_community_notify: {
				Intent intentt = new Intent(activity, PostNoticeActivity.class);
				startActivity(intentt);
				fadeRightTransition();
				AnalyticsEvents.trackEvent(AnalyticsEvents.AnalyticsEvent.COMMUNITY_ENTER_NOTICE);
				break;
			}
			case R.id.btn_more: {
				Intent intentt = new Intent(activity, PostLabelActivity.class);
				intentt.putExtra("extra_type", 1);
				activity.startActivity(intentt);
				activity.fadeRightTransition();
				AnalyticsEvents.trackEvent(AnalyticsEvents.AnalyticsEvent.COMMUNITY_ENTER_L_DETAIL);
				break;
			}
			/**
			 * 进入我的淘贴页面
			 */
			case R.id.btn_my_post:
				PostListActivity.start(activity);
				AnalyticsEvents.trackEvent(AnalyticsEvents.AnalyticsEvent.COMMUNITY_CLICK_MY_POST_LIST);
				break;
		}
	}
	private DbChangeListener dbListener = new DbChangeListener() {
		@Override
		public void onRefresh() {
			super.onRefresh();
			//未读消息变化通知
			updateNotifyCount();
		}
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes the listeners registered in onViewCreated. Removal happens before the field is
		// cleared.
		App.getInstance().removeTickListener(dateChangeListener);
		MessageCache.removeMessageListener(dbListener);
		dbListener = null;
		if (bottomPanel != null) {
			bottomPanel.release();
		}
		arrowIcon = null;
	}
	
	@Subscribe
	public void onPostChange(PostChangeEvent event) {
		List<PostBean> postList = this.postList;
		PostBean postBean = event.getPost();
		// Events whose info equals this class's name are skipped; that is the same name handed to
		// PostListAdapter in getPostAdapter. Nothing is done before the adapter exists.
		if (null == postBean || null == this.adapter || this.getClass().getName().equals(event.getInfo())) {
			return;
		}
		
		// The lookup relies on PostBean equality. Action 0 removes a post that is present. Any
		// other action replaces a post in place, or inserts it at the top if it is absent.
		int index = postList.indexOf(postBean);
		if (0 == event.getAction()) {
			if (index >= 0) {
				postList.remove(index);
				getPostAdapter().notifyItemRemovedSafely(index);
			}
		} else {
			if (index >= 0) {
				postList.set(index, postBean);
				getPostAdapter().notifyItemChangedSafely(index);
			} else {
				postList.add(0, postBean);
				getPostAdapter().notifyItemInsertedSafely(0);
			}
		}
	}
	
}
