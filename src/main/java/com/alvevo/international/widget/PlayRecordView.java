/*
 * A View that plays a voice recording whose URL is stored as its tag, drawn as a rounded bar with
 * a seconds counter in a left box and a row of animated wave lines. A click goes to
 * togglePlayback, which stops this view's audio, or plays the cached file, or downloads the file
 * and then plays it. playUrl starts countdownTimer, which polls AudioPlayer to update the
 * remaining seconds, and setPlaying(true) starts a ValueAnimator used as a frame tick. On each
 * frame the bars grow and shrink and progress moves toward or away from maxBarHeight; onDraw uses
 * progress to blend the background and fade the play marker. Once stopped, progress winds down to
 * 0 and then the animator is cancelled. The sizes set in onSizeChanged must exist before
 * startWave, because the bar count comes from the width.
 */
package com.alvevo.international.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.component.audio.AudioPlayer;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.NetworkUtil;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.CountDownTimer;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.util.task.DownloadTask;
import com.alvevo.international.util.task.core.TaskCallback;
import com.alvevo.international.util.task.core.TaskManager;
import com.alvevo.international.widget.toast.ToastHelper;
import com.allaren.sound.player.PlayConfig;

import java.util.Locale;

public class PlayRecordView extends View {

    /**
     * Null whenever no wave animation is active; onDraw uses null to choose the plain idle
     * drawing.
     */
    private WaveBar[] bars;
    private int barWidth;
    private int barSpacing;
    /**
     * Half the height minus horizontalPadding, because each bar is drawn this far above and below
     * the centre line. It also caps progress.
     */
    private int maxBarHeight;
    private int minBarHeight;

    /**
     * Counts from 0 up to maxBarHeight, one step per animation frame; onDraw turns it into a 0..1
     * fraction.
     */
    private int progress;

    /**
     * True while playback should animate. stopWave clears it, and the update listener then winds
     * progress down before cancelling.
     */
    private boolean shouldAnimate;
    private ValueAnimator animator;

    private int cornerRadius;
    private float textWidth;
    private float textHalfHeight;
    private Paint paint;

    private int barColor = 0xffe8b866;
    private int progressColor = 0xfff2daac;

    private RectF backgroundRect = new RectF();
    private RectF timeRect = new RectF();

    private int horizontalPadding;

    /**
     * Clip length in milliseconds, taken from AudioPlayer once playback starts; the counter shows
     * whole seconds of it.
     */
    private long duration;

    private boolean playing;

    private DownloadTask audioTask;

    public PlayRecordView(Context context) {
        this(context, null);
    }

    public PlayRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Shown until a duration is known.
     */
    private String timeText = "60\"";

    /**
     * Total time is 360 days in ms; the int product 31,104,000 is widened by 1000L, so it does not
     * overflow. Each 500ms tick shows the remaining seconds: duration 60000 with position 12500
     * gives 47500/1000 = 47.
     */
    private CountDownTimer countdownTimer = new CountDownTimer(360 * 24 * 60 * 60 * 1000L, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (AudioPlayer.isPlaying()) {
                int pos = AudioPlayer.getPosition();
                setText((int) ((duration - pos) / 1000));
            }
        }

