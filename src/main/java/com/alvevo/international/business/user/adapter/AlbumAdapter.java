/*
 * Adapter for a user's album grid: square images, with an optional add tile in the first position.
 * The add tile shows only while adding is enabled and fewer than 15 images exist, and adapter
 * positions shift by one while it shows. Clicks on either kind of cell reach childClickListener;
 * image clicks pass the URL and the data index, and add-tile clicks pass a null URL. Stable ids,
 * if enabled, come from URL hashes. The URL list is used as passed, so the caller changes it and
 * then notifies the adapter.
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
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.image.AdoreImageView;
import com.allaren.image.transform.CropRoundTransformation;

import java.util.List;

/**
 * Desc:用户主页相册adapter
 */

public class AlbumAdapter extends BaseRecyclerAdapter {
    /**
     * The initializer is always replaced by the constructor argument.
     */
    private boolean addEnabled = true;
    private final List<String> imageUrls;
    /**
     * Pixel size used for both sides of each cell and for the image request.
     */
    private final int imageSize;

    public AlbumAdapter(@NonNull RecyclerView recyclerView, Context context, @NonNull List<String> imageUrls, int imageSize, boolean useAddButton) {
        super(context, recyclerView);

        this.addEnabled = useAddButton;
        this.imageUrls = imageUrls;
        this.imageSize = imageSize;
    }

    private void bindImage(final ImageViewHolder holder, String url) {
        AdoreImageView imageView = holder.imageView;
        ImageRequest imageRequest = new ImageRequest(url, imageSize, imageSize);
        imageView.setShowImageFrom(false);

        // Rows bound while the list is scrolling get no placeholder; rows bound while idle show
        // the loading holder for both the loading and error states.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            imageView.getOptions().setLoadingImage(ImageOptions.LOADING_HOLDER).setErrorImage(ImageOptions.LOADING_HOLDER);
        } else {
            imageView.getOptions().setLoadingImage(ImageOptions.NO_PLACEHOLDER).setErrorImage(ImageOptions.NO_PLACEHOLDER);
        }
        imageView.setFadeInEnabled(true);
        imageView.displayImage(imageRequest.getFinalUrl());

        // The position is looked up at click time, so it follows later inserts and removals; the
        // URL is fixed at bind time.
        imageView.setOnClickListener((view) -> {
            ViewUtils.disableClickTemporarily(view);
            if (null != childClickListener) {
                int position = getDataPosition(holder);
                childClickListener.onItemChildClick(url, imageView, position);
            }
        });
        imageView.setVisibility(View.VISIBLE);
    }

    private String getUrl(int position) {
        // Returned only when the position maps to no image, e.g. position 0 while the add tile
        // shows gives data index -1.
        String url = "error";
        int dataPosition = toDataPosition(position);
        if (dataPosition >= 0) {
            url = imageUrls.get(dataPosition);
        }
        return url;
    }

    // the add button, when shown, takes the first position
    private int toDataPosition(int position) {
        // With the add tile, adapter position 3 maps to list index 2; without it the two are
        // equal.
        return hasAddButton() ? position - 1 : position;
    }

    @Override
    public int getItemCount() {
        // E.g. 4 URLs with adding on give 5 items, and 15 URLs give 15 because the tile is hidden.
        return hasAddButton() ? imageUrls.size() + 1 : imageUrls.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the add tile, type 1 an image.
        return hasAddButton() && position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 gets the add holder.
        return viewType == 1 ? new ImageViewHolder(inflater.inflate(R.layout.item_album, parent, false), imageSize) :
                new AddViewHolder(inflater.inflate(R.layout.item_album_add, parent, false), imageSize);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The add tile reports a null URL and the raw adapter position, not a data index.
        if (getItemViewType(position) == 0) {
            ((AddViewHolder) holder).itemView.setOnClickListener((view) -> {
                if (null != childClickListener) {
                    childClickListener.onItemChildClick(null, view, holder.getAdapterPosition());
                }
            });
        } else {
            String url = getUrl(position);
            bindImage((ImageViewHolder) holder, url);
        }
    }

    @Override
    public long getItemId(int position) {
        long id;
        // Stable ids are used only if they were turned on; the add tile always gets id 1.
        if (!hasStableIds()) {
            id = super.getItemId(position);
        } else {
            if (getItemViewType(position) == 0) {
                id = 1;
            } else {
                String url = getUrl(position);
                id = url.hashCode();
                // A URL hash of 0 falls back to the position; the int hash widens to a long.
                id = id != 0 ? id : position;
            }
        }
        return id;
    }

    public int getDataPosition(RecyclerView.ViewHolder holder) {
        // Gives -1 for the add tile; while the tile shows, an unplaced holder's NO_POSITION (-1)
        // becomes -2.
        return toDataPosition(holder.getAdapterPosition());
    }

    public boolean hasAddButton() {
        // Reaching 15 images hides the tile, which also removes the one-position shift.
        return addEnabled && imageUrls.size() < 15;
    }

    private class AddViewHolder extends RecyclerView.ViewHolder {
        public AddViewHolder(View root, int imageSize) {
            super(root);

            // Inflating with a parent and attachToRoot false gives the root layout params, so lp
            // is set here.
            ViewGroup.LayoutParams lp = root.getLayoutParams();
            lp.height = imageSize;
            lp.width = imageSize;
            root.setLayoutParams(lp);
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        final AdoreImageView imageView;

        public ImageViewHolder(View root, int imageSize) {
            super(root);
            // The root of item_album must itself be an AdoreImageView.
            imageView = (AdoreImageView) root;

            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.height = imageSize;
            lp.width = imageSize;
            imageView.setLayoutParams(lp);

            imageView.setOptionsByName(ImageShape.ROUND_MINI_RECT);
            // Rounded corners of 4 dp, converted to pixels; max size keeps decoded images to the
            // cell size.
            imageView.getOptions()
                    .setTransformation(new CropRoundTransformation(DensityUtils.dp2px(4.0F)))
                    .setLoadingImage(ImageOptions.NO_PLACEHOLDER)
                    .setErrorImage(ImageOptions.NO_PLACEHOLDER)
                    .setEmptyImage(ImageOptions.NO_PLACEHOLDER)
                    .setMaxSize(imageSize, imageSize);
        }
    }
}
