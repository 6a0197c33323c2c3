/*
 * Horizontal strip of gifts a user has received. setData copies the user's gifts into a list the
 * adapter holds, refreshes the adapter and decides visibility. A null user, or another user with
 * no gifts, hides the row, while the signed-in user's own empty list shows a hint instead. Gift
 * taps open the gift detail page only when the strip shows the signed-in user's own gifts.
 */
package com.alvevo.international.business.user.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alvevo.international.R;
import com.alvevo.international.AppManager;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.business.self.ui.GiftDetailActivity;
import com.alvevo.international.business.user.adapter.GiftAdapter;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.ReceiverGiftBean;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.recyclerview.decoration.RecyclerSpacing;
import com.alvevo.international.widget.recyclerview.manager.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class CenterGiftItem extends BaseInfoItem implements BaseRecyclerAdapter.OnItemChildClickListener<ReceiverGiftBean> {

    private RecyclerView recyclerView;
    private TextView emptyHint;

    /**
     * The same list instance is handed to the adapter, so setData clears and refills it in place
     * and then calls refresh rather than passing a new list.
     */
    private final List<ReceiverGiftBean> gifts = new ArrayList<>();
    private final GiftAdapter adapter;

    public CenterGiftItem(@NonNull Context context) {
        this(context, null);
    }

    public CenterGiftItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CenterGiftItem(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        emptyHint = (TextView) findViewById(R.id.tv_info_hint);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new RecyclerSpacing.SpacingBuilder(context)
                .setOrientation(0)
                .setSpacing(DensityUtils.dp2px(8.0F))
                .build());

        // Fits five and a half items across the screen after six 8dp gaps; on a 1080 px screen at
        // 3x density that is (1080 - 144) / 5.5 = 170.18, truncated to 170 px.
        int itemWidth = (int) ((ViewUtils.getAppScreenWidth() - DensityUtils.dp2px(8.0F) * 6) / 5.5);

        adapter = new GiftAdapter(context, recyclerView, gifts, itemWidth);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemChildClick(ReceiverGiftBean item, View view, int position) {
        Context context = getContext();
        if (context instanceof BaseActivity) {
            GiftDetailActivity.start((BaseActivity) context, item);
        } else {
            GiftDetailActivity.start(AppManager.getInstance().getTopActivity(), item);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_center_gift_info;
    }

    public void setData(User user) {
        if (user == null) {
            setVisibility(GONE);
        } else {
            gifts.clear();
            List<ReceiverGiftBean> receiverGifts = user.getReceivedGifts();
            if (receiverGifts != null) {
                gifts.addAll(receiverGifts);
            }
            if (gifts.size() > 0) {
                setVisibility(VISIBLE);
                emptyHint.setVisibility(GONE);
                // Own profile is matched by uid against the signed-in uid; another user's gifts
                // get no child click listener, so tapping them does nothing.
                if (TextUtils.equals(user.getUid(), UserConfig.getUid())) {
                    adapter.setChildClickListener(this);
                } else {
                    adapter.setChildClickListener((BaseRecyclerAdapter.OnItemChildClickListener) null);
                }
            } else {
                if (TextUtils.equals(user.getUid(), UserConfig.getUid())) {
                    setVisibility(VISIBLE);
                    emptyHint.setVisibility(VISIBLE);
                } else {
                    setVisibility(GONE);
                }
            }
            adapter.refresh();
        }
    }
}
