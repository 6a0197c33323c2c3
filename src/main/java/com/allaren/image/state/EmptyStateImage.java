package com.allaren.image.state;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.allaren.image.request.DisplayOptions;

/**
 * No state image: the view is left empty.
 */
public class EmptyStateImage extends StateImage {

    @Override
    public Drawable getDrawable(Context context, ImageView view, DisplayOptions options) {
        return null;
    }
}
