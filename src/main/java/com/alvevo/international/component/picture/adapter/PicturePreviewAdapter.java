/*
 * Backs a ViewPager with full-screen, zoomable AdoreImageView pages, one per PictureMedia in the
 * given list. createView sets up each page with placeholder and size options, and bindView loads
 * the path for that position. The current page's request gets IMMEDIATE priority and other pages
 * get HIGH. Each page forwards view taps to an optional PhotoTapListener. onViewDeselected calls
 * resetZoom on a page that leaves selection, and destroyView puts the placeholder back.
 */
package com.alvevo.international.component.picture.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvevo.international.R;
import com.alvevo.international.base.adapter.ViewPagerAdapter;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.widget.image.AdoreImageView;
import com.allaren.image.request.DisplayRequest;
import com.allaren.image.request.LoadPriority;
import com.allaren.image.view.zoom.ImageZoomer;

import java.util.List;

public class PicturePreviewAdapter extends ViewPagerAdapter {

    private final Context context;
    /**
     * Not copied; the adapter reads whatever the caller's list holds at bind time.
     */
    private final List<PictureMedia> medias;
    private PhotoTapListener tapListener;
    private int currentPosition = -1;

    public PicturePreviewAdapter(ViewPager viewPager, Context context, List<PictureMedia> medias) {
        super(viewPager);

        this.context = context;
        this.medias = medias;
    }

    private void resetZoom(AdoreImageView image) {
        image.getImageZoomer().c();
    }

    /**
     * Called from bindView with a position already checked against the list size.
     */
    private void loadImage(AdoreImageView image, int position) {
        String path = medias.get(position).getPath();

        // The tap listener is installed on every bind and checks tapListener when a tap happens,
        // so setTapListener still works for pages created earlier.
        image.getImageZoomer().a((ImageZoomer.OnViewTapListener) (view, v, v1) -> {
            if (tapListener != null) {
                tapListener.onPhotoTap(view, v, v1);
            }
        });

        DisplayRequest request = image.displayImage(path);
        if (request != null) {
            // viewPager comes from ViewPagerAdapter; the page the user is on jumps the load queue.
            if (position == viewPager.getCurrentItem()) {
                request.setPriority(LoadPriority.IMMEDIATE);
            } else {
                request.setPriority(LoadPriority.HIGH);
            }
        }
    }

    public void setTapListener(PhotoTapListener tapListener) {
        this.tapListener = tapListener;
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return medias == null ? 0 : medias.size();
    }

    /**
     * Each page is sized to the screen. Width and height passed to the options are the screen
     * size, but no more than 1000 each.
     */
    @Override
    protected View createView(ViewGroup viewPager, final int position) {
        AdoreImageView image = new AdoreImageView(context);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewUtils.getAppScreenWidth(), ViewUtils.getAppScreenHeight()));

        image.getOptions()
                .a(Math.min(ViewUtils.getAppScreenWidth(), 1000),
                        Math.min(ViewUtils.getAppScreenHeight(), 1000))
                .a(true)
                .e(true)
                .h(true)
                .a(R.drawable.bg_photo_placeholder)
                .b(R.drawable.bg_photo_placeholder);

        image.setShowImageFrom(false);
        image.setKeepImageOnRetry(true);
        image.setSupportZoom(true);
        image.setSupportLargeImage(true);
        image.getImageZoomer().b(true);

        return image;
    }

    @Override
    protected void bindView(View parent, int position) {
        // Skips positions beyond the list, so a list that shrank after paging started does not
        // throw.
        if (position < medias.size()) {
            loadImage((AdoreImageView) parent, position);
        }
    }

    /**
     * Runs resetZoom on a page as it stops being the selected one.
     */
    @Override
    protected void onViewDeselected(View parent, int position) {
        resetZoom((AdoreImageView) parent);
    }

    /**
     * Swaps in the placeholder when a page is destroyed, so a reused view does not show the
     * previous image.
     */
    @Override
    protected void destroyView(View parent, int position) {
        ((ImageView) parent).setImageResource(R.drawable.bg_photo_placeholder);
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public interface PhotoTapListener {

        void onPhotoTap(View view, float v, float v1);
    }
}
