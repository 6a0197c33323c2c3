/*
 * Lets the user pick a foreign region from a list grouped under letter headers, and returns the
 * chosen name to the caller. initViews loads the beans and collects the header letters before it
 * calls setupViews. setupViews then wires the index bar, the adapter, the row click handler and a
 * scroll listener that keeps a pinned header showing the current letter. Picking a named row puts
 * the name in the result Intent as "name" with RESULT_OK and leaves through onBackPressed, which
 * adds a fade-down transition.
 */
package com.alvevo.international.business.register.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.business.register.adapter.RegionAdapter;
import com.alvevo.international.model.bean.AbroadRegionalBean;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.QuickIndexBar;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.recyclerview.manager.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 国外省/州/地区选择页面
 */
public class AbroadRegionalActivity extends BaseActivity {

    /**
     * Pinned header over the list. The scroll listener below sets its text and its vertical
     * offset.
     */
    private TextView stickyHeader;
    private RegionAdapter adapter;

    /**
     * Holds both letter-header beans, whose name is null, and region beans, in the order
     * ProfileUtils returns them.
     */
    private List<AbroadRegionalBean> regionalBeans;
    /**
     * One entry per header letter, in order of first appearance. It must be filled before
     * setupViews hands it to the index bar.
     */
    private List<String> firstLetters;

    private void setupViews() {
        stickyHeader = findViewById(R.id.stickeyHeader);
        QuickIndexBar indexBar = findViewById(R.id.indexBar);
        indexBar.setEtters(firstLetters);
        // The lambda reads adapter only when a letter is touched, by which time the assignment
        // below has run.
        indexBar.setListener(letter -> {
            adapter.scrollTo(letter);
        });
        // recyclerview
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        FixLinearLayoutManager linearLayoutManager = new FixLinearLayoutManager(activity, 1, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new RegionAdapter(activity, recyclerView, regionalBeans);
        recyclerView.setAdapter(adapter);
        adapter.setChildClickListener((com.alvevo.international.base.adapter.BaseRecyclerAdapter.OnItemChildClickListener<AbroadRegionalBean>) (bean, view, position) -> {
            // Header beans have a null name, so a click on a header row returns nothing and the
            // page stays open.
            if (null != bean.getName()) {
                Intent intent = new Intent();
                intent.putExtra("name", bean.getName());
                setResult(Activity.RESULT_OK, intent);
                // Closing through onBackPressed delivers the result set above and plays the
                // fade-down transition.
                onBackPressed();
            }
        });

        View close = findViewById(R.id.close);
        ViewUtils.setActionBarItemBackground(close, true);
        ViewUtils.setDefaultScaleTouchFeedback(close);

        // 设置标题悬停
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 标题栏下沿处的条目
                View view = recyclerView.findChildViewUnder(stickyHeader.getMeasuredWidth() / 2, stickyHeader.getMeasuredHeight() + 1);
                if (null != view && null != view.getTag()) {
                    int type = (int) view.getTag();
                    // view 的顶部坐标 - 标题栏的高度
                    int dValue = view.getTop() - stickyHeader.getMeasuredHeight();
                    // For type 0, a row top below the list top shifts the header by dValue. With a
                    // 40 px header and a row top of 25, dValue is -15 and the header is pushed up
                    // 15 px. Any other position, and type 1, reset the offset to 0.
                    switch (type) {
                        case 0:
                            if (view.getTop() > 0) {
                                stickyHeader.setTranslationY(dValue);
                            } else stickyHeader.setTranslationY(0);
                            break;
                        case 1:
                            stickyHeader.setTranslationY(0);
                            break;
                        default:
                            break;
                    }
                }
                // 第一个可见条目, text
                View view1 = recyclerView.findChildViewUnder(stickyHeader.getMeasuredWidth() / 2, 5);
                if (null != view1 && null != view1.getContentDescription()) {
                    stickyHeader.setText(String.valueOf(view1.getContentDescription()));
                }
            }
        });
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // 每个 bean 的类型, 分 2 种, 字母 和 地区
        regionalBeans = ProfileUtils.loadAbroadRegions(activity);
        firstLetters = new ArrayList<>();
        for (AbroadRegionalBean bean : regionalBeans) {
            // The contains check drops repeated letters, so the index bar shows each letter once.
            if (null == bean.getName() && !firstLetters.contains(bean.getFirstLetter())) firstLetters.add(bean.getFirstLetter());
        }
        setupViews();
    }

    @Override
    protected boolean shouldCheckRegistration() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regional;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeDownOutTransition();
    }

}
