/*
 * Adapter for a gift wall: each cell shows a received gift's icon and an "x" count. Cells are
 * square images of a fixed size with the count label set to the same width. Clicking a cell sends
 * its bean, view and position to childClickListener. Item ids come from the bean hash codes. The
 * gift list is used as passed, so the caller changes it and notifies the adapter.
 */
package com.alvevo.international.business.user.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.R;
import com.alvevo.international.base.adapter.BaseRecyclerAdapter;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.model.bean.ReceiverGiftBean;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.image.AdoreImageView;

import java.util.List;
import java.util.Locale;

/**
 * Desc:查看礼物墙..
 */
public class GiftAdapter extends BaseRecyclerAdapter {
    private final List<ReceiverGiftBean> gifts;
    private final int imageSize;

    public GiftAdapter(Context context, @NonNull RecyclerView recyclerView, @NonNull List<ReceiverGiftBean> gifts, float imageSize) {
        super(context, recyclerView);

        this.gifts = gifts;
        // The float size is cut to an int, e.g. 96.7 becomes 96 pixels.
        this.imageSize = (int) imageSize;
    }

    private void bindImage(final AdoreImageView imageView, String url) {
        // Unlike the album adapter, no placeholder is chosen here by scroll state; the options set
        // in the holder apply.
        imageView.setShowImageFrom(false);
        imageView.setFadeInEnabled(true);
        imageView.displayImage(url);
    }

    @Override
    public int getItemCount() {
        return DensityUtils.sizeOf(gifts);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftViewHolder(inflater.inflate(R.layout.item_center_gift, parent, false), imageSize);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ReceiverGiftBean bean;
        // A null entry skips binding and leaves the holder as it was.
        if ((bean = gifts.get(position)) != null) {
            final GiftViewHolder giftViewHolder = (GiftViewHolder) holder;
            // The listener keeps the position from bind time, so a click reports that value even
            // after the list shifts without a rebind.
            giftViewHolder.itemView.setOnClickListener((view) -> {
                ViewUtils.disableClickTemporarily(view);
                if (null != childClickListener) {
                    childClickListener.onItemChildClick(bean, view, position);
                }
            });
            // Count 3 shows as "x3"; the default locale decides the digit characters.
            giftViewHolder.countView.setText(String.format(Locale.getDefault(), "x%d", bean.getCount()));
            // The bean's gift is used without a null check to get the icon URL.
            bindImage(giftViewHolder.imageView, bean.getGift().getIconUrl());
        }
    }

    @Override
    public long getItemId(int position) {
        long id;
        // With no gifts the base id is used; otherwise the id is the bean's hashCode, widened to
        // long.
        if (getItemCount() == 0) {
            id = super.getItemId(position);
        } else {
            ReceiverGiftBean parkingBean = gifts.get(position);
            id = parkingBean.hashCode();
        }
        return id;
    }

    private static class GiftViewHolder extends RecyclerView.ViewHolder {
        private final TextView countView;
        private final AdoreImageView imageView;

        public GiftViewHolder(View root, int imageSize) {
            super(root);
            // The count text is shown in the view with id tv_title.
            countView = (TextView) root.findViewById(R.id.tv_title);
            imageView = (AdoreImageView) root.findViewById(R.id.iv_cover);

            ViewGroup.LayoutParams imageLayoutParams = imageView.getLayoutParams();
            imageLayoutParams.width = imageSize;
            imageLayoutParams.height = imageSize;
            imageView.setLayoutParams(imageLayoutParams);

            // Only the width is matched to the image, so the label lines up under it; the height
            // stays from the layout.
            ViewGroup.LayoutParams controlLayoutParams = countView.getLayoutParams();
            controlLayoutParams.width = imageSize;
            countView.setLayoutParams(controlLayoutParams);

            imageView.setOptionsByName(ImageShape.RECT);
            // Both max size and resize are set to the cell size, so icons are decoded to the
            // square cell.
            imageView.getOptions()
                    .setLoadingImage(ImageOptions.NO_PLACEHOLDER)
                    .setErrorImage(ImageOptions.NO_PLACEHOLDER)
                    .setEmptyImage(ImageOptions.NO_PLACEHOLDER)
                    .setMaxSize(imageSize, imageSize)
                    .setResize(imageSize, imageSize);
        }
    }
}
