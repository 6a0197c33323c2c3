/*
 * Lists regions in a RecyclerView where rows without a name act as letter headers and named rows
 * are selectable regions. Both row kinds are built in code as a LinearLayout around a single
 * TextView. Binding sets the text, click handler, tag and content description from the bean, and
 * scrollTo jumps the list to a letter's row.
 */
package com.alvevo.international.business.register.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvevo.international.R;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.model.bean.AbroadRegionalBean;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.widget.font.TextView;

import java.util.List;

public class RegionAdapter extends BaseRecyclerAdapter {

    /**
     * Holds headers and regions in display order and is read directly by the adapter, so callers
     * must notify it after changing the list.
     */
    private final List<AbroadRegionalBean> regions;

    public RegionAdapter(Context context, RecyclerView recyclerView, List<AbroadRegionalBean> regions) {
        super(context, recyclerView);
        this.regions = regions;
    }

    @Override
    public int getItemCount() {
        return DensityUtils.listSize(regions);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a header (no name) and type 1 is a region; onCreateViewHolder and
        // onBindViewHolder branch on these two values.
        return regions.get(position).getName() == null ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int dp15 = DensityUtils.dp(15);
        int dp10 = DensityUtils.dp(10);
        int dp4 = DensityUtils.dp(4);
        RegionViewHolder viewHolder;
        // Region rows get a pressable background and 10dp vertical padding; header rows get the
        // gray line color and 4dp padding.
        if (viewType == 1) {
            LinearLayout linearLayout = new LinearLayout(context);
            TextView textView = new TextView(context);
            textView.setTextAppearance(context, R.style.font_black);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(textView);
            linearLayout.setBackgroundResource(R.drawable.btn_bg_white_light_gray);
            linearLayout.setPadding(dp15, dp10, dp15, dp10);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new RegionViewHolder(linearLayout);
        } else {
            LinearLayout linearLayout = new LinearLayout(context);
            TextView textView = new TextView(context);
            textView.setTextAppearance(context, R.style.font_black);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(textView);
            linearLayout.setBackgroundColor(context.getResources().getColor(R.color.gray_line));
            linearLayout.setPadding(dp15, dp4, dp15, dp4);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new RegionViewHolder(linearLayout);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RegionViewHolder regionViewHolder = (RegionViewHolder) viewHolder;
        AbroadRegionalBean region = regions.get(position);
        if (getItemViewType(position) == 1) {
            regionViewHolder.nameText.setText(region.getName());
            // Reports the bean along with getAdapterPosition read at click time, rather than the
            // position captured at bind time.
            regionViewHolder.itemView.setOnClickListener(view -> {
                if (childClickListener != null) {
                    childClickListener.onItemChildClick(region, regionViewHolder.itemView, regionViewHolder.getAdapterPosition());
                }
            });
        } else {
            // Header rows show the letter itself and get no click action.
            regionViewHolder.nameText.setText(region.getFirstLetter());
            regionViewHolder.itemView.setOnClickListener(null);
        }
        // The tag marks rows: 0 only for a header whose letter differs from the row before it, and
        // 1 for the first row and all other rows. For example, with rows [header A, region A,
        // header B], positions 0 and 1 get 1 and position 2 gets 0.
        if (position == 0) {
            regionViewHolder.itemView.setTag(1);
        } else {
            if (getItemViewType(position) == 0 && !TextUtils.equals(region.getFirstLetter(), regions.get(position - 1).getFirstLetter())) {
                regionViewHolder.itemView.setTag(0);
            } else {
                regionViewHolder.itemView.setTag(1);
            }
        }
        // Every row, header or region, carries its first letter as its content description.
        regionViewHolder.itemView.setContentDescription(region.getFirstLetter());
    }

    public void scrollTo(String letter) {
        // Matching relies on AbroadRegionalBean.equals against a bean built from the letter alone;
        // a letter with no match gives -1, and then nothing scrolls.
        int index = regions.indexOf(new AbroadRegionalBean(letter));
        // Stops any fling first so that it does not carry the list past the jump.
        recyclerView.stopScroll();
        // Offset 0 places the matched row at the top edge; the layout manager must be a
        // LinearLayoutManager for this cast to succeed.
        if (index >= 0) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 0);
        }
    }

    private static class RegionViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;

        public RegionViewHolder(ViewGroup viewGroup) {
            super(viewGroup);
            // Relies on the TextView being child 0, as built in onCreateViewHolder.
            nameText = (TextView) viewGroup.getChildAt(0);
        }
    }
}
