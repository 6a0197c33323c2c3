/*
 * Lists area codes as rows built in code, each with a fixed-width code column followed by the
 * region name. The name is Chinese or English depending on the locale seen when the adapter was
 * made. A tap on a row passes its AreaCodeBean and current adapter position to childClickListener.
 */
package com.alvevo.international.business.self.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvevo.international.R;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.model.bean.AreaCodeBean;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.widget.font.TextView;

import java.util.ArrayList;

public class AreaCodeAdapter extends BaseRecyclerAdapter{
    private final boolean isChineseLocale;
    private ArrayList<AreaCodeBean> areaCodes;

    public AreaCodeAdapter(Context context,RecyclerView recyclerView,ArrayList<AreaCodeBean> areaCodes){
        super(context,recyclerView);
        this.areaCodes = areaCodes;
        // The locale is read once, so a later language change only shows up in a new adapter.
        isChineseLocale = DensityUtils.isChinese();
    }

    @Override
    public int getItemCount() {
        return DensityUtils.listSize(areaCodes);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // LinearLayout defaults to horizontal, so the two texts sit side by side. The code column
        // is 80 dp wide, e.g. "+86" then the name to its right.
        LinearLayout linearLayout = new LinearLayout(context);
        TextView codeTxt = new TextView(context);
        codeTxt.setTextAppearance(context,R.style.font_black);
        codeTxt.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.dp(80.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView nameTxt = new TextView(context);
        nameTxt.setTextAppearance(context,R.style.font_black);
        // Add order matters: AreaCodeViewHolder takes child 0 as the code view and child 1 as the
        // name view.
        linearLayout.addView(codeTxt);
        linearLayout.addView(nameTxt);
        linearLayout.setBackgroundResource(R.drawable.btn_bg_white_light_gray);
        linearLayout.setPadding(DensityUtils.dp(16.0F),DensityUtils.dp(10.0F),DensityUtils.dp(16.0F),DensityUtils.dp(10.0F));
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new AreaCodeViewHolder(linearLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AreaCodeViewHolder viewHolder = (AreaCodeViewHolder) holder;
        AreaCodeBean data = areaCodes.get(position);
        viewHolder.codeView.setText(data.getCode());
        if(isChineseLocale){
            viewHolder.nameView.setText(data.getName());
        }else{
            viewHolder.nameView.setText(data.getEn());
        }
        viewHolder.itemView.setOnClickListener(v -> {
            if(childClickListener != null){
                // getAdapterPosition() is read at tap time, so the position reflects later inserts
                // or removals rather than the one at bind time.
                childClickListener.onItemChildClick(data,viewHolder.itemView,viewHolder.getAdapterPosition());
            }
        });
    }

    private static class AreaCodeViewHolder extends RecyclerView.ViewHolder{
        private TextView codeView,nameView;
        public AreaCodeViewHolder(ViewGroup view){
            super(view);
            // These indexes follow the addView order in onCreateViewHolder.
            codeView = (TextView) view.getChildAt(0);
            nameView = (TextView) view.getChildAt(1);
        }
    }

}
