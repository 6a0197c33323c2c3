/*
 * Base RecyclerView adapter that tracks the list's scroll state and plays an entrance animation on
 * items as their positions rise. Its notify wrappers turn a -1 position or a thrown exception into
 * a full notifyDataSetChanged(). The constructor adds a scroll listener to the given RecyclerView
 * that writes scrollState on every state change, and subclasses can read that field. When stable
 * ids are on, a data observer stops any running scroll on each full data change, but only for the
 * two Fix layout managers. The click, child-click and long-click listeners are only stored here,
 * for subclasses to use.
 */
package com.alvevo.international.base.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.alvevo.international.R;
import com.alvevo.international.widget.recyclerview.manager.FixGridLayoutManager;
import com.alvevo.international.widget.recyclerview.manager.FixLinearLayoutManager;

/**
 * 列表Adapter基类
 * <p>
 * {@link #setFlingAnimationEnabled(boolean)} 方法设置是否跟踪Fling状态
 * <p>
 * 指定不播放入场动画的Item，请重写{@link #getNoAnimPosition()}方法
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter {

    protected Context context;

    /**
     * Created once from the constructor's context so subclasses can inflate item views with it.
     */
    protected LayoutInflater inflater;

    /**
     * 当前滚动状态
     */
    protected int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    /**
     * 开启后跟踪列表是否处于fling状态
     */
    private boolean flingAnimationEnabled;

    /**
     * Non-null only while stable ids are on; setHasStableIds keeps at most one of these
     * registered.
     */
    private RecyclerView.AdapterDataObserver dataObserver;

    /**
     * 最后一个动画的Item位置
     */
    private int lastAnimatedPosition = -1;

    /**
     * The same RecyclerView the scroll listener is added to; the data observer and
     * notifyVisibleItems read its layout manager.
     */
    protected RecyclerView recyclerView;

    /**
     * 点击监听器
     */
    protected OnItemClickListener clickListener;

    /**
     * Item内部的其他控件的点击监听器
     */
    protected OnItemChildClickListener childClickListener;

    /**
     * 长按监听器
     */
    protected OnItemLongClickListener longClickListener;

    /**
     * The RecyclerView must be non-null because the scroll listener is added right away, and each
     * adapter built on the same view adds one more listener.
     */
    public BaseRecyclerAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.recyclerView = recyclerView;
        //监听RecyclerView状态
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Per-listener flag, set and cleared only while flingAnimationEnabled is on.
            boolean flinging;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Recorded on every state change, whether or not fling tracking is on.
                scrollState = newState;
                if (flingAnimationEnabled) {
                    // Leaving the settling state always ends a fling.
                    if (scrollState != RecyclerView.SCROLL_STATE_SETTLING && flinging) {
                        flinging = false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (flingAnimationEnabled) {
                    //状态2(SETTLING)且垂直滚动距离超过200时视为fling
                    if (scrollState == RecyclerView.SCROLL_STATE_SETTLING && Math.abs(dy) > 200) {
                        if (!flinging) {
                            flinging = true;
                        }
                    } else {
                        // Any scroll that is not settling, or that moves 200 or fewer pixels
                        // vertically, ends the fling. For example, dy = 150 while settling clears
                        // it.
                        if (flinging) flinging = false;
                    }
                }
            }
        });
    }

    /**
     * 设置是否跟踪fling状态
     */
    public void setFlingAnimationEnabled(boolean enabled) {
        // Read on the next scroll callback; turning it off leaves the fling flag at its last
        // value.
        this.flingAnimationEnabled = enabled;
    }

    /**
     * 点击监听器
     */
    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Same as setChildClickListener.
     */
    public void setOnItemChildClickListener(OnItemChildClickListener listener) { setChildClickListener(listener); }

    /** notifyDataSetChanged under the names callers use. */
    public void notifyDataChanged() { notifyDataSetChanged(); }

    public void refresh() { notifyDataSetChanged(); }

    public void notifyAllChanged() { notifyDataSetChanged(); }

    public void setChildClickListener(OnItemChildClickListener listener) {
        this.childClickListener = listener;
    }

    /**
     * 长按监听器
     */

    public void setLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * 不播放入场动画的Item的所在位置
     */
    public int getNoAnimPosition() {
        // -1 matches no adapter position, so by default every item may animate.
        return -1;
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // The previous observer is removed before the new value is applied, so repeated calls
        // never stack observers.
        if (dataObserver != null) {
            unregisterAdapterDataObserver(dataObserver);
            dataObserver = null;
        }
        super.setHasStableIds(hasStableIds);
        // Any observer registered earlier is removed first. true then registers a new observer.
        if (hasStableIds) {
            //注册数据监听器
            dataObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if (recyclerView != null) {
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        // Only the two Fix layout managers are handled: setScrollEnabled(false) is
                        // applied before stopScroll(), and setScrollEnabled(true) is posted, so it runs
                        // after the current message. Other layout managers get no extra handling.
                        if (layoutManager instanceof FixGridLayoutManager) {
                            ((FixGridLayoutManager) layoutManager).setScrollEnabled(false);
                            recyclerView.stopScroll();
                            recyclerView.post(() -> ((FixGridLayoutManager) layoutManager).setScrollEnabled(true));
                        } else if (layoutManager instanceof FixLinearLayoutManager) {
                            ((FixLinearLayoutManager) layoutManager).setScrollEnabled(false);
                            recyclerView.stopScroll();
                            recyclerView.post(() -> ((FixLinearLayoutManager) layoutManager).setScrollEnabled(true));
                        }
                    }
                }
            };
            registerAdapterDataObserver(dataObserver);
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // The animation is cleared only after at least one item has animated; until then
        // lastAnimatedPosition is still -1.
        if (lastAnimatedPosition > -1)
            holder.itemView.clearAnimation();
    }

    /**
     * 给位于指定位置的Item播放进入动画
     */
    protected void animateItem(RecyclerView.ViewHolder holder, int position) {
        // Items animate only in increasing position order. An item at or below the last animated
        // position, or at getNoAnimPosition(), is not animated. Every position exceeds the initial
        // -1.
        if (position > lastAnimatedPosition && position != getNoAnimPosition()) {
            // The animation is loaded from R.anim.item_anim again on each call.
            final Animation anim = AnimationUtils.loadAnimation(holder.itemView.getContext(), R.anim.item_anim);
            holder.itemView.startAnimation(anim);
            // Recording the position keeps items that were already shown from replaying. For
            // example, after positions 0 to 5 animate, binding 3 again does nothing.
            lastAnimatedPosition = position;
        }
    }

    /**捕获异常的范围通知，出错时刷新全部*/
    public void notifyItemRangeInsertedSafely(int startPos, int itemCount) {
        // -1 or a negative count skips the range call and uses notifyDataSetChanged(). An exception
        // from the range call is reported and also falls back to notifyDataSetChanged().
        if (startPos == -1 || itemCount < 0) {
            notifyDataSetChanged();
        } else {
            try {
                notifyItemRangeInserted(startPos, itemCount);
            } catch (Exception e) {
                // The stack trace is printed before the full refresh.
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                notifyDataSetChanged();
            }
        }
    }

    /**数据为空时的回调，默认不处理*/
    public void onDataEmpty() {
    }

    /**
     * Hook that notifyVisibleItems calls for each visible holder; empty by default.
     */
    protected void onHolderVisible(RecyclerView.ViewHolder holder) {
    }

    public void notifyItemChangedChecked(int position) {
        // -1 or a position beyond getItemCount() goes to notifyDataSetChanged() instead of
        // notifyItemChanged(position). A position equal to getItemCount() still goes to notifyItemChanged.
        if (position == -1 || position > getItemCount()) {
            notifyDataSetChanged();
        } else {
            try {
                notifyItemChanged(position);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Calls onHolderVisible for each position from the first to the last visible one, inclusive.
     */
    public final void notifyVisibleItems() {
        // Does nothing without a RecyclerView, or when the layout manager is not a
        // LinearLayoutManager. GridLayoutManager extends it and is included.
        if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                // Both bounds are inclusive: for first 3 and last 7 the loop visits 3, 4, 5, 6 and
                // 7.
                int visiblePos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                int lastPos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

                for (; visiblePos <= lastPos; visiblePos++) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(visiblePos);
                    // Positions that have no holder are skipped.
                    if (holder != null) {
                        onHolderVisible(holder);
                    }
                }
            }
        }
    }

    public void notifyItemChangedSafely(int position) {
        // -1 falls back to notifyDataSetChanged(), and so does any exception.
        if (position == -1) {
            notifyDataSetChanged();
        } else {
            try {
                notifyItemChanged(position);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                notifyDataSetChanged();
            }
        }
    }

    public void notifyItemRemovedSafely(final int pos) {
        // -1 falls back to notifyDataSetChanged(), and so does any exception.
        if (pos == -1) {
            notifyDataSetChanged();
        } else {
            try {
                notifyItemRemoved(pos);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                notifyDataSetChanged();
            }
        }
    }

    public void notifyItemInsertedSafely(final int pos) {
        // -1 falls back to notifyDataSetChanged(), and so does any exception.
        if (pos == -1) {
            notifyDataSetChanged();
        } else {
            try {
                notifyItemInserted(pos);
            } catch (Exception e) {
                e.printStackTrace();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 用于Item内控件的动作回调
     */
    public interface OnItemChildClickListener<T> {

        void onItemChildClick(T data, View childView, int position);
    }

    /**
     * Item 点击事件监听器
     */
    public interface OnItemClickListener<T> {

        void onItemClick(T data, View clickedView, int position);
    }

    public interface OnItemLongClickListener<T> {

        boolean onItemLongClick(T data, View clickedView, int position);
    }

    /**
     * Reports count items inserted at adapter position 0, and a count of 0 refreshes everything
     * instead. A negative count still goes to notifyItemRangeInserted, and a full refresh follows
     * only if that call throws.
     */
    public void notifyRangeInsertedSafely(int count) {
        if (count == 0) {
            notifyDataSetChanged();
        } else {
            try {
                notifyItemRangeInserted(0, count);
            } catch (Exception e) {
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                notifyDataSetChanged();
            }
        }
    }
}
