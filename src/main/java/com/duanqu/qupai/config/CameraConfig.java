/*
 * Holds the recorder's fixed camera settings in a static EnumMap that is filled once when the
 * class loads. get returns the raw value, or null for a key that has no value. getBoolean counts
 * anything other than Boolean.TRUE, null included, as false.
 */
package com.duanqu.qupai.config;

import com.duanqu.qupai.media.FormatType;

import java.util.EnumMap;
import java.util.Map;

/**
 * The camera settings of the recorder, by key.
 */
public final class CameraConfig {

    private static final Map<ConfigKey, Object> VALUES = new EnumMap<>(ConfigKey.class);

    static {
        VALUES.put(ConfigKey.CAMERA_RECORDING_HINT, Boolean.TRUE);
        VALUES.put(ConfigKey.CAMERA_ASPECT_RATIO_DEDUCTION, Boolean.FALSE);
        VALUES.put(ConfigKey.CAMERA_COLOR_RANGE, FormatType.UNSPECIFIED);
    }

    private CameraConfig() {
    }

    public static Object get(ConfigKey key) {
        return VALUES.get(key);
    }

    public static boolean getBoolean(ConfigKey key) {
        return Boolean.TRUE.equals(VALUES.get(key));
    }
}
