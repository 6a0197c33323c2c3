package com.allaren.media.image;

/**
 * What an image url tells of its file: the width, the height and the format
 * (extension, e.g. "gif"); 0 or null where the url does not tell.
 */
public final class ImageUrlInfo {

    private final int width;
    private final int height;
    private final String format;

    ImageUrlInfo(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFormat() {
        return format;
    }
}
