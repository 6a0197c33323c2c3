/*
 * Turns a list of NoticeBean entries into notice rows for a load-more RecyclerView. Notices of
 * type 1 show the member icon and a visible action button whose taps go to the base class's
 * item-click listener with the bean and position; all others show the normal icon and hide the
 * button. Row count and stable ids come straight from the list, with the base class supplying ids
 * when the list is empty or an entry has no model id.
 */
package com.alvevo.international.business.msg.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevo.international.R;
import com.alvevo.international.base.adapter.LoadMoreRecyclerAdapter;
import com.alvevo.international.model.bean.NoticeBean;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.widget.font.TextView;

import java.util.List;

/**
 * 
 * 类名称：NoticeAdapter 
 * 类描述：通知列表adapter 
 */
public class NoticeAdapter extends LoadMoreRecyclerAdapter {

    /**
     * Kept by reference, so the caller's changes show on the next count or bind; null counts as
     * empty.
     */
    private List<NoticeBean> notices = null;

    public NoticeAdapter(Context context, RecyclerView recyclerView, List<NoticeBean> notices) {
        super(context, recyclerView);
        this.notices = notices;
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.item_notice, parent, false);

        return new NoticeViewHolder(view);
    }

    @Override
    protected void bindItemView(RecyclerView.ViewHolder holder, final int position) {
        NoticeViewHolder vh = (NoticeViewHolder)holder;

        // Positions map directly to list indices because this adapter inserts no extra rows.
        final NoticeBean bean = notices.get(position);

        vh.content.setText(bean.getContent());
        vh.time.setText(StringUtils.formatTime(bean.getCreateTime()));

        // Icon and button visibility both depend on the same type check, so a type-1 notice always
        // pairs the member icon with the action button.
        int photo = bean.getType() == 1 ? R.drawable.ic_plus_v_new : R.drawable.ic_notice_normal;
        vh.photo.setImageResource(photo);

        vh.actionButton.setVisibility(bean.getType() == 1 ? View.VISIBLE : View.GONE);
        // The listener is replaced on each bind, so a recycled row reports the bean it currently
        // shows.
        vh.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(bean, v, position);
                }
            }
        });
    }

    @Override
    public long getDataItemId(int position) {
        long id = 0;
        if (getDataCount() == 0) {
            id = super.getDataItemId(position);
        }
        else {
            // A recycler model id of 0 is treated as unset and replaced by the base class's id for
            // that position.
            id = notices.get(position).getRecyclerModelId();
            if (id == 0) {
                id = super.getDataItemId(position);
            }
        }

        return id;
    }

    @Override
    public int getDataCount() {
        return notices == null ? 0 : notices.size();
    }

    private static class NoticeViewHolder extends RecyclerView.ViewHolder {

        private ImageView photo;
        private TextView content;
        private TextView time;
        private TextView actionButton;

        public NoticeViewHolder(View v) {
            super(v);
            photo = (ImageView)v.findViewById(R.id.iv_photo);
            content = (TextView)v.findViewById(R.id.tv_content);
            // Turns on the TextView subclass's auto-link feature for the notice text.
            content.setAutoLinkEnabled(true);
            time = (TextView)v.findViewById(R.id.tv_time);
            actionButton = (TextView)v.findViewById(R.id.button);
        }
    }
}
