package com.duanqu.qupai.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A task that lives on a looper. The first start() sets it up and creates it (onSetup, onCreate),
 * then starts it (onStart); stop() stops it (onStop). With no looper given, the task runs on a
 * thread of its own.
 */
public abstract class LooperTask {

    private final Looper looper;
    private final Handler handler;
    private final HandlerThread ownThread;
    private boolean created;

    public LooperTask(Looper looper, String tag) {
        if (looper == null) {
            ownThread = new HandlerThread(tag == null ? getClass().getSimpleName() : tag);
            ownThread.start();
            looper = ownThread.getLooper();
        } else {
            ownThread = null;
        }
        this.looper = looper;
        this.handler = new Handler(looper);
    }

    public Looper getLooper() {
        return looper;
    }

    protected boolean onSetup() {
        return true;
    }

    protected boolean onCreate() {
        return true;
    }

    protected boolean onStart() {
        return true;
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }

    public void start() {
        handler.post(() -> {
            if (!created) {
                created = onSetup() && onCreate();
                if (!created) {
                    return;
                }
            }
            onStart();
        });
    }

    public void stop() {
        handler.post(this::onStop);
    }
}
