/*
 * The keys under which CameraConfig stores its camera settings.
 */
package com.duanqu.qupai.config;

public enum ConfigKey {
    CAMERA_RECORDING_HINT,
    CAMERA_ASPECT_RATIO_DEDUCTION,
    CAMERA_COLOR_RANGE
}
