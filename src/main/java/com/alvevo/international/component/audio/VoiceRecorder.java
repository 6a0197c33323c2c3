/*
 * Records voice clips to AMR files on the shared audio thread through AudioRecorder, reporting
 * progress to a single RecordListener. start prepares a recorder with a fresh file and starts a
 * one-second timer; the timer forwards the recorder's duration, ends the session if the recorder
 * stopped on its own, and finishes a pending stop. stop hands takes of a second or more to
 * onFinish and deletes shorter ones, while cancel and a listener swap stop recording and delete
 * the file. Listener calls go through ThreadUtils.postToMainThread.
 */
package com.alvevo.international.component.audio;

import android.media.MediaRecorder;

import com.alvevo.international.App;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.util.common.CountDownTimer;
import com.alvevo.international.util.common.ThreadUtils;
import com.allaren.sound.record.AudioRecorder;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class VoiceRecorder extends AudioHandler {

    /**
     * In seconds; start multiplies it by 1000 for the recorder's limit.
     */
    public static int maxDuration = 60;
    private static File outputFile;
    private static RecordListener listener;
    /**
     * Set by stop and read by the timer tick, which calls stop again when it finds the flag set
     * while recording continues.
     */
    private static boolean sendPending;

    static {
        // Recorder errors reach the listener's onError only while outputFile and listener are both
        // set.
        AudioRecorder.getInstance().setOnErrorListener(v -> notifyError());
    }

    public static int getSampleRate(boolean isTextOnly) {
        return isTextOnly ? 16000 : 8000;
    }

    /**
     * 录音结束，回调时长和文件
     */
    protected static void notifyVolume(int volume) {
        // Despite its name, this delivers onFinish with the given duration and the current output
        // file.
        ThreadUtils.postToMainThread(() -> {
            if (listener != null) {
                listener.onFinish(volume, outputFile);
            }
        });
    }

    public static void start(int duration, final boolean isTextOnly) {

        // cancel posts its cleanup to the same thread, so that cleanup runs before this start's
        // prepare.
        if (isRecording()) {
            cancel();
        }

        sendPending = false;
        getHandler().post(() -> {
            outputFile = new File(CacheManager.getFilesFolder(App.appContext).getAbsolutePath() +
                    File.separator + UUID.randomUUID() + ".amr");
            int audioSource = isTextOnly ? MediaRecorder.AudioSource.DEFAULT : MediaRecorder.AudioSource.MIC;

            final int sampleRate = getSampleRate(isTextOnly);

            int bitrate = getBitRate(isTextOnly);
            AudioRecorder.getInstance().prepare(1, audioSource, 1, sampleRate, bitrate, 1, outputFile,
                    duration * 1000, (mr, what, extra) -> {
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                            stop();
                        }
                    });
            if (AudioRecorder.getInstance().start()) {
                notifyStart();
                timer.start();
            } else {
                notifyError();
            }
        });
    }

    public static void setListener(RecordListener lis) {
        // Only a different non-null previous listener is cancelled; the new one is set at once,
        // while the old recording is stopped and its file deleted later on the audio thread.
        if (listener != null && listener != lis) {
            final RecordListener old = listener;
            getHandler().post(() -> {
                ThreadUtils.postToMainThread(old::onCancel);
                if (isRecording()) {
                    AudioRecorder.getInstance().stop();
                    if (outputFile != null && outputFile.exists()) {
                        outputFile.delete();
                    }
                }
            });
        }
        listener = lis;
    }

    private static int getBitRate(boolean isTextOnly) {
        return isTextOnly ? 16 : 6;
    }

    public static void startRecording() {
        VoiceRecorder.start(maxDuration, false);
    }

    public static void cancel() {
        // The timer is cancelled first so no tick reports duration for a take that is being
        // discarded.
        cancelTimer();
        if (isRecording()) {
            getHandler().post(() -> {
                notifyCancel();
                AudioRecorder.getInstance().stop();
                if (outputFile != null && outputFile.exists()) {
                    outputFile.delete();
                }
            });
        }
    }

    public static void stop() {
        // Set before the recording check, so a stop called while nothing records leaves the flag
        // set until the next start resets it.
        sendPending = true;
        cancelTimer();
        if (isRecording()) {
            getHandler().post(() -> {
                int time = AudioRecorder.getInstance().getDuration();
                AudioRecorder.getInstance().stop();

                // A take under 1000 ms is reported as cancelled and its file deleted; only longer
                // takes reach onFinish.
                if (time >= 1000) {
                    notifyVolume(time);
                } else {
                    notifyCancel();
                    if (outputFile != null && outputFile.exists()) {
                        outputFile.delete();
                    }
                }
            });
        }
    }

    public static boolean isRecording() {
        return AudioRecorder.getInstance().isRecording();
    }

    /**
     * 录音定时器
     */
    private static CountDownTimer timer = new CountDownTimer(TimeUnit.DAYS.toMillis(360), 1000) {

        // Ticks once a second over a 360-day span, in effect until cancelled; if the recorder has
        // stopped by itself, the listener gets onFinish with duration 0.
        @Override
        public void onTick(long millisUntilFinished) {
            if (!isRecording()) {
                notifyVolume(0);
                cancelTimer();
                return;
            }

            if (sendPending) {
                stop();
                return;
            }

            if (listener != null) {
                // onVolume receives the recorder's duration, not a sound level.
                int v = AudioRecorder.getInstance().getDuration();
                listener.onVolume(v);
            }
        }

        @Override
        public void onFinish() {

        }
    };

    protected static void cancelTimer() {
        if (timer.isRunning()) {
            timer.cancel();
        }
    }

    /**
     * Suppressed while no output file has been set, as before the first start.
     */
    protected static void notifyStart() {
        ThreadUtils.postToMainThread(() -> {
            if (outputFile != null && listener != null) {
                listener.onStart();
            }
        });
    }

    protected static void notifyError() {
        ThreadUtils.postToMainThread(() -> {
            if (outputFile != null && listener != null) {
                listener.onError();
            }
        });
    }

    protected static void notifyCancel() {
        ThreadUtils.postToMainThread(() -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    /**
     * 录音监听
     */
    public interface RecordListener {

        void onStart();

        void onVolume(int volume);

        void onFinish(long duration, File recordFile);

        void onCancel();

        void onError();
    }

    /**
     * No-op implementation, so callers override only the callbacks they need.
     */
    public static class RecordListenerAdapter implements RecordListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onVolume(int volume) {

        }

        @Override
        public void onFinish(long duration, File recordFile) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError() {

        }
    }

}
