package com.allaren.image.decode;

/**
 * Decides which images are too long or too wide to show whole, and so go to the large-image
 * viewer, and when a thumbnail should be cut from the middle.
 */
public class LargeImageDecider {
    private float ratio = 1f;

    /** Wide image. */
    public boolean a(int width, int height) {
        return width > height * 3;
    }

    /** Tall image. */
    public boolean b(int width, int height) {
        return height > width * 3;
    }

    /** Source and target aspect ratios differ enough to cut a thumbnail from the middle. */
    public boolean a(int srcWidth, int srcHeight, int desWidth, int desHeight) {
        return srcWidth * desHeight != srcHeight * desWidth;
    }

    /** How much larger than the screen a large image is decoded. */
    public void a(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio() {
        return ratio;
    }
}
