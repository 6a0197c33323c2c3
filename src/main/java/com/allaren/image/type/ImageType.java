/*
 * Image formats that header detection can report, each with its MIME type; UNKNOWN has a null MIME
 * type.
 */
package com.allaren.image.type;

public enum ImageType {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), WEBP("image/webp"), BMP("image/bmp"), UNKNOWN(null);

    private final String mimeType;

    ImageType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
