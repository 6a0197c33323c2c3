/*
 * Encodes a blank RGB image of the given size as PNG bytes in memory. A new BufferedImage starts
 * zeroed, so every pixel is black, and the size is the only thing an upload test can check.
 */
package com.alvevo.international.api;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** A picture file's bytes for upload tests. */
final class TestImages {

    private TestImages() {
    }

    static byte[] png(int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
