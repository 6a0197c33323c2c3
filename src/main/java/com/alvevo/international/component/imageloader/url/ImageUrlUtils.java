/*
 * Serves video thumbnails to the image loader through a uri scheme. match claims uris that start
 * with the prefix. open strips the prefix, grabs a frame from that file with
 * MediaMetadataRetriever and returns it re-encoded as a JPEG in memory.
 */
package com.alvevo.international.component.imageloader.url;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.allaren.image.uri.UriModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image uris of video files: "video.thumb://" + path gives a frame of the video.
 */
public class ImageUrlUtils extends UriModel {

    private static final String SCHEME = "video.thumb://";

    public static String getVideoThumbnailUri(String path) {
        return SCHEME + path;
    }

    @Override
    public boolean match(String uri) {
        return uri != null && uri.startsWith(SCHEME);
    }

    @Override
    public InputStream open(Context context, String uri) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Everything after the scheme is passed on unchanged as the file path.
            retriever.setDataSource(uri.substring(SCHEME.length()));
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                throw new FileNotFoundException("no frame in " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return new ByteArrayInputStream(out.toByteArray());
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            // release is guarded so that a failure while freeing the retriever can't replace the
            // returned stream or the exception already thrown.
            try {
                retriever.release();
            } catch (Exception ignored) {
                // released already
            }
        }
    }
}
