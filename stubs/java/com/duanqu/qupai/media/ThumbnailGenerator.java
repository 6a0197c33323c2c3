package com.duanqu.qupai.media;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the recorder SDK's native thumbnail decoder: takes the first frame through
 * MediaMetadataRetriever, applies the matrix and writes a JPEG; false when there is no frame.
 */
public final class ThumbnailGenerator {

    private ThumbnailGenerator() {
    }

    public static boolean createVideoThumbnail(String source, Matrix matrix, String outJpg) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source);
            Bitmap frame = retriever.getFrameAtTime(0);
            if (frame == null) {
                return false;
            }
            Bitmap shown = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
            try (FileOutputStream out = new FileOutputStream(outJpg)) {
                return shown.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (RuntimeException | IOException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }
}
