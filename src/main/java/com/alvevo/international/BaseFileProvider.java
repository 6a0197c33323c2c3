package com.alvevo.international;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands camera apps a content Uri for the output file (photos and videos under the app's files
 * and cache folders or the external pictures folder; see res/xml/file_paths.xml).
 */
public class BaseFileProvider extends FileProvider {

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static Uri getFileUri(Context context, File file) { return getUriForFile(context, file); }
}
