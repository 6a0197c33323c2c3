/*
 * Dialog that shows a title and a vertical list of tip strings inside BaseDialog's frame.
 * createContentView sets the title and attaches a RecyclerView with an inner adapter. The adapter
 * inflates one row per tip and passes each string through ViewUtils.formatVerifiedText. The row
 * count comes from DensityUtils.size over the tips list whenever the adapter is asked.
 */
package com.alvevo.international.widget.dialog;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.R;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.recyclerview.manager.FixLinearLayoutManager;

import java.util.List;

public class TipListDialog extends BaseDialog {

    private String title;

    private TextView titleView;

    /**
     * Kept by reference, not copied.
     */
    private final List<String> tips;

    public TipListDialog(Context context, String title, List<String> tips) {
        super(context);
        this.title = title;
        this.tips = tips;
    }

    @LayoutRes
    protected int getLayoutRes() {
        return R.layout.dialog_list_tip;
    }

    @Override
    public View createContentView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(getLayoutRes(), parent, false);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        if (titleView != null) {
            // The plain title is set and then at once replaced by the formatted one.
            titleView.setText(title);
            titleView.setText(ViewUtils.formatVerifiedText(title));
        }

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new FixLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Holds the row's tv_text view, so binding does not have to look it up again.
     */
    private class TipViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public TipViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }

    RecyclerView.Adapter<TipViewHolder> adapter = new RecyclerView.Adapter<TipViewHolder>() {

        @Override
        public int getItemCount() {
            return DensityUtils.size(tips);
        }

        @Override
        public TipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTipItemHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(TipViewHolder holder, int position) {
            bindTipItem(holder, position);
        }

        public void bindTipItem(TipViewHolder holder, int position) {
            // position comes from the RecyclerView and stays below getItemCount.
            String item = tips.get(position);
            holder.textView.setText(ViewUtils.formatVerifiedText(item));
        }

        public TipViewHolder createTipItemHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row's layout params come from the layout manager's
            // defaults rather than the item layout's root.
            return new TipViewHolder(getLayoutInflater().inflate(R.layout.dialog_list_tip_item, null));
        }
    };
}
