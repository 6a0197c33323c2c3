/*
 * Counts down to a deadline on the main looper, calling onTick about every interval and onFinish
 * once the deadline passes. start fixes the deadline from elapsedRealtime and posts the first
 * message. Each handled message reschedules itself. cancel sets the flag and removes pending
 * messages under the same lock the handler takes.
 */
package com.alvevo.international.util.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * @ClassName CountDownTimer
 */

public abstract class CountDownTimer {
    private final long millisInFuture;
    private final long countDownInterval;
    private long stopTimeMillis;
    private boolean cancelled = true;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer.this) {
                if (cancelled) {
                    return;
                }

                final long millisLeft = stopTimeMillis - android.os.SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    cancelled = true;
                    onFinish();
                } else if (millisLeft < countDownInterval) {
                    // Less than one interval is left, so the timer waits out the rest without
                    // another tick.
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = android.os.SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // Subtracts the time onTick used: with interval 1000 and a tick lasting 2300,
                    // delay starts at -1300 and becomes 700, skipping the missed ticks.
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();
                    while (delay < 0) delay += countDownInterval;

                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
    private static final int MSG = 1;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public boolean isRunning() {
        return !cancelled;
    }

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(MSG);
    }

    public final synchronized CountDownTimer start() {
        cancelled = false;
        // A zero or negative duration finishes at once on the calling thread, without any tick.
        if (millisInFuture <= 0) {
            cancelled = true;
            onFinish();
        } else {
            stopTimeMillis = android.os.SystemClock.elapsedRealtime() + millisInFuture;
            handler.sendMessage(handler.obtainMessage(MSG));
        }
        return this;
    }
}
