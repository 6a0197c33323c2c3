package com.allaren.image.uri;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * A kind of image uri the loader does not know by itself, and how to read its data.
 */
public abstract class UriModel {

    public abstract boolean match(String uri);

    public abstract InputStream open(Context context, String uri) throws IOException;
}
