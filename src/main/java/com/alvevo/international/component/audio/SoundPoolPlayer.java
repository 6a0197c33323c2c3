/*
 * Plays short UI sounds from assets through a SoundPool on the ring stream, loading each sound on
 * its first request. Four sparse maps tie the enum's soundId to the pool's sample ID, record which
 * samples have loaded, hold volumes waiting for a load, and keep each sound's current stream. A
 * request that arrives before its sample loads is parked, and the load-complete callback starts
 * it. Each play first stops all streams and drops parked requests, so only the newest request
 * sounds.
 */
package com.alvevo.international.component.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.widget.qmui.util.DeviceHelper;

import java.io.IOException;

public class SoundPoolPlayer {

    private static SoundPoolPlayer instance;
    private Context context;
    private AudioManager audioManager;
    private TelephonyManager telephonyManager;
    private SoundPool soundPool;
    /**
     * Maps soundId to its SoundPool sample ID; an absent key reads as 0, meaning not loaded yet.
     */
    private SparseIntArray loadedIds = new SparseIntArray();
    /**
     * Maps soundId to its last stream ID, or to -1 when nothing is playing for it.
     */
    private SparseIntArray streamIds = new SparseIntArray();
    /**
     * Maps sample ID to 1 once its load has succeeded.
     */
    private SparseIntArray readySamples = new SparseIntArray();
    /**
     * Maps sample ID to the volume of a request made before the load finished.
     */
    private SparseArray<Float> pendingVolumes = new SparseArray<Float>();

    private SoundPoolPlayer(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        soundPool = new SoundPool(4, AudioManager.STREAM_RING, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                onSampleLoaded(sampleId, status);
            }
        });
    }

    private synchronized void onSampleLoaded(int sampleId, int status) {
        Float volume = pendingVolumes.get(sampleId);
        pendingVolumes.remove(sampleId);
        // A non-zero status is a failed load; the pending volume is dropped and the sample stays
        // unmarked.
        if (status != 0) {
            return;
        }
        readySamples.put(sampleId, 1);
        // Reverse lookup from sample ID to soundId, needed to file the new stream under the right
        // key.
        int index = loadedIds.indexOfValue(sampleId);
        if (volume != null && index >= 0) {
            int streamId = soundPool.play(sampleId, volume, volume, 0, 0, 1f);
            streamIds.put(loadedIds.keyAt(index), streamId);
        }
    }

    private synchronized void playOrDefer(UiSound sound, float volume) {
        int sampleId = loadedIds.get(sound.soundId);
        if (readySamples.get(sampleId) == 0) {
            pendingVolumes.put(sampleId, volume);
            return;
        }
        int streamId = soundPool.play(sampleId, volume, volume, 0, 0, 1f);
        streamIds.put(sound.soundId, streamId);
    }

    /**
     * Values of 1 or more are read on a 0 to 15 scale, so 7.5 gives 0.5 and 1 gives about 0.067;
     * smaller values scale the current ring volume, so 0.5 with ring volume 4 of 7 gives about
     * 0.286.
     */
    private float scaleVolume(float volume) {
        if (volume >= 1f) {
            return volume / 15f;
        }
        return audioManager.getStreamVolume(AudioManager.STREAM_RING) * volume / audioManager.getStreamMaxVolume
                (AudioManager.STREAM_RING);
    }

    public static SoundPoolPlayer getInstance(Context context) {
        if (instance == null) {
            synchronized (SoundPoolPlayer.class) {
                if (instance == null) {
                    Context appContext = DensityUtils.getAppContext(context);
                    instance = new SoundPoolPlayer(appContext);
                }
            }
        }
        return instance;
    }

    /**
     * Loads at most once per soundId; the stream slot is seeded with -1 so stopAllStreams skips
     * it.
     */
    private synchronized void loadSound(UiSound sound) throws IOException {
        if (loadedIds.get(sound.soundId) == 0) {
            AssetFileDescriptor fd = context.getAssets().openFd(sound.path);
            int loadId = soundPool.load(fd, 1);
            loadedIds.put(sound.soundId, loadId);
            streamIds.put(sound.soundId, -1);
            fd.close();
        }
    }

    public static boolean canPlay() {
        return !DeviceHelper.isSoundUnsupported() && !DeviceHelper.isSoundRestricted();
    }

    private boolean isRingerNormal() {
        return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE
                && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * Clearing pendingVolumes first keeps a sound that is still loading from starting after a
     * newer request.
     */
    private void stopAllStreams() {
        pendingVolumes.clear();
        int size = streamIds.size();
        for (int i = 0; i < size; i++) {
            int k = streamIds.keyAt(i);
            int v = streamIds.get(k);
            if (v != -1) {
                streamIds.put(k, -1);
                soundPool.stop(v);
            }
        }
    }

    public void play(@NonNull UiSound sound,
                     @FloatRange(from = 0.01, to = 15) float nativeVolume) {
        if (!canPlay()) {
            return;
        }

        stopAllStreams();

        try {
            loadSound(sound);
        } catch (IOException e) {
            return;
        }

        // Sounds play only with no call active and the ringer in normal mode; otherwise the
        // request is dropped after the load.
        if (isRingerNormal()) {
            float volume = scaleVolume(nativeVolume);
            playOrDefer(sound, volume);
        }
    }

    public enum UiSound {

        KEYBOARD_VOICE(3, "audio/keyboard_voice.m4a"),
        SWITCH_CHECK(4, "audio/switch_check.m4a"),
        WHEEL_PICKER(5, "audio/wheel_picker.m4a"),
        QC_FOUND(6, "audio/qrcode_found.wav");

        int soundId;
        String path;

        UiSound(int soundId, String path) {
            this.soundId = soundId;
            this.path = path;
        }
    }
}
