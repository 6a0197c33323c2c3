/*
 * Builds an AudioRecord and returns it only once it has reached STATE_INITIALIZED. A constructor
 * exception or a failed initialisation both give null, and a recorder that was built but not
 * initialised is released first.
 */
package com.duanqu.qupai.media;

import android.media.AudioRecord;
import android.util.Log;

public class AudioRecorders {
    private static final String TAG = "AudioUtil";

    public static AudioRecord getRecorder(
            int audioSource, int sampleRateInHz,
            int channelConfig, int audioFormat, int bufferSizeInBytes) {

        final AudioRecord recorder;
        try {
            recorder = new AudioRecord(audioSource, sampleRateInHz,
                    channelConfig, audioFormat, bufferSizeInBytes);
        } catch (Throwable e) {
            Log.e(TAG, "AudioRecord creation failure", e);
            return null;
        }

        // The constructor can return normally yet leave the recorder unusable, for example with
        // parameters the device does not accept.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.e(TAG, "AudioRecord initialization failure: " + recorder.getState());
            recorder.release();
            return null;
        }

        return recorder;
    }
}
