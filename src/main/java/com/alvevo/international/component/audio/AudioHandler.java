/*
 * Starts one HandlerThread named audio when the class loads and exposes a Handler on its looper,
 * so subclasses run audio work serially on that thread.
 */
package com.alvevo.international.component.audio;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

public class AudioHandler {

    private static Handler handler;

    static {
        HandlerThread thread = new HandlerThread("audio");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @NonNull
    public static Handler getHandler() {
        return handler;
    }

}
