/*
 * Shows post labels as fixed-size cards, each with its text and a rounded image, and opens the
 * label's detail screen on tap. Every card takes the width and height given at construction, and
 * the same size bounds the image request, its maximum size and resize. Item ids follow label ids,
 * falling back to the base id for an id of 0.
 */
package com.alvevo.international.business.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.community.ui.PostLabelDetailsActivity;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.model.bean.community.PostLabelBean;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.image.AdoreImageView;
import com.allaren.image.state.ImageTransformation;

import java.util.List;

public class PostLabelAdapter extends HeaderFooterRecyclerAdapter {

    /**
     * Held by reference; getDataCount and bindItemView read it directly, so the caller's changes
     * appear once the adapter is notified.
     */
    private final List<PostLabelBean> labels;

    /**
     * Card size in pixels, used both for the item layout params and for the image request.
     */
    private final int itemWidth;
    private final int itemHeight;
    private int displayConfig;

    public void setDisplayConfig(int displayConfig) {
        this.displayConfig = displayConfig;
    }

    public PostLabelAdapter(@NonNull RecyclerView recyclerView, Context context,
                            @NonNull List<PostLabelBean> labels, int photoWidth, int photoHeight) {
        super(context, recyclerView);
        this.labels = labels;
        this.itemWidth = photoWidth;
        this.itemHeight = photoHeight;
    }

    /**
     * Shape and options are applied on every bind because holders are reused for other labels.
     */
    private void loadLabelImage(AdoreImageView imageView, String labelImgUrl, int position) {
        final ImageRequest imageRequest = new ImageRequest(labelImgUrl, itemWidth, itemHeight);

        // 标签的图片
        imageView.setOptionsByName(ImageShape.ROUND_RECT);

        imageView.getOptions()
                .setLoadingImage(ImageOptions.LOADING_DRAWABLE)
                .setErrorImage(ImageOptions.LOADING_DRAWABLE)
                .setMaxSize(itemWidth, itemHeight)
                .setResize(itemWidth, itemHeight)
                .setThumbnailMode(true);

        // The loading and error transformations are set only when the list is not scrolling at
        // bind time.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            imageView.getOptions().setLoadingTransformation(new ImageTransformation(ImageOptions.LOADING_DRAWABLE))
                    .setErrorTransformation(new ImageTransformation(ImageOptions.LOADING_DRAWABLE));
        }

        imageView.setShowImageFrom(false);
        imageView.setDisplayAnimationEnabled(true);
        imageView.displayImage(imageRequest.getFinalUrl());
    }


    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        return new LabelViewHolder(inflater.inflate(R.layout.item_community_label, parent, false));
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {
        private final TextView labelText;
        private final AdoreImageView labelPhoto;

        public LabelViewHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.tv_label);
            labelPhoto = itemView.findViewById(R.id.iv_label_photo);
            // Each card gets its fixed size once, when the holder is created.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
        }
    }

    @Override
    protected void bindItemView(RecyclerView.ViewHolder holder, int position) {
        LabelViewHolder viewHolder = (LabelViewHolder) holder;
        PostLabelBean bean =  labels.get(position);
        viewHolder.labelText.setText(bean.getContent());
        loadLabelImage(viewHolder.labelPhoto, bean.getImgUrl(), position);
        viewHolder.itemView.setOnClickListener(v -> {
            ViewUtils.disableClickTemporarily(v);
            // The label bean travels under the extra_label key; the context must be a BaseActivity
            // for the transition call that follows.
            Intent intent = new Intent(context, PostLabelDetailsActivity.class);
            // 存下label
            intent.putExtra("extra_label", bean);
            context.startActivity(intent);
            ((BaseActivity) context).fadeDownInTransition();
        });
    }

    @Override
    public long getDataItemId(int position) {
        PostLabelBean bean = labels.get(position);
        // The item id is the label id. For example, id 12 gives 12. An id of 0 falls back to the
        // default id.
        long longPosition = bean.getId();
        return longPosition == 0 ? super.getDataItemId(position) : longPosition;
    }

    @Override
    public int getDataCount() {
        return labels.size();
    }
}
