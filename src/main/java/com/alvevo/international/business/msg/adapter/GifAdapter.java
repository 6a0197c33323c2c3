/*
 * Shows third-party GIF results in a staggered grid in which every cell is one third of the screen
 * wide and as tall as the GIF's aspect ratio requires. The load-more footer from the base adapter
 * is stretched across all columns. Tapping a cell opens a confirmation dialog that previews the
 * GIF. Confirming puts the GIF into the hosting activity's intent under "result", sets RESULT_OK
 * and navigates back. Stable item ids are built from the hash codes of each GIF's main and
 * thumbnail values.
 */
package com.alvevo.international.business.msg.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.adapter.LoadMoreRecyclerAdapter;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.component.imageloader.ImageViewTarget;
import com.alvevo.international.model.bean.third.biaioqing.ThirdGifBean;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.dialog.MessageDialog;
import com.alvevo.international.widget.image.AdoreImageView;
import com.allaren.image.ImageLoader;
import com.allaren.image.request.LoadPriority;

import java.util.List;

public class GifAdapter extends LoadMoreRecyclerAdapter {

    public static final int SPACING = DensityUtils.dp2px(1f);
    private final List<ThirdGifBean> gifs;
    /**
     * Computed once when the class loads; every cell uses it as its width and as the base for its
     * height.
     */
    private static final int columnWidth = (int) (ViewUtils.getAppScreenWidth() / 3f);

    /**
     * The single open dialog is kept so that a new tap can dismiss it before showing another.
     */
    MessageDialog confirmDialog;

    public GifAdapter(Context context, @NonNull RecyclerView recyclerView, @NonNull List<ThirdGifBean> gifs) {
        super(context, recyclerView);
        // The footer spans every column instead of taking a single column slot; this applies only
        // when the base adapter created one.
        if (footerView != null) {
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(45f));
            lp.setFullSpan(true);
            footerView.setLayoutParams(lp);
        }
        this.gifs = gifs;
    }

    private void showConfirmDialog(final ThirdGifBean gif) {
        if (confirmDialog != null && confirmDialog.isShowing())
            confirmDialog.dismiss();
        confirmDialog = new MessageDialog(context, "") {
            @Override
            protected int getLayoutRes() {
                return R.layout.dialog_confirm_image;
            }

            @Override
            public View createContentView(ViewGroup parent) {
                View contentView = super.createContentView(parent);
                setButtonTextRes(R.string.str_send, R.string.str_cancel);
                AdoreImageView previewView = (AdoreImageView) contentView.findViewById(R.id.iv_image);
                previewView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                previewView.getOptions()
                        .setDecodeGif(true)
                        .setErrorImage(ImageOptions.NO_PLACEHOLDER)
                        .setLoadingImage(ImageOptions.NO_PLACEHOLDER);
                ViewGroup.LayoutParams lp = previewView.getLayoutParams();
                // The preview is half the GIF's reported width and height, taken as dp. For
                // example, a 240x180 GIF gives a 120x90 dp preview.
                lp.width = DensityUtils.dp2px(gif.getWidth() / 2.0f);
                lp.height = DensityUtils.dp2px(gif.getHeight() / 2.0f);
                previewView.setLayoutParams(lp);
                // The thumbnail is shown first, then the main image is loaded into the same view
                // at high priority.
                previewView.displayImage(gif.getGifThumb());
                ImageLoader.with(App.instance).display(gif.getMain(), new ImageViewTarget(previewView)).priority(LoadPriority.HIGH).build().commit();
                dismiss();
                return contentView;
            }

            @Override
            public void onConfirmClick(View v) {
                super.onConfirmClick(v);
                // The adapter's context must be a BaseActivity, or this cast throws.
                BaseActivity activity = (BaseActivity) GifAdapter.this.context;
                Intent data = activity.getIntent();
                // The chosen GIF travels back in the activity's own launching intent, returned as
                // the result data.
                data.putExtra("result", gif);
                activity.setResult(Activity.RESULT_OK, data);
                activity.onBackPressed();
                activity.fadeLeftTransition();
            }
        };
        confirmDialog.show();
    }


    private void bindGif(AdoreImageView iv, ThirdGifBean recentBean) {
        int imageWidth = columnWidth;
        int imageHeight = columnWidth;
        // Height scales the column width by the GIF's height-to-width ratio. For example, a 360 px
        // column and a 200x300 GIF give 360 / 200 * 300 = 540. A missing or zero dimension leaves
        // the cell square.
        if (recentBean.getWidth() > 0 && recentBean.getHeight() > 0) {
            imageHeight = (int) (columnWidth / (float) recentBean.getWidth() * recentBean.getHeight());
        }
        ViewUtils.setSizeIfChanged(iv, imageWidth, imageHeight);
        // The decode size is capped at the cell size.
        iv.getOptions().setMaxSize(imageWidth, imageHeight);
        iv.setShowImageFrom(false);
        iv.setDecodeGif(true);
        iv.displayImage(recentBean.getGifThumb());
    }

    @Override
    protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
        AdoreImageView imageView = new AdoreImageView(context);
        // Cells start square; bindGif resizes each one to its GIF's ratio.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(columnWidth, columnWidth));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOptionsByName(ImageShape.RECT);
        imageView.getOptions()
                .setLoadingImage(ImageOptions.NO_PLACEHOLDER)
                .setDecodeGif(true);
        GifViewHolder holder = new GifViewHolder(imageView);
        return holder;
    }

    @Override
    protected void bindItemView(RecyclerView.ViewHolder holder, int position) {
        ThirdGifBean gif = gifs.get(position);
        if (gif != null) {
            final GifViewHolder rvHolder = (GifViewHolder) holder;
            final ThirdGifBean finalGif = gif;
            rvHolder.itemView.setOnClickListener(v -> {
                // Clicks on the cell are briefly disabled so a quick double tap does not open the
                // dialog twice.
                ViewUtils.disableClickTemporarily(v);
                showConfirmDialog(finalGif);
            });
            bindGif(rvHolder.image, finalGif);

        }
    }


    @Override
    public long getDataItemId(int position) {
        int mainHash, thumbHash;
        // An empty list, or a GIF lacking a main or thumbnail value, falls back to the base id.
        if (getDataCount() == 0) {
            return super.getDataItemId(position);
        } else if (gifs.get(position).getMain() != null && gifs.get(position).getGifThumb() != null) {
            mainHash = gifs.get(position).getMain().hashCode();
            thumbHash = gifs.get(position).getGifThumb().hashCode();
            // The two int hash codes are added as ints, wrapping on overflow, before the sum is
            // widened to long.
            return thumbHash + mainHash;
        } else {
            return super.getDataItemId(position);
        }

    }

    @Override
    public int getDataCount() {
        return DensityUtils.sizeOf(gifs);
    }

    private static class GifViewHolder extends RecyclerView.ViewHolder {

        private final AdoreImageView image;

        public GifViewHolder(View itemView) {
            super(itemView);
            image = (AdoreImageView) itemView;
        }
    }
}
