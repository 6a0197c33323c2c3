/*
 * Records mono 16-bit PCM from the microphone on a LooperTask thread and hands each chunk to an
 * amplitude listener and an AudioWriter while recording is on. onSetup sizes one direct buffer and
 * builds the AudioRecord. onCreate starts the device and queues the first read. Each read re-posts
 * itself, so reading goes on until onDestroy removes the queued message. onStart and onStop only
 * switch whether chunks are written, and onStart first flushes the chunk read most recently.
 */
package com.duanqu.qupai.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.recorder.AudioWriter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioCapture extends LooperTask {
    private static final String TAG = "AudioCapture";

    public interface AmplitudeListener {
        void onAmplitudeChange(AudioCapture noise, int amplitude);
    }

    private static final int WHAT_READ = 0;

    /**
     * The callback is static and shared by every instance; the target capture travels in msg.obj.
     */
    private static final Handler.Callback _HandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            final AudioCapture capture = (AudioCapture) msg.obj;
            switch (msg.what) {
                case WHAT_READ:
                    capture.doReadData();
                    break;
            }

            return false;
        }
    };

    /**
     * The handler is bound to the LooperTask's looper, so doReadData and the writer calls run on
     * that thread, not on the caller's.
     */
    private final Handler _Handler =
            new Handler(getLooper(), _HandlerCallback);

    private AudioRecord _Recorder;

    private ByteBuffer _Buffer;

    private int _SampleRate = 44100;
    private int _SampleSize;
    private int _BufferSize;

    private boolean _Recording = false;

    private AudioWriter _Writer;

    private AmplitudeListener _OnAmplitudeChangeListener;

    public AudioCapture() {
        this(null, null);
    }

    public AudioCapture(Looper looper, String tag) {
        super(looper, tag);
    }

    private void clearRead() {
        _Handler.removeMessages(WHAT_READ);
    }

    private void clearSavedSample() {
        // A limit of 0 marks "no pending chunk", which is what writeSavedSample checks.
        _Buffer.limit(0);
    }

    /**
     * Reads one buffer's worth of bytes. On a negative error code nothing is re-posted, so the
     * read loop ends there.
     */
    private void doReadData() {
        // This read does not move the buffer's position or limit, so both are set by hand below to
        // frame the bytes just read.
        final int ret = _Recorder.read(_Buffer, _Buffer.capacity());

        if (ret < 0) {
            Log.e(TAG, "AudioRecord read error: " + ret);
        } else {
            _Buffer.limit(ret);
            _Buffer.position(0);
            if (_Recording) {
                writeSample(_Buffer);
            }
            // Reads continue even while not recording, so the buffer always holds the most recent
            // chunk.
            _Handler.obtainMessage(WHAT_READ, this).sendToTarget();
        }
    }

    private void writeSample(ByteBuffer buffer) {
        if (_OnAmplitudeChangeListener != null) {
            // Uses a duplicate so the shared buffer's order and position stay as they are. The
            // view has ret / 2 shorts, for example 4096 bytes give 2048 samples.
            final int amplitude = AudioAmplitude.getAmplitude(
                    buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer());

            _OnAmplitudeChangeListener.onAmplitudeChange(this, amplitude);
        }

        if (_Writer != null)
            _Writer.write(buffer);

        // Marks the chunk as consumed so that writeSavedSample will not write it a second time.
        buffer.limit(0);
    }

    private void writeSavedSample() {
        // If the last read happened while not recording, its limit is still the byte count, so
        // that chunk is written when recording starts.
        if (_Buffer.limit() != 0) {
            writeSample(_Buffer);
        }
    }

    public AudioWriter getAudioWriter() {
        return _Writer;
    }

    public int getBufferSize() {
        return _BufferSize;
    }

    public int getChannelCount() {
        // These values match the CHANNEL_IN_MONO and PCM_16BIT settings used in onSetup.
        return 1;
    }

    public int getSampleDepth() {
        return 16;
    }

    public int getSampleRate() {
        return _SampleRate;
    }

    @Override
    protected boolean onCreate() {
        try {
            // On failure the recorder is released and nulled, and false is returned so the task
            // does not go on.
            _Recorder.startRecording();
        } catch (Throwable e) {
            Log.e(TAG, "startRecording failed", e);

            _Recorder.release();
            _Recorder = null;
            return false;
        }

        _Handler.obtainMessage(WHAT_READ, this).sendToTarget();

        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            _Recorder.stop();
        } catch (Throwable e) {
            Log.e(TAG, "stop failed", e);
        }

        _Recorder.release();
        _Recorder = null;

        // Resets the saved chunk and drops any queued read, so a later start begins with no stale
        // data.
        clearSavedSample();
        clearRead();
    }

    @Override
    protected boolean onSetup() {
        // The minimum size is also the size of every read. A value of zero or below is an error
        // code from the platform.
        _BufferSize =
                AudioRecord.getMinBufferSize(
                        _SampleRate, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);

        if (_BufferSize <= 0)
            return false;

        Log.i(TAG, "audio buffer size: " + _BufferSize);

        // Bytes per frame for 16-bit mono.
        _SampleSize = 2;

        _Recorder = AudioRecorders.getRecorder(
                MediaRecorder.AudioSource.DEFAULT, _SampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, _BufferSize);
        if (_Recorder == null)
            return false;

        // AudioRecord.read(ByteBuffer, int) needs a direct buffer.
        _Buffer = ByteBuffer.allocateDirect(_BufferSize);

        return true;
    }

    @Override
    protected boolean onStart() {
        _Recording = true;

        writeSavedSample();
        return true;
    }

    @Override
    protected void onStop() {
        _Recording = false;
    }

    public void setAudioWriter(AudioWriter writer) {
        _Writer = writer;
    }

    public void setOnAmplitudeChangeListener(AmplitudeListener listener) {
        _OnAmplitudeChangeListener = listener;
    }
}
