/*
 * Adapts a list of question guide beans into a load-more recycler list, one row per bean showing
 * its title. The adapter keeps the caller's list by reference, so whoever owns that list must call
 * a notify method after changing it. A row tap is passed to the inherited child click listener
 * along with the bean and its position. Stable item ids come from each bean's model id.
 */
package com.alvevo.international.business.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.R;
import com.alvevo.international.base.adapter.LoadMoreRecyclerAdapter;
import com.alvevo.international.model.bean.QuestionGuideBean;
import com.alvevo.international.widget.font.TextView;

import java.util.List;

public class QuestionGuideAdapter extends LoadMoreRecyclerAdapter {

    /**
     * Shared with the owner, not copied, so it must only change on the main thread together with a
     * matching notify call.
     */
    private final List<QuestionGuideBean> items;

    public QuestionGuideAdapter(Context context, RecyclerView recyclerView, List<QuestionGuideBean> items) {
        super(context, recyclerView);
        this.items = items;
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_question_guide, parent, false);
        return new QuestionGuideViewHolder(view);
    }

    @Override
    protected void bindItemView(RecyclerView.ViewHolder vh, int position) {
        final QuestionGuideViewHolder viewHolder = (QuestionGuideViewHolder) vh;
        final QuestionGuideBean bean = items.get(position);
        viewHolder.titleView.setText(bean.getTitle());
        // The lambda captures the bean and position from this bind, so the listener gets the
        // values the row was last bound with.
        viewHolder.itemView.setOnClickListener(v -> {
            if (childClickListener != null) {
                //noinspection unchecked
                childClickListener.onItemChildClick(bean, viewHolder.itemView, position);
            }
        });
    }

    @Override
    public long getDataItemId(int position) {
        // With no data the base class id is used, because items.get would fail on an empty list.
        return getDataCount() == 0 ? super.getDataItemId(position) : items.get(position).getRecyclerModelId();
    }

    @Override
    public int getDataCount() {
        // A null list counts as zero rows rather than throwing.
        return items == null ? 0 : items.size();
    }

    private static class QuestionGuideViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public QuestionGuideViewHolder(View view) {
            super(view);
            this.titleView = (TextView)view.findViewById(R.id.tv_title);
        }

    }

}
