/*
 * A singleton wraps the system Vibrator and lets only one vibration run at a time, using a busy
 * flag that a delayed main-thread message clears. getInstance picks a context and fetches the
 * vibrator once; vibrate cancels any ongoing vibration, starts a one-shot one, and schedules the
 * message that ends the busy window.
 */
package com.alvevo.international.component.audio;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import com.alvevo.international.App;

public class VibratorHelper {

    private static VibratorHelper instance;
    private Vibrator vibrator;
    private boolean vibrating;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message code 1000 is the one vibrate schedules, and only it clears the busy flag.
            if (msg.what == 1000) {
                vibrating = false;
            }
        }
    };

    public static VibratorHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (VibratorHelper.class) {
                if (instance == null) {
                    // A null context falls back to the app-wide context, and an Activity is
                    // swapped for its application context, so the singleton keeps an application
                    // context.
                    if (context == null) {
                        context = App.appContext;
                    } else if (context instanceof Activity) {
                        context = context.getApplicationContext();
                    }
                    instance = new VibratorHelper();
                    // If the service lookup throws, vibrator stays null and every vibrate call
                    // returns at once.
                    try {
                        instance.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    } catch (Exception e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
        return instance;
    }

    public synchronized void vibrate(final long milliseconds) {
        // Calls made while an earlier vibration is still flagged are dropped, not queued.
        if (vibrating || vibrator == null) {
            return;
        }
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        vibrating = true;
        vibrator.vibrate(milliseconds);
        // Clears the busy flag 10 ms after the vibration should end, so a 200 ms call blocks new
        // calls until 210 ms.
        handler.sendEmptyMessageDelayed(1000, 10L + milliseconds);
    }

}
