package com.alvevo.international.business.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseFragment;
import com.alvevo.international.base.BasePagerActivity;
import com.alvevo.international.business.community.ui.CommunityPostListFragment;
import com.alvevo.international.business.discovery.ui.DiscoveryFragment;
import com.alvevo.international.business.msg.ui.MessageFragment;
import com.alvevo.international.business.user.ui.UserCenterFragment;
import com.alvevo.international.component.update.UpdateManager;

/**
 * The home of a logged-in, fully registered user: four pages (discovery, messages, community,
 * me) under a bottom tab bar. Tapping the current tab again goes to that page's onItemClick.
 */
public class MainActivity extends BasePagerActivity implements View.OnClickListener {

    private static final int[] TAB_IDS = {R.id.tab_discovery, R.id.tab_message, R.id.tab_community, R.id.tab_me};

    private View tabBar;

    /**
     * Opens page pageIndex. With clear, an existing MainActivity comes back to the front (the
     * screens above it close) or a new one starts.
     */
    public static void start(Context context, int pageIndex, boolean clear) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("initFragmentIndex", pageIndex);
        if (clear) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        // The task root: an edge swipe would close the app.
        return false;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        tabBar = findViewById(R.id.tab_bar);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        // The automatic update check (fromSetting false): only here may a version be ignored.
        UpdateManager.getInstance().checkUpdate(this, false);
    }

    @Override
    protected int getFragmentCount() {
        return TAB_IDS.length;
    }

    @NonNull
    @Override
    protected BaseFragment createFragment(int position) {
        switch (position) {
            case 0:
                return new DiscoveryFragment();
            case 1:
                return new MessageFragment();
            case 2:
                return new CommunityPostListFragment();
            default:
                return new UserCenterFragment();
        }
    }

    @Override
    protected void onPageSelected(int position, boolean required) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == position);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                onItemClick(v, i);
            }
        }
    }

    public void setTabBarVisible(boolean visible) {
        tabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null && fragment.interceptBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * As in FragmentContainerActivity, pause and resume drive the shown page's lazy load, so a
     * page reloads when the user comes back to it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) fragment.onInvisible();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) fragment.tryLazyLoad();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
