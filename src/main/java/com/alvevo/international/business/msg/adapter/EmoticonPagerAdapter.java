/*
 * Pages a ViewPager through emoticon categories, showing one RecyclerView grid per category.
 * createView builds a padded RecyclerView with overscroll disabled. bindView then gives that view
 * an id equal to the page position, a new EmoticonGridAdapter for the category with the panel
 * height passed as size, and a grid layout manager using the category's column count. Taps and
 * long-presses from the grid are cast to EmoticonBean and relayed to the single
 * EmoticonClickListener set on this adapter.
 */
package com.alvevo.international.business.msg.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.base.adapter.ViewPagerAdapter;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.Logger;
import com.alvevo.international.widget.emoticon.model.EmoticonBean;
import com.alvevo.international.widget.emoticon.model.EmoticonCategoryBean;
import com.alvevo.international.widget.recyclerview.manager.FixGridLayoutManager;

import java.util.List;

public class EmoticonPagerAdapter extends ViewPagerAdapter {

    private final List<EmoticonCategoryBean> categories;
    private EmoticonClickListener listener;
    private Context context;
    /**
     * Panel height in pixels, passed to every grid adapter, which divides it among the category's
     * rows.
     */
    private int size;


    public EmoticonPagerAdapter(Context context, ViewPager viewPager, List<EmoticonCategoryBean> categories, int size) {
        super(viewPager);
        this.categories = categories;
        this.context = context;
        this.size = size;
    }

    /**
     * The page listeners read this field when an event fires, not when the page is bound, so a
     * listener set after binding still receives events.
     */
    public void setItemClickListener(EmoticonClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's view is itself the object handed to the pager, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    protected int getViewType(int position) {
        return super.getViewType(position);
    }

    @Override
    protected View createView(ViewGroup container, int position) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The holder is reachable afterwards only through the view's tag, which its constructor
        // sets.
        PageHolder holder = new PageHolder(recyclerView);
        return holder.recyclerView;
    }

    @Override
    protected void bindView(View view, int position) {
        // The page position doubles as the view id.
        view.setId(position);
        RecyclerView recyclerView = (RecyclerView) view;
        // A fresh grid adapter is built on every bind, so cell and face sizes are recomputed each
        // time a page is bound.
        EmoticonGridAdapter adapter = new EmoticonGridAdapter(recyclerView, context, categories.get(position), size);
        recyclerView.setAdapter(adapter);
        FixGridLayoutManager manager = new FixGridLayoutManager(context, categories.get(position).getColumn());
        recyclerView.setLayoutManager(manager);
        adapter.setChildClickListener(new BaseRecyclerAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(Object obj, View v, int position) {
                // Null items are ignored; in the long-click case false is returned, so the press
                // is not consumed.
                if (listener != null && obj != null) {
                    EmoticonBean emoticonBean = (EmoticonBean) obj;
                    listener.onEmoticonClick(emoticonBean);
                }
            }
        });
        adapter.setLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(Object obj, View v, int position) {
                if (listener != null && obj != null) {
                    EmoticonBean emoticonBean = (EmoticonBean) obj;
                    return listener.onEmoticonLongClick(emoticonBean, v, position);
                }
                return false;
            }
        });
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    protected void onViewDeselected(View view, int position) {
    }

    @Override
    protected void destroyView(View view, int position) {
        // Tearing a page down only logs its position.
        Logger.debug("message onUnBindView" + position);
    }

    private static class PageHolder {

        RecyclerView recyclerView;

        public PageHolder(View itemView) {
            recyclerView = (RecyclerView) itemView;
            // 3dp padding on the left, top and right and none at the bottom. With clipToPadding
            // off, items can scroll through the padded area.
            int padding = DensityUtils.dp2px(3f);
            recyclerView.setPadding(padding, padding, padding, 0);
            recyclerView.setClipToPadding(false);
            itemView.setTag(this);
        }
    }


    /**
     * Receives emoticon taps and long-presses; returning true from the long-press callback
     * consumes the event.
     */
    public interface EmoticonClickListener {

        void onEmoticonClick(EmoticonBean emoticonBean);

        boolean onEmoticonLongClick(EmoticonBean emoticonBean, View v, int position);
    }
}
