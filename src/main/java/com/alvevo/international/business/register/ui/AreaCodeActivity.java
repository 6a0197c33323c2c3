/*
 * Lists country and area codes loaded by ProfileUtils and filters them live from a search box. The
 * adapter is bound to filteredCodes, which this class clears and refills in place before notifying
 * the adapter, so that list instance must never be replaced. Selecting a row stores its code in
 * LoginConfig, returns it as "code" with RESULT_OK, and closes with a fade-down transition.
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
import com.alvevo.international.business.self.adapter.AreaCodeAdapter;
import com.alvevo.international.data.account.LoginConfig;
import com.alvevo.international.model.bean.AreaCodeBean;
import com.alvevo.international.util.ProfileUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.SimpleTextWatcher;
import com.alvevo.international.widget.font.EditText;
import com.alvevo.international.widget.recyclerview.manager.FixLinearLayoutManager;

import java.util.ArrayList;

/**
 * 国家地区编码选择页面
 * 1.支持搜索
 */
public class AreaCodeActivity extends BaseActivity {

    private AreaCodeAdapter adapter;

    /**
     * Full list, loaded once in initViews. Filtering reads it and never changes it.
     */
    private ArrayList<AreaCodeBean> areaCodes;
    /**
     * Backing list shared with the adapter.
     */
    private ArrayList<AreaCodeBean> filteredCodes = new ArrayList<>();

    /**
     * Rebuilds the visible list from the full list on each call. Empty text restores every code.
     * Other text keeps codes that contain it as a substring, so "1" keeps both "1" and "91".
     */
    private void filterCodes(String words) {
        // 清空过滤结果
        filteredCodes.clear();
        if (words.length() == 0) {
            // 无搜索
            filteredCodes.addAll(areaCodes);
            adapter.notifyDataSetChanged();
        } else {
            for (int index = 0; index < areaCodes.size(); index++) {
                AreaCodeBean model = areaCodes.get(index);
                if (model.getCode().contains(words)) filteredCodes.add(model);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void setupViews() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        FixLinearLayoutManager linearLayoutManager = new FixLinearLayoutManager(activity, 1, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter reads filteredCodes directly, so the notify calls in filterCodes are what
        // refresh the rows.
        adapter = new AreaCodeAdapter(activity, recyclerView, filteredCodes);
        recyclerView.setAdapter(adapter);

        // 搜索框
        EditText editText = findViewById(R.id.edit_search);
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before,int count) {
                // Runs on every text change and filters the whole list again each time.
                filterCodes(sequence.toString());
                super.onTextChanged(sequence, start, before, count);

            }
        });
        adapter.setChildClickListener((com.alvevo.international.base.adapter.BaseRecyclerAdapter.OnItemChildClickListener<AreaCodeBean>) (bean, view, position) -> {
            // 保存当前选中的地区编码
            LoginConfig.setAreaCode(bean.getCode());
            // 返回结果
            Intent intent = new Intent();
            intent.putExtra("code", bean.getCode());
            setResult(Activity.RESULT_OK, intent);
            onBackPressed();
        });

        View close = findViewById(R.id.close);
        ViewUtils.setActionBarItemBackground(close, true);
        ViewUtils.setDefaultScaleTouchFeedback(close);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        areaCodes = ProfileUtils.loadAreaCodes(activity);
        // Filled before setupViews, so the list starts with every code shown.
        filteredCodes.addAll(areaCodes);
        setupViews();
    }

    @Override
    protected boolean shouldCheckRegistration() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_area_code;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        fadeDownOutTransition();
    }


}