        @Override
        public void onFinish() {
        }
    };

    //播放音频
    private void playUrl(String url) {
        // The timer starts before playback so ticks begin at once; a tick only updates the text
        // while AudioPlayer reports playing.
        countdownTimer.start();

        setPlaying(true);
        AudioPlayer.play(PlayConfig.create(url)
                .setStreamType(AudioManager.STREAM_MUSIC)
                .build(), true, new AudioPlayer.PlaybackListener() {
            @Override
            public void onStart() {
                // The duration is read in the callback and applied on the main thread;
                // non-positive values leave the counter as it is.
                int d = AudioPlayer.getDuration();
                ThreadUtils.postToMainThread(() -> {
                    if (d > 0) {
                        setDuration(d);
                    }
                });
            }

            @Override
            public void onStop() {
                finishPlayback();
            }

            // Shared by stop, completion and error: it cancels the timer and, on the main thread,
            // stops the wave and resets the counter to the full length.
            void finishPlayback() {
                countdownTimer.cancel();
                ThreadUtils.postToMainThread(() -> {
                    setPlaying(false);
                    setText((int) (duration / 1000));
                });
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                finishPlayback();
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finishPlayback();
                ThreadUtils.postToMainThread(() -> ToastHelper.showError(R.string.record_play_error_hint));
                return false;
            }
        });
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(barColor);
        paint.setStrokeWidth(DensityUtils.dp2px(getContext(), 1.5f));
        paint.setTextSize(DensityUtils.sp2px(getContext(), 14));

        // Sizes are fixed at construction; startWave takes a nonzero cornerRadius to mean this has
        // run.
        cornerRadius = DensityUtils.dp2px(getContext(), 5);
        barSpacing = DensityUtils.dp2px(getContext(), 2);
        barWidth = DensityUtils.dp2px(getContext(), 1);
        horizontalPadding = DensityUtils.dp2px(getContext(), 5);

        // Clicks are accepted while playing, or when no wave animator is running. While the wave
        // is still winding down after a stop, clicks are ignored.
        setOnClickListener(v -> {
            ViewUtils.disableClickTemporarily(v);
            if (isPlaying() || animator == null || !animator.isRunning()) {
                togglePlayback();
            }
        });
    }

    /**
     * The time box is the left third of the view. With a 40dp height and 5dp padding, bars reach
     * at most 15dp on each side of centre.
     */
    private void updateBounds() {
        backgroundRect.set(0, 0, getWidth(), getHeight());
        timeRect.set(0, 0, getWidth() / 3, getHeight());

        maxBarHeight = getHeight() / 2 - horizontalPadding;
        minBarHeight = DensityUtils.dp2px(2);
    }

    /**
     * active means the bar is currently growing; height is its half-length in pixels.
     */
    private static class WaveBar {
        public boolean active;
        public int height;

        public WaveBar(int height) {
            this.height = height;
        }
    }

    /**
     * Acts only on a running animator. Nulling bars makes onDraw fall back to the plain
     * background.
     */
    private void cancelAnimator() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
            bars = null;
        }
    }

    /**
     * If this view is playing, stopping is all a click does; the player's stop callback then
     * resets the view. If some other clip is playing, it is stopped and this one starts.
     */
    private void togglePlayback() {
        if (AudioPlayer.isPlaying()) {
            if (isPlaying()) {
                AudioPlayer.stop();
                return;
            } else {
                AudioPlayer.stop();
            }
        }

        String url = (String) getTag();
        if (url != null) {
            // When the cache path is empty, the same path is given to the download, and playback
            // uses the string returned by onSuccess.
            String path = CacheManager.getCachePath(App.instance, url);
            if (!FileUtils.isEmptyPath(path)) {
                playUrl(path);
            } else {
                if (!NetworkUtil.isNetworkAvailable(App.instance)) {
                    ToastHelper.showError(R.string.str_please_check_network);
                    return;
                }
                ((BaseActivity) getContext()).showLoading();
                audioTask = new DownloadTask(url, new DownloadTask.DownloadParams(url, path));
                audioTask.setPriority(3)
                    .setCallback(new TaskCallback<String>() {
                        @Override
                        public void onCancelled() {
                            super.onCancelled();
                            ((BaseActivity) getContext()).dismissProgressDialog();
                        }

                        @Override
                        public void onError(Exception e) {
                            super.onError(e);
                            ((BaseActivity) getContext()).dismissProgressDialog();
                            ToastHelper.showError(R.string.record_play_error_hint);
                        }

                        @Override
                        public void onSuccess(String url) {
                            super.onSuccess(url);
                            playUrl(url);
                            ((BaseActivity) getContext()).dismissProgressDialog();
                        }
                    });
                TaskManager.getInstance().executeConcurrently(audioTask);
            }
        }
    }

    /**
     * Formats whole seconds with a trailing double quote, e.g. 47 becomes 47".
     */
    private void setText(int time) {
        this.timeText = String.format(Locale.getDefault(), "%d\"", time);
        invalidate();
    }

    /**
     * Returns this for chaining; true starts the wave, false only flags it to wind down.
     */
    public PlayRecordView setPlaying(boolean playing) {
        this.playing = playing;

        invalidate();

        if (this.playing) {
            startWave();
        } else {
            stopWave();
        }

        return this;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    /**
     * Starts only when no animator is running, the view is visible and the sizes are initialised.
     * Bar count = (width − time box − 2·padding)/(barWidth+barSpacing): at width 300px, box 100,
     * padding 10 and a 6px step, that is 180/6 = 30 bars with random start heights.
     */
    public void startWave() {
        if ((animator == null || !animator.isRunning())
            && getVisibility() == VISIBLE && cornerRadius != 0) {
            shouldAnimate = true;
            bars = new WaveBar[(int) ((getWidth() - timeRect.width() - 2 * horizontalPadding) / (barWidth + barSpacing))];
            for (int index = 0; index < bars.length; index++) {
                bars[index] =
                    new WaveBar((int) (minBarHeight + (maxBarHeight - minBarHeight) * Math.random()));
            }

            // The animated value itself is never read; the infinite, reversing 4000ms animator
            // only serves as a per-frame callback.
            animator = ValueAnimator.ofInt(0, 1);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(4000);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.addUpdateListener(animation -> {
                if (bars == null) {
                    return;
                }

                // Read once per frame so every bar and the progress step see the same flag.
                boolean shouldAnim = shouldAnimate;
                // Step sizes vary by index so neighbours move at different speeds: index 4 moves
                // 2, index 3 moves 3, index 5 moves 1. Growing bars turn back at maxBarHeight and
                // shrinking ones at minBarHeight; after a stop every bar takes the shrink branch.
                for (int index = 0; index < bars.length; index++) {
                    WaveBar bar = bars[index];
                    if (bar.active && shouldAnim) {
                        if (index % 2 == 0) {
                            bar.height += 2;
                        } else if (index % 3 == 0) {
                            bar.height += 3;
                        } else {
                            bar.height += 1;
                        }

                        if (bar.height >= maxBarHeight) {
                            bar.active = false;
                        }
                    } else {
                        if (index % 2 == 0) {
                            bar.height -= 2;
                        } else if (index % 3 == 0) {
                            bar.height -= 3;
                        } else {
                            bar.height -= 1;
                        }

                        if (bar.height <= minBarHeight) {
                            bar.active = true;
                        }
                    }
                }

                // This check runs before the decrement, so the animator is cancelled on the frame
                // after progress reaches 0.
                if (!shouldAnim && progress <= 0) {
                    cancelAnimator();
                }

                if (shouldAnim) {
                    if (progress < maxBarHeight) {
                        progress++;
                    }
                } else {
                    if (progress > 0) {
                        progress--;
                    }
                }

                invalidate();
            });

            animator.start();
        }
    }

    /**
     * Only clears the flag; the running animator then shrinks the bars and winds progress down
     * before cancelling itself.
     */
    public void stopWave() {
        shouldAnimate = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels any task keyed by the URL, then this view's own download, then the player if
        // this view owns playback, and finally the animator.
        String url = (String) getTag();
        if (url != null) {
            TaskManager.getInstance().cancel(url);
        }

        if (audioTask != null && !audioTask.isStopped()) {
            audioTask.cancel(true);
        }

        if (playing) {
            AudioPlayer.stop();
            countdownTimer.cancel();
        }

        cancelAnimator();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fraction of the progress ramp, clamped to 0..1, drives both the background blend and
        // the play marker's fade.
        float percent = progress / (float) maxBarHeight;
        if (percent > 1) {
            percent = 1;
        } else if (percent < 0) {
            percent = 0;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.BUTT);

        if (bars != null) {
            if (percent != 1) {
                paint.setColor(
                    DensityUtils.blendColor(percent, barColor, progressColor));
            } else {
                paint.setColor(progressColor);
            }

            canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint);

            paint.setColor(barColor);
            canvas.drawRoundRect(timeRect, cornerRadius, cornerRadius, paint);

            // Fills the right strip of the time box so its right side is square where it meets the
            // rest of the bar.
            canvas.drawRect(timeRect.right - cornerRadius, timeRect.top,
                timeRect.right, timeRect.bottom, paint);
        } else {
            paint.setColor(barColor);
            canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint);
        }

        float baseX = timeRect.width();
        int baseY = getHeight() / 2;

        if (timeText != null) {
            paint.setColor(0xffffffff);
            paint.setTextAlign(Paint.Align.CENTER);
            // Centred in the time box; the baseline is pushed down by a quarter of the text height
            // to roughly centre the digits.
            canvas.drawText(timeText, baseX / 2, baseY + (textHalfHeight / 2), paint);
        }

        // Bars start after the padding and one spacing past the time box, and advance by
        // barSpacing+barWidth each.
        baseX += horizontalPadding + barSpacing;

        paint.setStrokeCap(Paint.Cap.ROUND);

        if (bars != null) {
            paint.setColor(barColor);
            for (WaveBar bar : bars) {
                int height = bar.height;
                // Clamped only for drawing; the stored height keeps its value for the next frame's
                // step.
                if (height < minBarHeight) {
                    height = minBarHeight;
                } else if (height > maxBarHeight) {
                    height = maxBarHeight;
                }

                canvas.drawLine(baseX, baseY - height, baseX, baseY + height, paint);
                baseX += barSpacing + barWidth;
            }
        }

        // While playing, the marker fades out over the first half of the ramp (p=0.25 gives 0.5).
        // While stopped it returns over the second half of the decay (p=0.75 gives 2·0.25 = 0.5),
        // capped at 1.
        float alpha = isPlaying() ? (1 - 2 * percent) : 2 * (1 - percent);
        if (alpha > 1) {
            alpha = 1;
        }

        //标记播放状态
        if (alpha > 0) {
            // Three lines at the time box edge with half-heights 3, 6 and 9 barWidths, scaled by
            // alpha, drawn in white with that alpha.
            paint.setColor(DensityUtils.withAlpha(0xFFFFFFFF, alpha));
            int height = barWidth * 3;
            baseX = (int) timeRect.width();

            for (int i = 0; i < 3; i++) {
                canvas.drawLine(baseX, baseY - height * alpha, baseX, baseY + height * alpha, paint);
                height += barWidth * 3;
                baseX += barSpacing + barWidth * 2;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Text metrics are taken from the paint's current text size before updateBounds recomputes
        // the rectangles and bar limits from the new size.
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float textHeight = (metrics.bottom - metrics.top);
        textWidth = paint.measureText("0");
        textHalfHeight = textHeight / 2;

        updateBounds();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // startWave refuses to run while hidden, so this restarts the wave when a view that should
        // animate becomes visible again.
        if (this.shouldAnimate && visibility == View.VISIBLE) {
            startWave();
        }
    }

    /**
     * Milliseconds in; the counter truncates to whole seconds, so 59999 shows 59.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        setText((int) (this.duration / 1000));
    }
}
