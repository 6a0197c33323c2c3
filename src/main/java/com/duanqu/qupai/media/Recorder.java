/*
 * Coordinates one recording at a time. startRecord creates a RecorderTask, attaches new writers to
 * the audio and video sources, starts everything and returns a Clip that describes the output. In
 * MediaCodec mode a PacketRecorder feeds a PacketWriter instead of the video source. stopRecord
 * reverses this: it stops the sources, ends and disposes the writers and stores the clip duration.
 * Progress and limit events from the capture side are posted to a Handler and reach
 * RecorderListener on the thread that created this object, while task events from
 * RecorderTaskManager are forwarded directly. enableMediaCodec must have the same value at start
 * and at stop, because it selects the path for both.
 */
package com.duanqu.qupai.media;

import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.duanqu.qupai.config.CameraConfig;
import com.duanqu.qupai.config.ConfigKey;
import com.duanqu.qupai.utils.Asserts;
import com.duanqu.qupai.utils.RecordProgress;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.recorder.AudioWriter;
import com.duanqu.qupai.recorder.PacketWriter;
import com.duanqu.qupai.recorder.RecorderApi;
import com.duanqu.qupai.recorder.RecorderTask;
import com.duanqu.qupai.recorder.RecorderTaskManager;
import com.duanqu.qupai.recorder.VideoWriter;

import java.util.concurrent.TimeUnit;

public class Recorder {
    public static final String TAG = "Recorder9";
    
    public interface RecorderListener {
        public void onError(Recorder recorder, Throwable cause);
        
        /**
         * Notify that the finished recording for convert to video.
         */
        public void OnCompletion(Recorder recorder);

        public void OnRecorderTaskCompletion(Recorder recorder, RecorderTask recorderTask);

        public void onLimitReached(Recorder recorder, long mediaId);

        public void onProgress(Recorder recorder, long mediaId);
    }

    /**
     * Message codes for _Handler. WHAT_VIDEO_PROGRESS carries elapsed milliseconds in arg1, and
     * WHAT_RECORDER_ERROR is not handled by the callback.
     */
    private static final int WHAT_RECORDER_DURATION_LIMIT = 0x02;
    private static final int WHAT_RECORDER_ERROR = 0x04;
    private static final int WHAT_VIDEO_PROGRESS = 0x01;
    /**硬编码录制时使用的封装接口*/
    PacketRecorder mRecorder =  null;
    private boolean mIsMediaCodec = false;
    private boolean mNeedRotation = true;
    private long _ClipDuration;
    private RecorderApi.RecorderState _State = RecorderApi.RecorderState.IDLE;

    private RecorderListener _FeedbackListener;

    private AudioCapture _AudioSource;
    private VideoSource _VideoSource;

    private String _OutputPath;
    /**录制视频数据的格式*/
    private String mFormat;

    private int _Rotation = 0;
    private long _DurationLimit;

    /**
     * Given to the video source or the PacketRecorder. Posting to _Handler moves these events onto
     * the handler's thread before the listener sees them.
     */
    private RecordProgress.ProgressListener mRecordProgressListener = new RecordProgress.ProgressListener() {
        @Override
        public void onProgress(long durationMillis) {
            // 更新进度条
            _Handler.obtainMessage(WHAT_VIDEO_PROGRESS, (int) (durationMillis), 0).sendToTarget();
        }

        @Override
        public void onLimitReached() {
            // 通知到达时长限制
            _Handler.obtainMessage(WHAT_RECORDER_DURATION_LIMIT).sendToTarget();
        }
    };
    
    private RecorderTaskManager.TaskListener _RecorderTaskCompletionListener = new RecorderTaskManager.TaskListener() {
    	
		@Override
		public void onCompletion(RecorderTaskManager sender) {
			// These forward without a null check, so setFeedbackListener must be called before any
			// task completes.
			_FeedbackListener.OnCompletion(Recorder.this);
		}

		@Override
		public void onRecorderTaskCompletion(RecorderTask recorderTask) {
			_FeedbackListener.OnRecorderTaskCompletion(Recorder.this, recorderTask);
		}
		
		@Override
		public void onRecorderTaskError(RecorderTask task, int what) {
			// Task errors reach the listener with a null cause, and the error code is not passed
			// on.
			_FeedbackListener.onError(Recorder.this, null);
		}
    };

