/*
 * Records, plays back, uploads or deletes the current user's voice in a dialog driven by a
 * three-value state. bindViews reads the user's saved voice and enters SAVED, or enters IDLE when
 * there is none; a remote voice with no cached copy is downloaded into the cache. Holding
 * RecordView drives VoiceRecorder, and a recording of at least 3000 switches to RECORDED. The sure
 * button deletes the saved voice in SAVED or uploads the new one in RECORDED, then notifies the
 * RecordChangeListener once. voicePath is shared: playback, upload, the recorder callback and the
 * download callback all read or write it.
 */
package com.alvevo.international.business.user.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.App;
import com.alvevo.international.AppManager;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.api.callback.ToastCallback;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.component.audio.AudioPlayer;
import com.alvevo.international.component.audio.VoiceRecorder;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.service.listener.CancelListener;
import com.alvevo.international.service.listener.RecordChangeListener;
import com.alvevo.international.util.DateUtils;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.StringUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.CountDownTimer;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.util.task.DownloadTask;
import com.alvevo.international.util.task.core.TaskCallback;
import com.alvevo.international.util.task.core.TaskManager;
import com.alvevo.international.widget.PlayView;
import com.alvevo.international.widget.RecordView;
import com.alvevo.international.widget.dialog.BaseDialog;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.international.widget.toast.ToastHelper;
import com.allaren.sound.player.PlayConfig;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Voice record dialog.
 */
public class RecordDialog extends BaseDialog implements View.OnClickListener, RecordView.RecordListener {

    @Retention(RetentionPolicy.SOURCE)
    private @interface STATE_MODE {
    }

    private RecordChangeListener recordListener;
    private CancelListener cancelListener;

    private TextView titleView;

    private PlayView playView;
    private View layoutRecorded;
    private TextView resetButton;
    private TextView sureButton;

    private RecordView recordView;

    /**
     * Duration of voicePath, parsed from the saved voice string or reported by the recorder, and
     * sent along with the upload.
     */
    private long voiceDuration;
    /**
     * Position and duration last read from AudioPlayer by the playback timer; both are zeroed when
     * playback completes or fails.
     */
    private int totalDuration;
    private int currentPosition;
    /**
     * Local file or URL to play or upload; the download callback, a kept recording and resetToIdle
     * all overwrite it.
     */
    private String voicePath;

    /**
     * Download of a remote saved voice into the cache. It is cancelled when a new recording is
     * kept and when the dialog is dismissed.
     */
    private DownloadTask uploadTask;

    // nothing recorded yet
    private static final int IDLE = 0x0000;
    // the user's saved voice is shown
    private static final int SAVED = 0x0001;
    // a new voice has just been recorded
    private static final int RECORDED = 0x0002;

    /**
     * One of IDLE, SAVED or RECORDED; submitRecord decides between delete and upload from it.
     */
    private int state;

    /**
     * Ticks every 20 while playback runs and maps position over duration onto the play view, e.g.
     * 1500 / 6000 gives 0.25. It cancels itself once the play view no longer reports playing, and
     * its onFinish does nothing.
     */
    private CountDownTimer playbackTimer = new CountDownTimer(31104000000L, 20L) {

        @Override
        public void onTick(long millisUntilFinished) {
            if (playView.isPlaying()) {
                if (AudioPlayer.isPlaying()) {
                    currentPosition = AudioPlayer.getPosition();
                    totalDuration = AudioPlayer.getDuration();
                    float progress = (float) currentPosition / totalDuration;
                    if (playView.getProgress() != progress) {
                        playView.setProgress(progress);
                    }
                }
            } else {
                cancel();
            }
        }

        @Override
        public void onFinish() {
        }
    };

    public RecordDialog(Context context) {
        super(context);
    }

    /**
     * Switches the visible panel. IDLE shows and enables the record button. SAVED resets progress
     * and labels the sure button delete, while RECORDED labels it complete. Any other value closes
     * the dialog.
     */
    private void setState(@STATE_MODE int state) {
        this.state = state;
        if (state == IDLE) {
            titleView.setText(R.string.record_title);
            layoutRecorded.setVisibility(View.INVISIBLE);
            recordView.setVisibility(View.VISIBLE);
            recordView.setEnabled(true);
        } else if (state == SAVED) {
            titleView.setText(R.string.record_title_self);
            layoutRecorded.setVisibility(View.VISIBLE);
            recordView.setVisibility(View.INVISIBLE);
            playView.setProgress(0f);
            sureButton.setText(R.string.str_delete);
            playView.setPlaying(false);
        } else if (state == RECORDED) {
            titleView.setText(R.string.record_title_self);
            layoutRecorded.setVisibility(View.VISIBLE);
            recordView.setVisibility(View.INVISIBLE);
            playView.setPlaying(false);
            sureButton.setText(R.string.str_complete);
        } else {
            dismiss();
        }
    }

