package com.duanqu.qupai.android.camera;

/**
 * Where the preview is shown.
 */
public interface PreviewSink {
}
