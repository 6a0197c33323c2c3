/*
 * Shows trending GIFs in a three-column staggered grid and hands a picked GIF back to the screen
 * that opened it. The list starts from an async cache under the key "HotGif" and is then loaded
 * from ThirdEmojiApi in pages of 40. Page 1 replaces the list and later pages append to it.
 * Tapping the search field or button opens GifSearchActivity for a result and hides the grid until
 * it returns. When the activity is destroyed, the first 40 items go back to the cache.
 */
package com.alvevo.international.business.msg.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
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
import com.alvevo.international.model.bean.third.biaioqing.ThirdGifBean;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.ClickTouchListener;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.font.EditText;
import com.alvevo.international.widget.recyclerview.decoration.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class HotGifActivity extends BaseStateListActivity implements View.OnClickListener {

	/**
	 * Backs the adapter directly; the cache callback and page responses change this list in place,
	 * and then notify the adapter.
	 */
	private List<ThirdGifBean> gifs = new ArrayList<>();
	private ThirdEmojiApi gifRequester;
	/**
	 * Last page number asked for; it is set before the response arrives and restored on failure.
	 */
	private int page = 1;
	/**
	 * Moves forward on every page 1 request, so responses from requests made before it are dropped.
	 */
	private int loadGeneration = 0;

	@Override
	protected boolean isSwipeBackEnabled() {
		return false;
	}

	@Override
	protected void initStatusView(CommonStatusView statusView) {
		statusView.setEmptyState(getString(R.string.list_null_list), null, R.drawable.ic_status_empty_search);
		statusView.setErrorState(getString(R.string.list_null_list), null, R.drawable.ic_status_empty_search);
		statusView.setNoNetworkState(getString(R.string.status_no_network), getString(R.string.status_no_network_subtitle), R.drawable.ic_status_error_gray);
	}

	@Override
	public void onRefresh() {
		loadPage(1);
	}

	@Override
	protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
		// Built before delegating to the base class, so the requester is set when the base class's
		// creation steps run.
		gifRequester = new ThirdEmojiApi(this);
		return super.shouldFinishOnCreate(savedInstanceState);
	}

	@SuppressLint ("ClickableViewAccessibility")
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setTitle(R.string.gif_search_title);

		((ImageView) findViewById(R.id.btn_back)).setImageResource(R.drawable.ic_back_x_black);
		ClickTouchListener.attach(this, R.id.title_bar, 16);

		// A 1 dp inset on every side; with clipToPadding off, items still scroll through the
		// padded edge.
		int padding = DensityUtils.dpToPx(1.0F);
		getRecyclerView().setPadding(padding, padding, padding, padding);
		getRecyclerView().setClipToPadding(false);

		EditText etKeyword = (EditText) findViewById(R.id.et_keyword);
		// The keyword field cannot be typed into here; taps on it go to onClick, which opens the
		// real search screen.
		etKeyword.setFocusableInTouchMode(false);
		etKeyword.setClickable(false);
		etKeyword.setHint(R.string.gif_search);
		setOnClickListeners(this, R.id.et_keyword, R.id.btn_search);

		loadCache();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_search_list;
	}

	@Override
	protected void onFirstFocus() {
		super.onFirstFocus();
		// the cached list is considered stale after one hour
		if (ObjectCache.getInstance().isExpired(getCacheKey(), 3600000L)) {
			triggerRefresh();
		} else {
			// A cache younger than an hour needs no request, so only pull-to-refresh is enabled.
			setRefreshEnabled(true);
		}
	}

	protected GifAdapter getAdapter() {
		// Built lazily over gifs; createAdapter returns this same instance.
		if (adapter == null) {
			adapter = new GifAdapter(this, getRecyclerView(), gifs);
		}
		return (GifAdapter) adapter;
	}

	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		// The column count must match the 3 passed to GridSpacingItemDecoration.
		StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, OrientationHelper.VERTICAL);
		// GAP_HANDLING_NONE stops the layout from moving items between columns to close gaps.
		layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
		return layoutManager;
	}

	@Override
	protected RecyclerView.ItemDecoration createItemDecoration() {
		return new GridSpacingItemDecoration(3, GifAdapter.SPACING);
	}

	@Override
	protected HeaderFooterRecyclerAdapter createAdapter() {
		return getAdapter();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// OK with a GIF forwards it to this screen's caller under "result" and closes. Result code
		// 1 closes with no result. Any other code, such as a cancel, shows the grid again after
		// onClick hid it.
		if (resultCode == Activity.RESULT_OK) {
			ThirdGifBean gif = data.getParcelableExtra("result");
			if (gif != null) {
				// The launching intent is reused as the result intent, so its extras go back along
				// with "result".
				Intent intent = getIntent();
				intent.putExtra("result", gif);
				setResult(Activity.RESULT_OK, intent);
				onBackPressed();
				noTransition();
			}
		} else if (resultCode == 1) {
			onBackPressed();
			noTransition();
		} else {
			getRecyclerView().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		fadeDownOutTransition();
	}

	@Override
	public void onClick(View v) {
		// Briefly disables the tapped view so a double tap cannot start two search screens.
		ViewUtils.disableClickTemporarily(v);
		startActivityForResult(new Intent(this, GifSearchActivity.class), 0);
		fadeAlphaInTransition();
		getRecyclerView().setVisibility(View.INVISIBLE);
	}

	private void loadCache() {
		getStatusView().showLoading();
		// The callback uses the cache only if no page has filled gifs yet and the activity is
		// still alive. An empty cache keeps the loading state until the network answers.
		ObjectCache.getInstance().getObjectAsync(getCacheKey(), ThirdGifBean.class, cache -> {
			if (gifs.isEmpty() && !isDestroyed()) {
				if (cache != null) {
					gifs.addAll(cache);
					// The adapter may not exist yet; once built, it reads gifs directly, so no
					// notify is needed then.
					if (adapter != null) {
						getAdapter().notifyDataChanged();
					}
				}

				if (gifs.size() == 0) {
					getStatusView().showLoading();
				} else {
					getStatusView().showContent();
				}
			}
		});
	}

	private void saveCache() {
		// Stores a copy of at most the first 40 items; for 95 items, indexes 0 to 39 are kept. The
		// copy detaches the data from the live list that subList views.
		ObjectCache.getInstance().putObjectAsync(getCacheKey(), new ArrayList<>(gifs.subList(0, Math.min(40, gifs.size()))));
	}

	@NonNull
	private String getCacheKey() {
		return "HotGif";
	}

	@Override
	protected boolean usesAdapterCount() {
		return false;
	}

	@Override
	public void onLoadMore() {
		loadPage(page + 1);
	}

	private void loadPage(final int pageNumber) {
		// lastPage lets a failed request put page back. Setting page at once lets the next
		// onLoadMore count from the page now in flight.
		final int lastPage = page;
		page = pageNumber;
		// Example: page 3 is requested under generation 2, then a refresh raises it to 3. The late
		// page 3 response sees 2 != 3 and is dropped.
		final int generation = pageNumber == 1 ? ++loadGeneration : loadGeneration;
		ApiTask task = gifRequester.getTrendingEmojis(pageNumber, 40);
		task.start(new ToastCallback() {
			@Override
			public void onSuccess(ApiResult result) {
				super.onSuccess(result);
				if (generation != loadGeneration) {
					return;
				}
				// A null list only ends the refresh and hides the footer; the shown items stay.
				ArrayList<ThirdGifBean> list = result.getParcelableArrayList("list");
				if (list != null) {
					// A later page that comes back empty shows the no-more footer. Otherwise the
					// page is appended and the inserted range starts at the old size: 40 items
					// plus 40 new ones notify positions 40 to 79.
					if (pageNumber > 1) {
						if (list.size() == 0) {
							getAdapter().showNoMore(App.getResString(R.string.str_not_more_search_result));
						} else {
							gifs.addAll(list);
							getAdapter().notifyItemRangeInsertedSafely(gifs.size() - list.size(), list.size());
							getAdapter().clearLoadingState();
						}
					} else {
						// Page 1 rebuilds the list only when it differs element by element, so a
						// result matching the cache does not redraw the grid.
						if (!gifs.equals(list)) {
							gifs.clear();
							gifs.addAll(list);
							getAdapter().notifyDataChanged();
						}
						getAdapter().hideFooter();
						finishRefresh(0, false);
					}
				} else {
					finishRefresh(0, false);
					getAdapter().hideFooter();
				}
			}

			@Override
			public void onFailure(ApiResult result, boolean showToast) {
				super.onFailure(result, true);
				if (generation != loadGeneration) {
					return;
				}
				// Putting page back makes the next load-more retry the same page number.
				page = lastPage;
				if (pageNumber > 1) {
					// A failed later page shows a tap-to-load footer; a failed page 1 ends the
					// refresh with the error flag set.
					getAdapter().showClickToLoad();
				} else {
					finishRefresh(0, true);
				}
			}

			@Override
			public void onFinish(ApiTask task) {
				super.onFinish(task);
				removeRequest(task);
			}
		});
		// The task is tracked in the activity's request set until its onFinish removes it.
		addRequest(task);
	}

	@Override
	public void onDestroy() {
		// The cache is written before the base teardown runs.
		saveCache();
		super.onDestroy();
	}
}
