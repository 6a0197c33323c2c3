/*
 * Shows a refreshable list of preview users for the "sex" extra, which defaults to 1. initViews
 * fills the shared users list from ObjectCache under getCacheKey, so cached entries appear before
 * any network call. After first focus a delayed triggerRefresh leads to onRefresh and fetchUsers,
 * which passes the same cache key to getPreviewList. On success the list is replaced with the
 * de-duplicated users that have a uid. The analytics preview event is sent only once, guarded by a
 * preferences flag.
 */
package com.alvevo.international.business.register.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ApiTask;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseStateListActivity;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.register.adapter.UserAdapter;
import com.alvevo.international.data.account.ObjectCache;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.PrefsUtil;
import com.alvevo.international.util.analytics.AnalyticsEvents;
import com.alvevo.international.util.common.ClickTouchListener;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.international.widget.recyclerview.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreviewActivity extends BaseStateListActivity {
    private UserApi2 userApi;
    /**
     * The same list instance is handed to UserAdapter, so it is changed in place and then
     * notifyDataSetChanged is called, never reassigned.
     */
    private List<User> users = new ArrayList<>();

    private int sex;

    /**
     * Creates the API client and reads sex, then returns false no matter what the base class
     * answers.
     */
    @Override
    protected boolean shouldFinishOnCreate(Bundle savedInstanceState) {
        super.shouldFinishOnCreate(savedInstanceState);
        userApi = new UserApi2(this);
        sex = getIntent().getIntExtra("sex", 1);
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initViews(Bundle savedInstanceState) {
        loadCachedUsers();
        ClickTouchListener.attach(this, R.id.title_bar, 4);
        getRecyclerView().setScrollingTouchSlop(10);
        String isStat = "isStat";
        // One-time guard: the flag is stored under the "PreviewActivity" prefs name, so
        // trackPreview fires once, passing true only when sex is 1.
        if (!PrefsUtil.getBoolean("PreviewActivity", isStat, false)) {
            PrefsUtil.putBoolean("PreviewActivity", isStat, true);
            AnalyticsEvents.trackPreview(activity, sex == 1);
        }
    }

    private void loadCachedUsers() {
        // getList can return null, in which case the list stays empty. The adapter may not exist
        // yet; when it is created later it wraps the already-filled list.
        List<User> allUsers = ObjectCache.getInstance().getList(getCacheKey(), User.class);
        if (allUsers != null) {
            users.addAll(allUsers);
            if (adapter != null) {
                ((UserAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    @Override
    protected boolean shouldCheckRegistration() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview;
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // A transparent 10 dp divider, which only spaces the items apart.
        return new DividerDecoration.DividerBuilder(App.context)
                .size(
                        DensityUtils.dpToPx(10.0F))
                .color(getResources().getColor(R.color.transparent))
                .build();
    }

    @Override
    protected HeaderFooterRecyclerAdapter createAdapter() {
        return getRecyclerAdapter();
    }

    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
        // Refreshes 100 after first focus, through triggerRefresh rather than by calling
        // fetchUsers directly.
        ThreadUtils.postToMainThreadDelayed(
                this::triggerRefresh,
                100L);
    }

    /**
     * Creates the adapter lazily over the users list and returns the same instance after that.
     */
    protected UserAdapter getRecyclerAdapter() {
        if (adapter == null) {
            adapter = new UserAdapter(this, getRecyclerView(), users);
        }

        return (UserAdapter) adapter;
    }

    @Override
    protected void initStatusView(CommonStatusView statusView) {
        statusView.setEmptyState(
                App.getResString(R.string.status_empty), "", R.drawable.ic_status_empty_white);
        statusView.setErrorState(
                getString(R.string.status_error),
                getString(R.string.status_error_subtitle),
                R.drawable.ic_status_error_white);
        statusView.setNoNetworkState(
                getString(R.string.status_no_network),
                getString(R.string.status_no_network_subtitle),
                R.drawable.ic_status_error_white);
    }

    @Override
    public void onRefresh() {
        fetchUsers();
    }

    public String getCacheKey() {
        // The key combines a per-device key and sex; device key D with sex 2 gives "users" + D +
        // "2", so each sex has its own cache entry.
        return "users" + DensityUtils.getDeviceKey(App.context) + sex;
    }

    public void fetchUsers() {
        ApiTask request =
                userApi
                        .getPreviewList(sex, getCacheKey())
                        .start(
                                new ToastCallback() {
                                    private void finishLoading(boolean failed) {
                                        // On success the refresh finishes after 500; on failure it
                                        // finishes after 0 and is flagged as failed.
                                        finishRefresh(failed ? 0L : 500L, failed);
                                    }

                                    @Override
                                    public void onSuccess(ApiResult result) {
                                        super.onSuccess(result);
                                        // A missing list is treated as empty.
                                        List<User> loadUsers = result.getParcelableArrayList("users");
                                        if (loadUsers == null) {
                                            loadUsers = Collections.emptyList();
                                        }
                                        List<User> newUsers = new ArrayList<>();
                                        for (User user : loadUsers) {
                                            // Users with an empty uid are dropped, and duplicates
                                            // are skipped through contains, which relies on User's
                                            // equals.
                                            if (!TextUtils.isEmpty(user.getUid())) {
                                                if (!newUsers.contains(user)) {
                                                    newUsers.add(user);
                                                }
                                            }
                                        }

                                        // An empty filtered result leaves the current, possibly
                                        // cached, list on screen.
                                        if (newUsers.size() > 0) {
                                            PreviewActivity.this.users.clear();
                                            PreviewActivity.this.users.addAll(newUsers);
                                            ((UserAdapter) PreviewActivity.this.adapter).notifyDataSetChanged();
                                        }

                                        finishLoading(false);
                                    }

                                    @Override
                                    public void onFailure(ApiResult result, boolean showToast) {
                                        // Passes true instead of the incoming showToast, so
                                        // failures always take the toast path.
                                        super.onFailure(result, true);

                                        finishLoading(true);
                                    }

                                    @Override
                                    public void onFinish(ApiTask task) {
                                        super.onFinish(task);
                                        // Removes the finished task from the inherited requests
                                        // list, balancing the add below.
                                        requests.remove(task);
                                    }
                                });
        requests.add(request);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeLeftTransition();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
