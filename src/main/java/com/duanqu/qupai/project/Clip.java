package com.duanqu.qupai.project;

import android.graphics.Matrix;

/**
 * One recorded piece of a project: its file, size and the matrix it is displayed with.
 */
public class Clip {

    public String src;
    public int width;
    public int height;

    private final Matrix displayMatrix = new Matrix();

    public Matrix getDisplayMatrix() {
        return displayMatrix;
    }
}
