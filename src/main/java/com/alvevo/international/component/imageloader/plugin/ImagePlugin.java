package com.alvevo.international.component.imageloader.plugin;

import android.content.Context;

import com.allaren.image.plugin.LoaderPlugin;

/**
 * The app's plugin of the image loader.
 */
public class ImagePlugin extends LoaderPlugin {

    public ImagePlugin(Context context) {
        super(context);
    }
}
