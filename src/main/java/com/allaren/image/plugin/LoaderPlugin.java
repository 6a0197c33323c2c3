package com.allaren.image.plugin;

import android.content.Context;

/**
 * An extension added to the loader's configuration; it is told of each uri before it loads.
 */
public class LoaderPlugin {
    protected final Context context;

    public LoaderPlugin(Context context) {
        this.context = context;
    }

    public void onLoad(String uri) {
    }
}
