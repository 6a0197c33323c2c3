/*
 * A mutable width and height pair for one camera preview size.
 */
package com.duanqu.qupai.android.camera;

public class PreviewSize {

    public int width;
    public int height;

    public PreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
