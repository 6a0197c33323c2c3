/*
 * Shows the signed-in user's blacklist as a pull-to-refresh list that pages by time. The list is
 * first filled from a per-user cache, and a server refresh is posted once the window first gains
 * focus. Loading more asks for entries older than the last loaded one. A long press offers
 * removal, and a tap fetches the person's profile before opening it. Each API task is added to
 * `requests` when started and removed in its onFinish callback. On destroy, the first 20 entries
 * are written back to the cache.
 */
package com.alvevo.international.business.self.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseStateListActivity;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.self.adapter.VisitorAdapter;
import com.alvevo.international.business.user.ui.OthersCenterActivity;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.global.GlobalState;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.common.ClickTouchListener;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.dialog.ListDialog;
import com.alvevo.international.widget.recyclerview.decoration.DividerDecoration;
import com.alvevo.international.widget.toast.ToastHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlackActivity extends BaseStateListActivity {
    
    private UserApi2 userApi;
    /**
     * Backing list shared with the VisitorAdapter built in getAdapter, so every change here must
     * be followed by an adapter notify call.
     */
    private List<User> users = new ArrayList<>();
    
    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // setupViews casts `adapter` to VisitorAdapter and calls it directly, so the adapter made
        // by createAdapter must already be assigned; on null these calls would throw.
        setupViews();
        userApi = new UserApi2(activity);
        loadCachedUsers();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_refresh_list;
    }
    
    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {
        setTitle(R.string.settings_subtitle_black);
        getRecyclerView().setHasFixedSize(true);
        setupClickListener();
        setupLongClickListener();
        
        ClickTouchListener.attach(this, R.id.title_bar, 10);
    }
    
    // 设置缓存数据
    private void loadCachedUsers() {
        // The key includes the uid, so one account never sees another account's cached list.
        List<User> cachedUsers = ObjectCache.getInstance().getList(getCacheKey(), User.class);
        if (cachedUsers != null) {
            users.addAll(cachedUsers);
            if (adapter != null) {
                ((VisitorAdapter) adapter).notifyDataSetChanged();
            }
        }
        // An empty list shows the loading state until the first server response; cached rows are
        // shown as content straight away.
        if (users.size() == 0) {
            getStatusView().showLoading();
        } else {
            getStatusView().showContent();
        }
    }
    
    private void saveCachedUsers() {
        // subList is a view backed by `users`, so it is copied before the asynchronous write.
        // Math.min caps the count, so 7 users saves 7 and 50 saves 20.
        ObjectCache.getInstance().putObjectAsync(getCacheKey(), new ArrayList<>(users.subList(0, Math.min(20, users.size()))));
    }
    
    @NonNull
    private String getCacheKey() {
        return "BlackActivityUserList" + UserConfig.getUid();
    }
    
    private void setupLongClickListener() {
        ((VisitorAdapter) adapter).setLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener<User>() {
            @Override
            public boolean onItemLongClick(final User user, View view, int position) {
                ListDialog dialog = new ListDialog(activity);
                dialog.setItems(new String[]{getString(R.string.black_btn_remove)});
                dialog.setOnItemClickListener(new ListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The removed row is dropped locally only after the server confirms the
                        // removal, and the whole list is then redrawn.
                        ApiTask task = userApi.deleteBlacklist(user.getUid()).start(new ToastCallback() {
                            @Override
                            public void onSuccess(ApiResult result) {
                                super.onSuccess(result);
                                users.remove(user);
                                ((VisitorAdapter) adapter).notifyDataSetChanged();
                                ToastHelper.show(R.string.toast_black_remove_success);
                            }
                            
                            @Override
                            public void onFinish(ApiTask task) {
                                super.onFinish(task);
                                requests.remove(task);
                            }
                        });
                        requests.add(task);
                    }
                });
                dialog.show();
                return false;
            }
        });
    }
    
    private void setupClickListener() {
        ((VisitorAdapter) adapter).setChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener<User>() {
            @Override
            public void onItemChildClick(User user, View view, int position) {
                // A new UserApi2 is built for each tap instead of reusing the `userApi` field. The
                // profile screen is opened only once the full User comes back as the "user"
                // parcelable.
                ApiTask task = new UserApi2(activity).getPersonalCenter(user.getUid(), true)
                        .start(new ToastCallback() {
                            @Override
                            public void onSuccess(ApiResult result) {
                                super.onSuccess(result);
                                Intent intent = new Intent(activity, OthersCenterActivity.class);
                                intent.putExtra("user", result.<User>getParcelable("user"));
                                startActivity(intent);
                                fadeRightTransition();
                            }
                            
                            @Override
                            public void onFinish(ApiTask task) {
                                super.onFinish(task);
                                requests.remove(task);
                            }
                        });
                BlackActivity.this.requests.add(task);
            }
        });
    }
    
    
    @Override
    public void onRefresh() {
        loadUsers(false);
    }
    
    @Override
    public void onLoadMore() {
        loadUsers(true);
    }
    
    private void loadUsers(final boolean loadMore) {
        // A time of 0 is sent for a refresh or when nothing is loaded. Otherwise the last user's
        // action time is the paging cursor: with 15 rows whose last time is T, getBlacklist(T) is
        // called.
        long time = 0;
        if (users.size() > 0 && loadMore) {
            time = users.get(users.size() - 1).getActionTime();
        }
        
        ApiTask task = userApi.getBlacklist(time).start(new ToastCallback() {
            @Override
            public void onSuccess(ApiResult result) {
                super.onSuccess(result);
                List<User> list = result.getParcelableArrayList("users");
                // A missing "users" array is treated as an empty page, so the size checks below
                // never see null.
                if (list == null) {
                    list = Collections.emptyList();
                }
                int size = list.size();
                if (loadMore) {
                    // An empty page during load-more ends paging by showing the no-more footer.
                    if (size == 0) {
                        getAdapter().showNoMoreDefault();
                    } else {
                        // The page is merged into `users` rather than appended, and the listener
                        // turns each change the merge reports into a targeted item notification.
                        ProfileUtils.mergeList(users, list, false, new ProfileUtils.ListChangeListener() {
                            @Override
                            public void onItemChanged(int position) {
                                getAdapter().notifyItemChanged(position);
                            }
                            
                            @Override
                            public void onItemRangeInserted(int positionStart, int itemCount) {
                                getAdapter().notifyItemRangeInserted(positionStart, itemCount);
                            }
                        });
                        getAdapter().clearLoadingState();
                    }
                } else {
                    // A refresh replaces the list wholesale and hides the footer before ending the
                    // refresh indicator after 500 ms.
                    users.clear();
                    users.addAll(list);
                    getAdapter().notifyDataSetChanged();
                    getAdapter().hideFooter();
                    finishRefresh(500, false);
                }
            }
            
            @Override
            public void onFailure(ApiResult result, boolean showToast) {
                super.onFailure(result, showToast);
                // A failed load-more leaves the rows in place and offers a tap-to-retry footer,
                // while a failed refresh ends at once with its second argument set to true.
                if (loadMore) {
                    ((VisitorAdapter) adapter).showClickToLoad();
                } else {
                    finishRefresh(0, true);
                }
            }
            
            @Override
            public void onFinish(ApiTask task) {
                super.onFinish(task);
                requests.remove(task);
            }
        });
        requests.add(task);
    }
    
    @Override
    protected void initStatusView(CommonStatusView statusView) {
        statusView.setEmptyState(getString(R.string.status_empty_black), "",
                R.drawable.ic_status_empty_gray);
        statusView.setErrorState(getString(R.string.status_error),
                getString(R.string.status_error_subtitle),
                R.drawable.ic_status_error_gray);
        statusView.setNoNetworkState(getString(R.string.status_no_network),
                getString(R.string.status_no_network_subtitle),
                R.drawable.ic_status_error_gray);
    }
    
    
    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
        // The refresh runs 100 ms after first focus on the main thread.
        ThreadUtils.postToMainThreadDelayed(this::triggerRefresh, 100);
    }
    
    
    /**
     * Returns the existing adapter when there is one. Otherwise it builds a new one over `users`,
     * which is how createAdapter gets its instance.
     */
    protected VisitorAdapter getAdapter() {
        if (adapter != null) {
            return (VisitorAdapter) adapter;
        }
        VisitorAdapter visitorAdapter = new VisitorAdapter(activity, getRecyclerView(), users);
        visitorAdapter.setGlobalState(GlobalState.get());
        return visitorAdapter;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeLeftTransition();
    }
    
    @Override
    public void onDestroy() {
        // Saved before super.onDestroy so the list is cached while the activity's state is still
        // intact.
        saveCachedUsers();
        super.onDestroy();
    }
    
    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerDecoration.Builder(activity)
                .setHeight(DensityUtils.dpToPx(0.5f))
                .setColor(getResources().getColor(R.color.gray_line))
                .build();
    }
    
    @Override
    protected HeaderFooterRecyclerAdapter createAdapter() {
        return getAdapter();
    }
    
}
