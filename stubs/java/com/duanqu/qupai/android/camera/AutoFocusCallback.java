package com.duanqu.qupai.android.camera;

/** Stand-in for the recorder SDK's auto-focus callback type (camera device part, not rebuilt). */
public interface AutoFocusCallback {
}
