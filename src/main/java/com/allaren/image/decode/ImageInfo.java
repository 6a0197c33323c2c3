/*
 * Holds the source image as read before decoding: width and height before sampling or rotation,
 * the mime type, and the EXIF orientation, which is 0 when not read. ImageDecoder builds it and
 * passes it to GIF drawables, decode results and cached bitmaps.
 */
package com.allaren.image.decode;

/**
 * The source image's size, mime type and EXIF orientation, as read before decoding.
 */
public class ImageInfo {
    private final int width;
    private final int height;
    private final String mimeType;
    private final int orientation;

    public ImageInfo(int width, int height, String mimeType, int orientation) {
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        this.orientation = orientation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getOrientation() {
        return orientation;
    }
}
