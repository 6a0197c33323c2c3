/*
 * Shows category cards in a RecyclerView that can carry headers and footers, each with a bold
 * label and a rounded thumbnail; tapping a card opens the user list screen for that category. The
 * list given to the constructor is kept by reference, so item count and items are read from it
 * directly and the caller must notify the adapter after changing it. The view holder gives each
 * card a fixed pixel size, and loadImage reads that size back from the layout params to size the
 * image request.
 */
package com.alvevo.international.business.discovery.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.discovery.ui.CarefullyUserListActivitiy;
import com.alvevo.international.component.imageloader.ImageOptions;
import com.alvevo.international.component.imageloader.ImageRequest;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.international.model.bean.discover.CarefullyCategoryBean;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.image.AdoreImageView;
import com.allaren.image.state.ImageTransformation;

import java.util.List;

public class CategoryListAdapter extends HeaderFooterRecyclerAdapter {

  private final List<CarefullyCategoryBean> categories;

  public CategoryListAdapter(@NonNull RecyclerView recyclerView, Context context,
      @NonNull List<CarefullyCategoryBean> categories) {
    super(context, recyclerView);
    this.categories = categories;
  }

  private void loadImage(final CategoryViewHolder holder, String url, int position) {
    AdoreImageView imageView = holder.photo;
    // These are concrete pixel values, because the holder constructor always sets explicit layout
    // params rather than MATCH_PARENT or WRAP_CONTENT.
    int width = holder.itemView.getLayoutParams().width, height = holder.itemView.getLayoutParams().height;
    ImageRequest request = new ImageRequest(url, width, height);
    imageView.setOptionsByName(ImageShape.ROUND_RECT);
    imageView.getOptions().setLoadingImage(ImageOptions.NO_PLACEHOLDER).setErrorImage(ImageOptions.NO_PLACEHOLDER)
        .setMaxSize(width, height).setResize(width, height).setThumbnailMode(true);
    // Loading and error transformations are added only while the RecyclerView's scroll state is
    // idle.
    if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
      imageView.getOptions().setLoadingTransformation(new ImageTransformation(ImageOptions.NO_PLACEHOLDER))
          .setErrorTransformation(new ImageTransformation(ImageOptions.NO_PLACEHOLDER));
    }
    imageView.setShowImageFrom(false);
    imageView.setFadeInEnabled(true);

    imageView.displayImage(request.getFinalUrl());
  }

  @Override
  protected RecyclerView.ViewHolder createItemView(ViewGroup parent, int viewType) {
    return new CategoryViewHolder(
        inflater.inflate(R.layout.item_category_label, parent, false));
  }

  @Override
  protected void bindItemView(RecyclerView.ViewHolder viewHolder, int position) {
    final CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
    // Indexes the categories list directly with the same positions that getDataCount counts.
    final CarefullyCategoryBean category = categories.get(position);
    holder.label.setText(category.getName());
    loadImage(holder, category.getImgUrl(), position);
    holder.itemView.setOnClickListener(view -> {
      ViewUtils.disableClickTemporarily(view);
      // The adapter's context is cast to BaseActivity, so the adapter must be created with a
      // BaseActivity context or a tap throws ClassCastException.
      CarefullyUserListActivitiy.start((BaseActivity) context, category);
    });
  }

  // Falls back to the default item id when the bean carries none.
  @Override
  public long getDataItemId(int position) {
    CarefullyCategoryBean data = categories.get(position);
    long recyclableModelId = data.getRecyclerModelId();
    return recyclableModelId == 0 ? super.getDataItemId(position) : recyclableModelId;
  }

  @Override
  public int getDataCount() {
    return categories.size();
  }


  public class CategoryViewHolder extends RecyclerView.ViewHolder {

    private final TextView label;
    private final AdoreImageView photo;

    public CategoryViewHolder(View view) {
      super(view);
      label = (TextView) view.findViewById(R.id.tv_label);
      // The font is loaded from the application instance, not from the inflating context.
      label.setTypeface(ViewUtils.getCustomFont(App.instance), Typeface.BOLD);

      photo = (AdoreImageView) view.findViewById(R.id.iv_photo);

      // Card width is the app screen width minus 12dp, and height is 0.482 of that. For example, a
      // 1080 px screen at density 3 gives width 1044 and height (int) 503.208 = 503.
      int width = ViewUtils.getAppScreenWidth() - DensityUtils.dpToPx(12);

      view.setLayoutParams(new ViewGroup.LayoutParams(width, (int) (width * 0.482f)));
    }

  }
}
