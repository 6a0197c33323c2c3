/*
 * Detects an image format from its leading bytes. The File overload reads at most 12 bytes and
 * passes the real count to the byte check, which tries each known signature in turn.
 */
package com.allaren.image.type;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageTypeUtils {

    private ImageTypeUtils() {
    }

    public static ImageType getImageType(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] header = new byte[12];
            // read can return fewer than 12 bytes, or -1 for an empty file. The length checks then
            // return UNKNOWN and never index past the bytes read.
            int n = in.read(header);
            return getImageType(header, n);
        }
    }

    /** The type by the file's magic bytes. */
    public static ImageType getImageType(byte[] h, int length) {
        // The mask is needed because Java bytes are signed, so 0xFF is read back as -1 without it.
        if (length >= 3 && (h[0] & 0xff) == 0xFF && (h[1] & 0xff) == 0xD8 && (h[2] & 0xff) == 0xFF) return ImageType.JPEG;
        if (length >= 8 && (h[0] & 0xff) == 0x89 && h[1] == 'P' && h[2] == 'N' && h[3] == 'G') return ImageType.PNG;
        if (length >= 6 && h[0] == 'G' && h[1] == 'I' && h[2] == 'F' && h[3] == '8') return ImageType.GIF;
        // RIFF must be at bytes 0 to 3 and WEBP at bytes 8 to 11; the four bytes between them are
        // not checked.
        if (length >= 12 && h[0] == 'R' && h[1] == 'I' && h[2] == 'F' && h[3] == 'F' && h[8] == 'W' && h[9] == 'E' && h[10] == 'B' && h[11] == 'P') return ImageType.WEBP;
        if (length >= 2 && h[0] == 'B' && h[1] == 'M') return ImageType.BMP;
        return ImageType.UNKNOWN;
    }
}
