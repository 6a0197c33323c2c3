/*
 * A RecyclerView adapter that shows one fixed-size image per ThumbnailInfo in a caller-supplied
 * list, loading each image from its local file path. addOrUpdateClip changes that same list in
 * place, matching entries by their index field. It then notifies the adapter of a change or an
 * insert so only the affected row redraws.
 */
package com.alvevo.international.component.video.clip.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevo.international.component.video.clip.model.ThumbnailInfo;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.widget.image.AdoreImageView;
import com.allaren.image.display.DefaultDisplayer;

import java.util.List;

public class ClipThumbAdapter extends RecyclerView.Adapter<ClipThumbAdapter.ThumbnailViewHolder> {

    /**
     * The list is kept by reference, so edits made here and by the caller affect the same list.
     */
    private final List<ThumbnailInfo> clips;

    private Context context;
    private int itemWidth;

    public ClipThumbAdapter(Context context, List<ThumbnailInfo> clips, int itemWidth) {
        this.clips = clips;
        this.context = context;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getItemCount() {
        return clips.size();
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AdoreImageView imageView = new AdoreImageView(context);
        // Every cell is itemWidth pixels wide and a fixed 55dp tall.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(itemWidth, DensityUtils.dp2px(55.0f));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Translucent black placeholder while the thumbnail loads.
        imageView.getOptions()
                .setPlaceholder(new com.allaren.image.state.ColorStateImage(0x66000000))
                .setDisplayer(new DefaultDisplayer());

        imageView.setLayoutParams(lp);
        ThumbnailViewHolder viewHolder = new ThumbnailViewHolder(imageView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
        holder.imageView.displayImage("file://" + clips.get(position).path);
    }

    public void addOrUpdateClip(ThumbnailInfo info) {
        // Entries are matched on index, not position, and only the first match is updated before
        // returning. With no match, info is appended: with 3 items it is inserted at position 3.
        for (int i = 0; i < clips.size(); i++) {
            ThumbnailInfo thumbnailInfo = clips.get(i);
            if (thumbnailInfo.index == info.index) {
                thumbnailInfo.path = info.path;
                thumbnailInfo.timeMs = info.timeMs;
                notifyItemChanged(i);
                return;
            }
        }
        clips.add(info);
        notifyItemInserted(clips.size() - 1);
    }

    final class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        public AdoreImageView imageView;

        ThumbnailViewHolder(View itemView) {
            super(itemView);
            // The cast only succeeds for the views created in onCreateViewHolder.
            imageView = (AdoreImageView) itemView;
        }
    }
}
