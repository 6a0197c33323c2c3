package com.alvevo.international.widget.qmui.util;

import android.content.Context;
import android.media.AudioManager;

import com.alvevo.international.App;

/**
 * What the device allows for sound effects.
 */
public class DeviceHelper {

    private DeviceHelper() {
    }

    private static AudioManager audioManager() {
        return App.context == null ? null : (AudioManager) App.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** True when the device has no audio service to play through. */
    public static boolean isSoundUnsupported() {
        return audioManager() == null;
    }

    /** True when the ringer is set to silent or vibrate. */
    public static boolean isSoundRestricted() {
        AudioManager manager = audioManager();
        return manager != null && manager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }
}
