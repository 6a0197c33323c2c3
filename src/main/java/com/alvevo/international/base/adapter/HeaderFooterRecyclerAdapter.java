/*
 * Wraps the subclass's data items with an optional single header at adapter position 0 and an
 * optional single footer at the last position. When a header is set, adapter positions become data
 * positions by subtracting one, both when choosing the view type and when binding. Subclasses
 * therefore only see data positions 0 to getDataCount() - 1. The header and footer use the
 * reserved view types and ids -1000 and -1001. The notify wrappers shift data positions up by one
 * for the header before calling the base versions.
 */
package com.alvevo.international.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 可以添加固定头尾的Adapter基类
 */

public abstract class HeaderFooterRecyclerAdapter extends BaseRecyclerAdapter {

    /**
     * Reserved view type and id. getItemType must not return -1000 or -1001, or that item gets the
     * header or footer holder.
     */
    private final int HEADER = -1000;

    private final int FOOTER = -1001;

    private View headerView;

    /**
     * Subclasses read this field to check whether a footer is set.
     */
    protected View footerView;

    public HeaderFooterRecyclerAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public final int getItemCount() {
        // For example, 5 data items with both a header and a footer give a count of 7.
        int headerCount = headerView != null ? 1 : 0;
        int footerCount = footerView != null ? 1 : 0;
        int contentCount = getDataCount() + headerCount + footerCount;
        return contentCount;
    }

    @Override
    public final int getItemViewType(int position) {
        if (headerView != null && position == 0) {
            return HEADER;
        } else if (footerView != null && position == getItemCount() - 1) {
            return FOOTER;
        }
        if (headerView != null) {
            position = position - 1;
        }
        return getItemType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER:
                // Each new header holder wraps the same header View instance.
                return new HeaderViewHolder(headerView);
            case FOOTER:
                return new FooterViewHolder(footerView);
            default:
                return createItemView(parent, viewType);
        }
    }

    @Override
    public void notifyItemRangeInsertedSafely(int startPos, int itemCount) {
        // startPos is a data position, so with a header, data position 2 is sent as adapter
        // position 3.
        super.notifyItemRangeInsertedSafely(headerView != null ? startPos + 1 : startPos, itemCount);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Binding a header or footer leaves the holder untouched and only runs the hook.
        if (viewType == HEADER || viewType == FOOTER) {
            if (viewType == FOOTER)
                onBindFooter();
            else onBindHeader();
        } else {
            if (headerView != null) {
                position = position - 1;
            }
            bindItemView(holder, position);
        }
    }

    /**设置固定头部*/
    public void setHeaderView(View headerView) {
        // Only stores the view; from then on all positions shift by one.
        this.headerView = headerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    /**
     * Takes a data position and returns a view type; 0 for every item by default.
     */
    public int getItemType(int position) {
        return 0;
    }

    /**
     * -1 means no id, and getItemId then uses the data position instead.
     */
    public long getDataItemId(int position) {
        return -1;
    }

    /**
     * Number of data items, not counting the header or footer.
     */
    public abstract int getDataCount();

    @Override
    public final long getItemId(int position) {
        //默认使用位置作为唯一id
        long id = -1;
        // The id stays -1 unless hasStableIds() holds.
        if (hasStableIds()) {
            if (headerView != null && position == 0) {
                id = HEADER;
            } else if (footerView != null && position == getItemCount() - 1) {
                id = FOOTER;
            } else {
                if (headerView != null) {
                    position = position - 1;
                }
                id = getDataItemId(position);
                // getDataItemId values -1 and 0 fall back to the content position, so real ids must
                // avoid those positions and -1000 and -1001.
                id = (id == -1l || id == 0l) ? position : id;
            }
        }
        return id;
    }

    @Override
    public void notifyItemChangedChecked(int position) {
        super.notifyItemChangedChecked(headerView != null ? position + 1 : position);
    }

    protected abstract void bindItemView(RecyclerView.ViewHolder holder, int position);

    protected abstract RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType);

    @Override
    public void notifyItemChangedSafely(int position) {
        super.notifyItemChangedSafely(headerView != null ? position + 1 : position);
    }

    /**
     * By default the payloads are ignored and a full bind runs; position is already a data
     * position.
     */
    protected void onBindItemWithPayloads(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItemView(holder, position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        int viewType = getItemViewType(position);
        if (viewType == HEADER || viewType == FOOTER) {
            if (viewType == FOOTER)
                onBindFooter();
            else onBindHeader();
        } else {
            if (headerView != null) {
                position = position - 1;
            }
            onBindItemWithPayloads(holder, position, payloads);
        }
    }

    @Override
    public void notifyItemRemovedSafely(int pos) {
        super.notifyItemRemovedSafely(headerView != null ? pos + 1 : pos);
    }

    @Override
    public void notifyItemInsertedSafely(int pos) {
        super.notifyItemInsertedSafely(headerView != null ? pos + 1 : pos);
    }

    /**列表范围插入*/
    @Override
    public void notifyRangeInsertedSafely(int count) {
        if (count == 0) {
            notifyDataSetChanged();
        } else {
            try {
                // Data starts right after the header, so inserting count items at the top uses
                // adapter position 1 with a header and 0 without one.
                notifyItemRangeInserted(headerView != null ? 1 : 0, count);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Package-private hooks that run when the footer or header holder is bound; empty here.
     */
    void onBindFooter() {

    }

    void onBindHeader() {

    }

    /**
     * Plain holders that only wrap the header and footer views.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