    private void bindViews(@NonNull View rootView) {
        titleView = rootView.findViewById(R.id.tv_title);
        recordView = rootView.findViewById(R.id.record_view);
        recordView.setListener(this);
        recordView.setText(R.string.record_hold_start);

        playView = rootView.findViewById(R.id.play_view);
        playView.setOnClickListener(this);
        layoutRecorded = rootView.findViewById(R.id.layout_recorded);
        sureButton = rootView.findViewById(R.id.btn_sure);
        sureButton.setOnClickListener(this);
        resetButton = rootView.findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(this);
        ViewUtils.setDefaultScaleTouchFeedback(sureButton);
        ViewUtils.setDefaultScaleTouchFeedback(resetButton);

        // init user's voice
        User user = UserConfig.getUser();
        // With no user from UserConfig there is nothing to show, so the dialog closes right away.
        if (user == null) {
            dismiss();
        } else {
            String voice = user.getVoice();
            if (TextUtils.isEmpty(voice)) {
                setState(IDLE);
            } else {
                voicePath = voice;
                // The duration is parsed from the stored voice string itself, before any cache
                // path replaces voicePath.
                voiceDuration = StringUtils.parseDuration(voicePath);
                setState(SAVED);

                // check remote url
                if (voice.startsWith("http")) {
                    // fetch cache first
                    final String cache = CacheManager.getCachePath(App.instance, voice);
                    if (!FileUtils.isEmptyPath(cache)) {
                        voicePath = cache;
                    } else {
                        BaseActivity activity = AppManager.getInstance().getTopActivity();
                        if (activity != null) {
                            activity.showLoading();
                        }
                        uploadTask = new DownloadTask(voice, new DownloadTask.DownloadParams(voice, cache));
                        // Every outcome hides the progress on the current top activity; only
                        // success replaces voicePath with the downloaded result.
                        uploadTask.setPriority(3).setCallback(new TaskCallback<String>() {

                            private void hideProgress() {
                                BaseActivity activity = AppManager.getInstance().getTopActivity();
                                if (activity != null) {
                                    activity.dismissProgressDialog();
                                }
                            }

                            @Override
                            public void onCancelled() {
                                super.onCancelled();
                                hideProgress();
                            }

                            @Override
                            public void onError(Exception e) {
                                super.onError(e);
                                hideProgress();
                            }

                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                voicePath = result;
                                hideProgress();
                            }
                        });
                        TaskManager.getInstance().executeConcurrently(uploadTask);
                    }
                }
            }
        }
    }

    @Override
    public View createContentView(@Nullable ViewGroup parent) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_record, parent, false);
        bindViews(rootView);
        return rootView;
    }


    public RecordDialog setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * Set up record listener.
     *
     * @param listener listener to listen callback
     * @return {@link RecordDialog}
     */
    public RecordDialog setRecordListener(RecordChangeListener listener) {
        this.recordListener = listener;
        return this;
    }

    VoiceRecorder.RecordListenerAdapter recordCallback = new VoiceRecorder.RecordListenerAdapter() {

        @Override
        public void onVolume(int level) {
            super.onVolume(level);
            // While recording, the title shows the reported level formatted through
            // DateUtils.formatDuration.
            titleView.setText(DateUtils.formatDuration(level));
        }

        @Override
        public void onFinish(long duration, File file) {
            // Recordings of 3000 or more are kept, e.g. 4200 moves to RECORDED. The pending
            // download is cancelled first because its success callback would otherwise overwrite
            // voicePath with the old voice. Shorter ones, e.g. 2500, show the limit toast, go back
            // to idle and delete the file.
            if (duration >= 3000L) {
                // cancel pending download if necessary
                cancelUpload();
                // reset title
                titleView.setText(R.string.record_title);
                // keep the recorded voice
                voicePath = file.getAbsolutePath();
                voiceDuration = duration;
                setState(RECORDED);
            } else {
                ToastHelper.showError(R.string.record_limit);
                resetToIdle();
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }

        @Override
        public void onCancel() {
            // Cancel and error reset the button and title and clear voicePath, but leave state
            // unchanged.
            resetToIdle();
        }

        @Override
        public void onError() {
            resetToIdle();
            ToastHelper.showError(R.string.record_perssiom);
        }
    };

    @Override
    public void onRecordStart() {
        recordView.setText(R.string.record_let_end);
        titleView.setText(R.string.record_preper);
        // The listener is attached before starting, so this session's volume and finish events
        // reach recordCallback.
        VoiceRecorder.setListener(recordCallback);
        VoiceRecorder.start(60, false);
    }

    @Override
    public void onRecordEnd() {
        // The record button is disabled only if a recording is active, until resetToIdle or
        // setState(IDLE) enables it again; stop is called either way.
        if (VoiceRecorder.isRecording()) {
            recordView.setEnabled(false);
        }
        VoiceRecorder.stop();
    }

    /**
     * Clearing voicePath makes togglePlay return early until a new voice path is set.
     */
    protected void resetToIdle() {
        // reset button view
        recordView.setEnabled(true);
        recordView.setText(R.string.record_hold_start);
        recordView.stopRecording();
        // reset title
        titleView.setText(R.string.record_title);
        // reset recorded voice
        voicePath = null;
    }

    private void cancelUpload() {
        // The reference is dropped after cancelling, so later calls from onFinish or dismiss skip
        // it.
        if (uploadTask != null && !uploadTask.isCancelled()) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
    }

    protected void togglePlay() {
        if (voicePath == null) {
            return;
        }
        // The play view is marked playing before the timer starts, because each tick cancels the
        // timer unless the play view reports playing.
        if (!playView.isPlaying()) {
            playView.setPlaying(true);
            if (!playbackTimer.isRunning()) {
                playbackTimer.start();
            }
            AudioPlayer.play(PlayConfig.create(voicePath).setStreamType(3).build(), true, new AudioPlayer.PlaybackListener() {

                @Override
                public void onStart() {
                }

                void resetPlayback(boolean complete) {
                    // stop timer
                    if (playbackTimer.isRunning()) {
                        playbackTimer.cancel();
                    }
                    // reset progress
                    if (complete) {
                        currentPosition = 0;
                        totalDuration = 0;
                    }
                    // UI resets are posted to the main thread after the timer is stopped. A stop
                    // keeps the position counters, while completion or error zero them.
                    ThreadUtils.postToMainThread(() -> {
                        // reset title
                        titleView.setText(R.string.record_title_self);
                        playView.setPlaying(false);
                    });
                }

                @Override
                public void onStop() {
                    resetPlayback(false);
                }

                @Override
                public void onCompletion(MediaPlayer mp) {
                    resetPlayback(true);
                }

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    resetPlayback(true);
                    // notify error
                    ThreadUtils.postToMainThread(() -> {
                        ToastHelper.showError(R.string.record_play_error_hint);
                    });
                    return false;
                }
            });
        } else {
            playView.setPlaying(false);
            AudioPlayer.stop();
        }
    }

    /**
     * In IDLE only playback stops. In SAVED the dialog closes before the delete request is sent;
     * in RECORDED it stays open until the upload succeeds, and a failed upload calls
     * cancelListener.
     */
    private void submitRecord() {
        // stop player
        AudioPlayer.stop();

        // handle event
        if (state == SAVED) {
            // dismiss dialog first
            dismiss();

            // delete voice
            UserApi2 userApi2 = new UserApi2(AppManager.getInstance().getTopContext());
            userApi2.deleteVoice().start(new ToastCallback() {

                @Override
                public void onSuccess(ApiResult result) {
                    super.onSuccess(result);
                    if (recordListener != null) {
                        // notify data changed
                        recordListener.onRecordChanged();
                        // The listener is cleared after use, so it is notified at most once per
                        // dialog.
                        recordListener = null;
                    }
                }
            });
        } else if (state == RECORDED) {
            if (FileUtils.isEmptyPath(voicePath)) {
                return;
            }
            // upload record
            UserApi2 userApi2 = new UserApi2(AppManager.getInstance().getTopContext());
            userApi2.uploadVoice(voicePath, voiceDuration).start(new ToastCallback() {

                @Override
                public void onSuccess(ApiResult result) {
                    super.onSuccess(result);
                    if (recordListener != null) {
                        // notify data changed
                        recordListener.onRecordChanged();
                        recordListener = null;
                    }
                    dismiss();
                }

                @Override
                public void onFailure(ApiResult result, boolean showToast) {
                    super.onFailure(result, showToast);
                    if (cancelListener != null) {
                        cancelListener.onCancelled();
                    }
                }
            });
        }
    }

    /**
     * Returns to IDLE without clearing voicePath.
     */
    private void resetRecord() {
        AudioPlayer.stop();
        // reset to idle
        setState(IDLE);
    }

    /**
     * Besides closing, this detaches the recorder listener, stops the timer and any playback, and
     * cancels a pending download.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        VoiceRecorder.setListener(null);
        // stop playback timer
        if (playbackTimer.isRunning()) {
            playbackTimer.cancel();
        }
        // release player
        if (playView.isPlaying()) {
            AudioPlayer.stop();
        }
        // cancel download task
        cancelUpload();
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        // The clicked view goes through ViewUtils.disableClickTemporarily before the click is
        // dispatched by its id.
        ViewUtils.disableClickTemporarily(v);

        switch (v.getId()) {
            case R.id.btn_sure:
                submitRecord();
                break;
            case R.id.btn_reset:
                resetRecord();
                break;
            case R.id.play_view:
                togglePlay();
                break;
            default:
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
