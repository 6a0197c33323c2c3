/*
 * Shows a grid of gift products and tracks one selected item through selectedIndex. On
 * construction, the default selection is the first product that already has buy ids; if none has
 * any, index 0 is used. Each cell shows either an owned count (when buy ids exist) or a price or
 * free label, plus the name, a VIP mark and the icon. The selection reaches the view through
 * setSelected. A tap notifies the child-click listener and then selects that index with a full
 * refresh, while selectProduct changes the selection from code and can refresh just the affected
 * cells.
 */
package com.alvevo.international.business.msg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevo.international.R;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.model.bean.pay.GiftProduct;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;
import com.allaren.image.state.ColorStateImage;

import java.util.List;

public class GiftProductAdapter extends BaseRecyclerAdapter {

    private final List<GiftProduct> products;
    private final int itemSize;
    /**
     * Any non-zero value switches the name and price text to light colours in the view holder.
     */
    private final int textMode;//0--白天,1--夜间
    /**
     * Starts at 0; selectDefault may move it during construction.
     */
    private int selectedIndex = 0;

    public GiftProductAdapter(Context context, @NonNull RecyclerView recyclerView, @NonNull List<GiftProduct> products, float itemSize, int textMode) {
        super(context, recyclerView);
        this.products = products;
        // The item size is truncated to whole pixels.
        this.itemSize = (int) itemSize;
        this.textMode = textMode;
        selectDefault();
    }

    private void loadImage(AdoreImageView iv, String url) {

        iv.setShowImageFrom(false);
        iv.setDecodeGif(true);
        iv.displayImage(url);

    }

    private void selectItem(int position) {
        // A full refresh happens only when the selection actually changes.
        if (position != selectedIndex) {
            selectedIndex = position;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return DensityUtils.sizeOf(products);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_gift, parent, false);
        return new GiftViewHolder(itemView, itemSize, textMode);
    }

    public GiftProductAdapter selectProduct(GiftProduct product, boolean notifyListeners) {
        int previousIndex = selectedIndex;
        // With null, the code below still runs: indexOf(null) is -1 unless the list holds a null,
        // so the else branch resets to the default again.
        if (product == null) {
            selectedIndex = 0;
            selectDefault();
            if (notifyListeners && products.size() > 0)
                notifyItemChanged(0);
        }
        // Matching uses the product's equals method.
        int index = products.indexOf(product);
        if (index >= 0) {
            selectedIndex = index;
            if (notifyListeners)
                notifySelectionChanged(previousIndex);
        } else {
            // A product not in the list falls back to the default selection.
            selectedIndex = 0;
            selectDefault();
            if (notifyListeners && products.size() > 0)
                notifySelectionChanged(previousIndex);
        }
        return this;
    }

    private void notifySelectionChanged(int previousIndex) {
        // Redraws only the old and new cells. For example, moving from 2 to 5 refreshes items 2
        // and 5, while an unchanged or out-of-range previous index refreshes just the new one.
        if (previousIndex != selectedIndex && previousIndex >= 0 && previousIndex < products.size())
            notifyItemChanged(previousIndex);
        notifyItemChanged(selectedIndex);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GiftProduct product = products.get(position);
        if (product != null) {
            GiftViewHolder rvHolder = (GiftViewHolder) holder;
            // The selected state is recomputed on every bind, since holders are recycled.
            rvHolder.itemView.setSelected(selectedIndex == position);
            rvHolder.itemView.setOnClickListener(v -> {
                ViewUtils.disableClickTemporarily(v);
                if (childClickListener != null)
                    childClickListener.onItemChildClick(products.get(position), v, position);
                selectItem(position);
            });
            // Products the user already owns show a use count instead of a price. INVISIBLE keeps
            // the hidden view's space, so cells keep the same layout.
            int buyCount = DensityUtils.sizeOf(product.getBuyIds());
            if (buyCount > 0) {
                rvHolder.countView.setText(context.getResources().getString(R.string.unit_use_gift, String.valueOf(buyCount)));
                rvHolder.countView.setVisibility(View.VISIBLE);
                rvHolder.priceView.setVisibility(View.INVISIBLE);
            } else {
                rvHolder.countView.setVisibility(View.INVISIBLE);
                rvHolder.priceView.setVisibility(View.VISIBLE);
                // A zero or negative price shows the free label; anything else is formatted into
                // the price string.
                if (product.getAndroidPrice() <= 0) {
                    rvHolder.priceView.setText(R.string.str_free);
                } else {
                    String price = StringUtils.formatPrice(product.getAndroidPrice());
                    rvHolder.priceView.setText(context.getString(R.string.str_price, price));
                }
            }
            rvHolder.nameView.setText(product.getName());
            // Only a VIP value of exactly 1 shows the mark; INVISIBLE keeps the layout stable.
            if (product.getVip() == 1) {
                rvHolder.vipView.setVisibility(View.VISIBLE);
            } else {
                rvHolder.vipView.setVisibility(View.INVISIBLE);
            }
            loadImage(rvHolder.coverView, product.getIconUrl());
        }
    }

    @Nullable
    public GiftProduct getSelectedProduct() {
        // Returns null when the index is out of range, for example with an empty list.
        return products.size() > selectedIndex && selectedIndex >= 0 ? products.get(selectedIndex) : null;
    }

    /**
     * 选择默认选中项
     */
    protected int selectDefault() {
        // selectedIndex is written only when an owned product is found, so callers set it to 0
        // beforehand. For example, products [none, none, owned] give index 2.
        int defaultIndex = 0;
        for (int index = 0; index < products.size(); index++) {
            GiftProduct pro = products.get(index);
            if (pro.getBuyIds() != null && pro.getBuyIds().size() > 0) {
                selectedIndex = index;
                defaultIndex = selectedIndex;
                break;
            }
        }
        return defaultIndex;
    }

    private static class GiftViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView, priceView;
        private final AdoreImageView coverView;
        private final ImageView vipView;
        private final TextView countView;

        public GiftViewHolder(View itemView, int itemSize, int textMode) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_gift_name);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            coverView = (AdoreImageView) itemView.findViewById(R.id.iv_cover);
            vipView = (ImageView) itemView.findViewById(R.id.iv_gift_vip);
            countView = (TextView) itemView.findViewById(R.id.tv_gift_count);
            if (0 != textMode) {
                nameView.setTextColor(Color.WHITE);
                // White with alpha 0xEA, slightly dimmer than the name text.
                priceView.setTextColor(0xEAFFFFFF);
            }
            // A single transparent image serves as the loading, error and empty image.
            ColorStateImage transformation = new ColorStateImage(Color.TRANSPARENT);
            ViewGroup.LayoutParams lp = coverView.getLayoutParams();
            // The cover is a square, 20dp smaller than the item size.
            lp.width = lp.height = itemSize - DensityUtils.dp2px(20f);
            coverView.setLayoutParams(lp);
            coverView.setOptionsByName(ImageShape.RECT);
            coverView.getOptions()
                    .setLoadingImage(transformation)
                    .setErrorImage(transformation)
                    .setEmptyImage(transformation);
            ViewUtils.limitImageSize(coverView, 120, 120);
        }
    }
}
