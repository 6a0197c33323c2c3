/*
 * Shows the loaded drawable in an ImageView, which is held through a weak reference so a pending
 * load does not keep the view alive.
 */
package com.alvevo.international.component.imageloader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alvevo.international.util.common.ImageCallbackAdapter;
import com.allaren.image.request.LoadResult;

import java.lang.ref.WeakReference;

/**
 * ImageView对象
 */
public class ImageViewTarget extends ImageCallbackAdapter {

    private WeakReference<ImageView> imageViewRef = new WeakReference<>(null);

    public ImageViewTarget(ImageView imageView) {
        this.imageViewRef = new WeakReference<>(imageView);
    }

    /**
     * Runs the adapter's handling first. The drawable is set only when the view still exists, the
     * result has a drawable, and that drawable's j() is false.
     */
    @Override
    public void onCompleted(LoadResult result) {
        super.onCompleted(result);
        if (imageViewRef != null && result != null) {
            ImageView imageView = this.imageViewRef.get();
            if (imageView != null) {
                com.allaren.image.drawable.AnimatedGif drawable = result.b();
                if (drawable != null && !drawable.j()) {
                    imageView.setImageDrawable((Drawable) drawable);
                }
            }
        }

    }
}