    private final Handler.Callback _StateCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) { // runs on the looper of the thread that created this recorder
            switch (msg.what) {                 // Update the progress bar
                case WHAT_VIDEO_PROGRESS: {
                    final long current = msg.arg1;

                    _FeedbackListener.onProgress(Recorder.this, current);
                    break;
                }
                case WHAT_RECORDER_DURATION_LIMIT: {
                    // The media id is always reported as 0.
                    _FeedbackListener.onLimitReached(Recorder.this, 0L);
                    break;
                }
            }
            return false;
        }
    };

    /**
     * A Handler built without a Looper binds to the current thread's looper, so a Recorder must be
     * constructed on a thread that has one.
     */
    private final Handler _Handler =
            new Handler(_StateCallback);

    private RecorderTaskManager _RecorderTaskManager =
            new RecorderTaskManager();

    public Recorder() {
        _RecorderTaskManager.setOnCompletionListener(_RecorderTaskCompletionListener);
    }

    private void configureAudio(AudioWriter writer) {
        int samplingRate = _AudioSource.getSampleRate();
        int channel = _AudioSource.getChannelCount();
        writer.configure(samplingRate, channel);
    }

    /**
     * The writer gets the full frame size plus the crop rectangle, while the clip takes the crop
     * size. The display matrix is rotated about the crop centre, for example a 480x480 crop with
     * rotation 90 gives postRotate(90, 240, 240). The method always returns true.
     */
    private boolean configureVideo(VideoWriter writer, Clip clip) {
        int inputWidth = _VideoSource.getWidth();
        int inputHeight = _VideoSource.getHeight();
        // The configured value must be a FormatType, and its integer code goes to the writer.
        FormatType colorRange = (FormatType) CameraConfig.get(ConfigKey.CAMERA_COLOR_RANGE);
        final Rect dataCrop = _VideoSource.getDataCrop();

        writer.configure(
                inputWidth, inputHeight,
                dataCrop.left, dataCrop.top, dataCrop.width(), dataCrop.height(),
                ImageFormat.NV21, colorRange.value
        );

        clip.width = dataCrop.width();
        clip.height = dataCrop.height();
        Matrix matrix = clip.getDisplayMatrix();
        matrix = _VideoSource.getDisplayMatrix(matrix);
        if (mNeedRotation) {
            matrix.postRotate(
                    _Rotation
                    , clip.width / 2, clip.height / 2);
        }
        return true;
    }

    private void setState(RecorderApi.RecorderState state) {
        _State = state;
    }

    //设置是否使用硬编码
    public void enableMediaCodec(boolean enable) {
        mIsMediaCodec = enable;
    }

    public void enableRotation(boolean enableRotation) {
        this.mNeedRotation = enableRotation;
    }

    public long getClipDuration() {
        return _ClipDuration;
    }

    public RecorderApi.RecorderState getState() {
        return _State;
    }

    public boolean isPublishCompleted() {
        return _RecorderTaskManager.isCompleted();
    }

    public void join() {
        _RecorderTaskManager.join();
    }

    public void onDestroy() {
        _RecorderTaskManager.release(); 
    }

    public void setAudioSource(AudioCapture source) {
        _AudioSource = source;
    }

    /**
     * @deprecated {@link #setDurationLimitNano}
     */
    @Deprecated
    public void setDurationLimit(long durationLimit) {
        this._DurationLimit = durationLimit;
    }

    public void setDurationLimitNano(long durationLimitNano) {
        // Converts to milliseconds with truncation, for example 15,500,000,000 ns gives 15500 ms.
        // setDurationLimit stores its argument in the same field without converting it.
        this._DurationLimit = TimeUnit.NANOSECONDS.toMillis(durationLimitNano);
    }

    public void setFeedbackListener(RecorderListener listener) {
        _FeedbackListener = listener;
    }

    public void setOutputPath(String path, String format) {
        this._OutputPath = path;
        this.mFormat = format;
    }
    /*设置录制数据源*/
    public void setRecorder(PacketRecorder recorder) {
        this.mRecorder = recorder;
    }

    public void setVideoRotation(int rotation) {
        _Rotation = rotation;
    }

    public void setVideoSource(VideoSource source) {
        _VideoSource = source;
    }
    
    /**
     * 如果视频源不可用或音频源不存在则返回null
     */
    public Clip startRecord() {
        // Calling startRecord a second time without stopRecord fails this assertion. The
        // MediaCodec branch below skips the check.
        Asserts.assertEquals(RecorderApi.RecorderState.IDLE, _State);
        //如果设置了硬编码
        if (mIsMediaCodec) {
            return startRecord2();
        } else {
            // Video is optional, but without an audio source nothing is recorded.
            if (_VideoSource != null) {
                if (!_VideoSource.isReady())
                    return null;
            }

            if (_AudioSource == null)
                return null;

            // Each recording gets its own task, added only after the checks above have passed.
            final RecorderTask recorderTask = _RecorderTaskManager.addRecorderTask();
            recorderTask.setOutPut(_OutputPath, mFormat);

            Clip clip = new Clip();

            VideoWriter videoWriter = null;
            if (_VideoSource != null) {
                videoWriter = new VideoWriter(recorderTask);
                _VideoSource.setDurationLimit(_DurationLimit);
                _VideoSource.setProgressListener(mRecordProgressListener);
                if (!configureVideo(videoWriter, clip))
                    return null;
            }

            AudioWriter audioWriter = null;
            if (_AudioSource != null) {
                audioWriter = new AudioWriter(recorderTask);
                audioWriter.setDurationLimit(_DurationLimit);
                // Only audio-only recording gives the audio writer _Handler. With video, progress
                // and limit events come through the video source's progress listener.
                if (_VideoSource == null) {
                    audioWriter.setHandler(_Handler);
                }
                configureAudio(audioWriter);
            }

            // Writers are attached before the task and the sources start, so the first captured
            // data already has somewhere to go.
            if (videoWriter != null) {
                _VideoSource.setVideoWriter(videoWriter);
            }

            if (audioWriter != null) {
                _AudioSource.setAudioWriter(audioWriter);
            }

            clip.src = _OutputPath;

            // The task starts before the sources, so writes land in a running task.
            recorderTask.start();

            if (_AudioSource != null) {
                _AudioSource.start();
            }

            if (_VideoSource != null) {
                _VideoSource.start();
            }

            setState(RecorderApi.RecorderState.STARTED);
            return clip;
        }
    }

    /**
     * 1. 使用已设置的PacketRecorder
     * 2. 创建AudioWriter常规输出
     * 3. 调用PacketRecorder.start(PacketWriter);输入数据源
     */
    public Clip startRecord2() {
        // Needs both a PacketRecorder and an audio source, and returns null otherwise. The state
        // is not asserted on this path.
        if (mRecorder == null || _AudioSource == null) return null;

        final RecorderTask recorderTask = _RecorderTaskManager.addRecorderTask();
        recorderTask.setOutPut(_OutputPath, mFormat);

        Clip clip = new Clip();
        clip.width = mRecorder.getWidth();
        clip.height = mRecorder.getHeight();
        // The size and matrix come from the PacketRecorder. The rotation about the clip centre is
        // applied here whatever enableRotation was set to.
        clip.getDisplayMatrix().set(mRecorder.getDisplayMatrix());
        clip.getDisplayMatrix().postRotate(_Rotation
                , clip.width / 2, clip.height / 2);

        AudioWriter audioWriter = new AudioWriter(recorderTask);
        audioWriter.setDurationLimit(_DurationLimit);

        configureAudio(audioWriter);
        mRecorder.setDurationLimit(_DurationLimit);
        mRecorder.setProgressListener(mRecordProgressListener);

        _AudioSource.setAudioWriter(audioWriter);

        clip.src = _OutputPath;

        if (_AudioSource != null) {
            _AudioSource.start();
        }

        // Audio is already running when the PacketRecorder starts writing packets into the same
        // task.
        PacketWriter packetWriter = new PacketWriter(recorderTask);
        mRecorder.start(packetWriter);

        setState(RecorderApi.RecorderState.STARTED);
        return clip;
    }

    public void stopRecord() {
        if (mIsMediaCodec) {
            stopRecorder2();
        } else {
            // This assertion pairs with the one in startRecord, so stop must follow a successful
            // start.
            Asserts.assertEquals(RecorderApi.RecorderState.STARTED, _State);

            VideoWriter videoWriter = null;
            if (_VideoSource != null) {
                // Each source is stopped before its writer gets EOS and is disposed. Its writer
                // reference is then cleared so the next recording attaches fresh writers.
                _VideoSource.stop();
                videoWriter = _VideoSource.getVideoWriter();
                if (videoWriter != null) {
                    videoWriter.writeEOS();
                    videoWriter.dispose();
                }

                _VideoSource.setVideoWriter(null);
            }

            AudioWriter audioWriter = null;
            if (_AudioSource != null) {
                _AudioSource.stop(); // Call stop() to stop recording.

                audioWriter = _AudioSource.getAudioWriter();
                if (audioWriter != null) {
                    audioWriter.writeEOS();
                    audioWriter.dispose();
                }

                _AudioSource.setAudioWriter(null);
            }

            // 删除进度条的回调
            _Handler.removeMessages(WHAT_VIDEO_PROGRESS);
            // Dropping queued progress and limit messages keeps the listener from hearing about
            // this recording after it has stopped.
            _Handler.removeMessages(WHAT_RECORDER_DURATION_LIMIT);
            long returnDuration = 0;
            // The video source's duration wins when video was recorded. Otherwise the audio
            // writer's duration is used, and 0 is used when neither writer existed.
            if (videoWriter != null) {
                returnDuration = _VideoSource.getDuration();
            } else if (audioWriter != null) {
                returnDuration = audioWriter.getDurationMilli();
            }
            Log.i(TAG, "Limit time: " + this._DurationLimit + "return duration: " + returnDuration);
            Log.i(TAG, "Min time : " + ((returnDuration) - (_DurationLimit)));
            _ClipDuration = returnDuration;

            setState(RecorderApi.RecorderState.IDLE);
        }
    }

    //结束录制
    public void stopRecorder2() {
        //停止封装
        if (mRecorder != null) {
            //封装结束
            mRecorder.stop();
            //从封装类中获得时长
            _ClipDuration = mRecorder.getDuration();
        }

        // Audio is stopped and ended the same way as in stopRecord, after the PacketRecorder has
        // stopped and reported the duration.
        if (_AudioSource != null) {
            _AudioSource.stop();    // Call stop() and the recording of the audio stops.
            AudioWriter audioWriter = _AudioSource.getAudioWriter();
            if (audioWriter != null) {
                audioWriter.writeEOS();
                audioWriter.dispose();
            }

            _AudioSource.setAudioWriter(null);
        }

        // 删除进度条的回调
        _Handler.removeMessages(WHAT_VIDEO_PROGRESS);
        _Handler.removeMessages(WHAT_RECORDER_DURATION_LIMIT);
        // In this mode the clip duration comes only from the PacketRecorder. If there is none, the
        // previous value is kept.
        long returnDuration = _ClipDuration;
        Log.i(TAG, "Limit time: " + this._DurationLimit + "return duration: " + returnDuration);
        Log.i(TAG, "Min time : " + ((returnDuration) - (_DurationLimit)));

        setState(RecorderApi.RecorderState.IDLE);
    }
}
