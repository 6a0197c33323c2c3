/*
 * Screen for choosing a clip window from a video passed in the "path" extra, after the video's
 * duration and size have been checked. A horizontal thumbnail strip scrolls under a range slider.
 * The selected window is clipStartMs..clipEndMs, which equals scrollOffsetMs (from the scroll)
 * plus the slider's min/max. Both the scroll listener and the range listener rewrite these values,
 * and playback, the indicator animation and the loop check all read them. initViews runs
 * validation, view binding, thumbnail setup and then player setup; the player step needs the
 * window and pixelsPerMs that thumbnail setup computes. submit trims or copies the video on a pool
 * thread, compresses it when its byte rate is high, and returns the path as the activity result.
 */
package com.alvevo.international.component.video.clip.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.video.clip.thumbnail.ThumbnailExtractor;
import com.alvevo.international.component.video.clip.model.ThumbnailInfo;
import com.alvevo.international.component.video.encode.MediaController;
import com.alvevo.international.component.video.encode.VideoDuration;
import com.alvevo.international.component.video.encode.VideoTrimmer;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.util.DateUtils;
import com.alvevo.international.util.DensityUtils;
import com.alvevo.international.util.FileUtils;
import com.alvevo.international.util.ViewUtils;
import com.alvevo.international.util.common.ThreadUtils;
import com.alvevo.international.widget.recyclerview.manager.FixLinearLayoutManager;
import com.alvevo.international.widget.toast.ToastHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.allaren.widget.videoview.AdoreVideoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Function: 视频剪切界面
 */
public class VideoClipActivity extends BaseActivity implements ThumbnailExtractor.ThumbnailCallback
{
    public static final int edgeMargin = DensityUtils.dp2px(22.5f);
    /**
     * Ten thumbnails fill the screen width minus both margins. For example, a 1080 px screen with
     * 60 px margins gives (1080 - 120) / 10 = 96 px.
     */
    private static final int thumbWidth = (ViewUtils.getAppScreenWidth() - edgeMargin * 2) / 10; // 等距显示10个缩略图

    private String videoPath;
    private ClipThumbAdapter thumbnailAdapter;
    private AdoreVideoView videoView;
    private ImageView indicatorView;
    private RecyclerView thumbnailList;
    private TextView startTimeText, endTimeText, durationText;

    private VideoRangeSlider rangeSeekBar;
    private long videoDurationMs;
    private long clipStartMs;
    private long clipEndMs;
    private int lastScrollX;

    private long scrollOffsetMs = 0;
    /**
     * Converts scrolled list pixels into a time offset across the whole video.
     */
    private float msPerPixel; // 每像素对应的时间ms
    /**
     * Converts time within the visible window into indicator pixels.
     */
    private float pixelsPerMs; // 每时间ms对应的像素
    private boolean seekingByUser; // 用户进行seek操作
    private boolean scrolling; // 列表滑动位移超过触摸阈值
    private Handler handler = new Handler();
    private ValueAnimator indicatorAnimator;
    private ThumbnailExtractor thumbnailExtractor;
    private int touchSlop;

    /**
     * Every second, checks whether playback has passed the window end and loops back if so. A run
     * can therefore overshoot clipEndMs by up to a second. It is removed on pause and on destroy.
     */
    private Runnable loopRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            loopIfPastEnd();
            handler.postDelayed(this, 1000);
        }
    };

    private boolean checkVideoValid()
    {
        // On any failed check this shows a delayed error, finishes the activity and returns false;
        // touchSlop is read only on success.
        videoPath = getIntent().getStringExtra("path");
        // 1.路径是否为空
        if (FileUtils.isEmptyPath(videoPath))
        {
            ToastHelper.showErrorDelayed(R.string.toast_video_crop_error, 300);
            finish();
            // 2.时长是否超过限制
        } else
        {
            VideoDuration duration = new VideoDuration(videoPath);
            videoDurationMs = duration.extractDuration();
            duration.release();
            // 300000 ms is a five-minute limit.
            if (videoDurationMs > 300000L)
            {
                ToastHelper.showErrorDelayed(R.string.toast_video_duration_limit_error, 300);
                finish();
                // 3.文件大小是否超过限制
            } else if (new File(videoPath).length() / 1024 / 1024 > 500L)
            {
                ToastHelper.showErrorDelayed(R.string.toast_video_size_limit_error, 300);
                finish();
            } else
            {
                touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
                return true;
            }
        }
        return false;
    }

    private void bindViews()
    {
        videoView = findViewById(R.id.uVideoView);
        indicatorView = findViewById(R.id.iv_position);
        thumbnailList = findViewById(R.id.list_thumbnail);
        thumbnailList.setLayoutManager(new FixLinearLayoutManager(this,
                FixLinearLayoutManager.HORIZONTAL, false));
        thumbnailList.addOnScrollListener(scrollListener);
        startTimeText = findViewById(R.id.tv_start_time);
        endTimeText = findViewById(R.id.tv_end_time);
        durationText = findViewById(R.id.tv_duration);
    }

    private void updateTimeLabels()
    {
        startTimeText.setText(DateUtils.formatDuration(clipStartMs));
        endTimeText.setText(DateUtils.formatDuration(clipEndMs));
        // Shows whole seconds only; a 9999 ms window reads "9s".
        durationText.setText(String.format(Locale.getDefault(), "%ds",
                (clipEndMs - clipStartMs) / 1000l));
    }

    private void setupThumbnails()
    {
        long duration = videoDurationMs;
        // 每屏显示10帧视频
        int listWidth = ViewUtils.getScreenWidth(this) - edgeMargin * 2;
        float totalWidth = listWidth;
        int frameCount = 10;
        int rangeMode = 0; // 0=固定范围 1=浮动范围
        // 1.时长不超过10s，固定显示全部时长
        if (duration <= 10000L)
        {
            rangeMode = 0;
            frameCount = 10;
            // 2.时长大于10s，浮动显示
        } else
        {
            rangeMode = 1;
            // One frame per second for long videos. For example, 25300 ms gives 25 frames and a
            // strip 2.5 list widths wide. This count is always at least 10, so the extractor's
            // frameCount - 1 divisor is never zero.
            frameCount = (int) (1f * duration / 10000 * 10);
            totalWidth = totalWidth * frameCount / 10f;
        }
        List<ThumbnailInfo> thumbs = new ArrayList<>(frameCount);
        for (int i = 0; i < frameCount; i++)
        {
            ThumbnailInfo info = new ThumbnailInfo();
            info.index = i;
            thumbs.add(info);
        }
        RecyclerView.ItemDecoration spacingItemDecoration = new SpacingItemDecoration(edgeMargin,
                frameCount);
        thumbnailList.addItemDecoration(spacingItemDecoration);
        thumbnailAdapter = new ClipThumbAdapter(this, thumbs, thumbWidth);
        thumbnailList.setAdapter(thumbnailAdapter);

        int thumbHeight = DensityUtils.dp2pxByContext(this, 55);
        if (rangeMode != 0)
        {
            // For long videos the slider always spans a fixed 10 s window, and scrolling the strip
            // shifts that window through the video.
            rangeSeekBar = new VideoRangeSlider(this, 0, 10000, thumbHeight);
            rangeSeekBar.setMinTime(0);
            rangeSeekBar.setMaxTime(10000);
        } else
        {
            rangeSeekBar = new VideoRangeSlider(this, 0, duration, thumbHeight);
            rangeSeekBar.setMinTime(0);
            rangeSeekBar.setMaxTime(duration);
        }
        // The slider keeps at least 3 s between its handles.
        rangeSeekBar.setMinRangeDuration(3000L);
        rangeSeekBar.setOnRangeChangeListener(rangeListener);
        LinearLayout seekLayout = findViewById(R.id.layout_seek);
        seekLayout.addView(rangeSeekBar);

        thumbnailExtractor = new ThumbnailExtractor(thumbWidth, thumbHeight, this, videoPath,
                0, duration, frameCount);
        thumbnailExtractor.start();

        clipStartMs = 0;
        clipEndMs = rangeMode != 0 ? 10000 : duration;
        // For 25300 ms over a 960 px list, totalWidth is 2400 and msPerPixel is about 10.54.
        // pixelsPerMs is 960 / 10000 = 0.096.
        msPerPixel = 1f * videoDurationMs / totalWidth;
        pixelsPerMs = 1f * listWidth / (clipEndMs - clipStartMs);
    }

    private void setupVideoPlayer()
    {
        videoView.setVideoPath(videoPath);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // When a seek completes, playback restarts unless a drag is in progress. This is
                // how seeks on scroll idle, slider release and onResume resume playing.
                mp.setOnSeekCompleteListener(new MediaPlayer
                        .OnSeekCompleteListener()
                {
                    @Override
                    public void onSeekComplete(MediaPlayer mp)
                    {
                        // 跳转结束后，若用户未在拖动，则自动播放
                        if (!seekingByUser)
                        {
                            startPlayback();
                        }
                    }
                });
            }
        });
        startPlayback();
        updateTimeLabels();
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener()
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            super.onScrollStateChanged(recyclerView, newState);
            // When scrolling stops and the video is paused, seeking to the window start triggers
            // the seek-complete restart.
            if (newState == RecyclerView.SCROLL_STATE_IDLE)
            {
                seekingByUser = false;
                if (videoView != null && !videoView.isPlaying())
                {
                    videoView.seekTo((int) clipStartMs);
                }
            } else
            {
                seekingByUser = true;
                // Only a scroll already past the touch slop pauses playback.
                if (scrolling && videoView != null && videoView.isPlaying())
                {
                    pausePlayback();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            super.onScrolled(recyclerView, dx, dy);
            seekingByUser = false;

            int offset = getScrollOffset();
            // 位移小于触摸阈值时不视为滑动
            if (Math.abs(lastScrollX - offset) < touchSlop)
            {
                scrolling = false;
            } else
            {
                scrolling = true;
                // 最左边
                if (offset == -edgeMargin)
                {
                    // At the far left the offset is -edgeMargin, because the first item's left
                    // inset puts its left edge at edgeMargin.
                    scrollOffsetMs = 0;
                } else
                {
                    if (videoView != null && videoView.isPlaying())
                    {
                        pausePlayback();
                    }
                    seekingByUser = true;
                    // offset + edgeMargin is the scrolled distance in pixels. For example, 500 px
                    // at 10.54 ms/px gives an offset of 5270 ms.
                    scrollOffsetMs = (long) (msPerPixel * (offset + edgeMargin));
                }
                clipStartMs = rangeSeekBar.getMinTime() + scrollOffsetMs;
                clipEndMs = rangeSeekBar.getMaxTime() + scrollOffsetMs;
                videoView.seekTo((int) clipStartMs);
                updateTimeLabels();
                lastScrollX = offset;
            }
        }
    };

    private int getScrollOffset()
    {
        LinearLayoutManager llm = (LinearLayoutManager) thumbnailList.getLayoutManager();
        int position = llm.findFirstVisibleItemPosition();
        View child = llm.findViewByPosition(position);
        // Assumes all items share one width and that a first visible item exists. With the first
        // item inset by edgeMargin, this evaluates to the scrolled pixels minus edgeMargin.
        return position * child.getWidth() - child.getLeft();
    }

    private final VideoRangeSlider.OnRangeChangeListener rangeListener =
            new VideoRangeSlider
                    .OnRangeChangeListener()
            {
                @Override
                public void onRangeChanged(VideoRangeSlider view, long minValue,
                        long maxValue, int viewAction, boolean isMin,
                        VideoRangeSlider.ThumbType pressedThumb)
                {
                    // The slider reports times within the visible window, so the scroll offset is
                    // added to get times in the whole video.
                    clipStartMs = scrollOffsetMs + minValue;
                    clipEndMs = scrollOffsetMs + maxValue;
                    updateTimeLabels();
                    switch (viewAction)
                    {
                        // Touching a handle pauses playback and hides the indicator.
                        case MotionEvent.ACTION_DOWN:
                            seekingByUser = false;
                            pausePlayback();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            seekingByUser = true;
                            // Dragging previews the frame under whichever handle is moving.
                            videoView.seekTo((int) (pressedThumb == VideoRangeSlider.ThumbType.MIN ? clipStartMs : clipEndMs));
                            break;
                        case MotionEvent.ACTION_UP:
                            seekingByUser = false;
                            // Releasing seeks back to the window start, and the seek-complete
                            // listener then resumes looping playback.
                            videoView.seekTo((int) clipStartMs);
                            break;
                    }
                }
            };

    private void startIndicatorAnimation()
    {
        if (indicatorView.getVisibility() == View.GONE)
        {
            indicatorView.setVisibility(View.VISIBLE);
        }
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorView.getLayoutParams();
        // Positions are taken relative to the visible window, and the duration in ms equals the
        // window length, so the indicator moves in real time. For example, window 2000..8000 ms
        // with no offset, 0.096 px/ms and a 60 px margin runs from 252 to 828 px over 6000 ms.
        indicatorAnimator = ValueAnimator
                .ofInt((int) (edgeMargin + (clipStartMs - scrollOffsetMs) * pixelsPerMs),
                        (int) (edgeMargin + (clipEndMs - scrollOffsetMs) * pixelsPerMs))
                .setDuration((clipEndMs - scrollOffsetMs) - (clipStartMs - scrollOffsetMs));
        indicatorAnimator.setInterpolator(new LinearInterpolator());
        indicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)//当animatedFraction改变时会执行本回调
            {
                params.leftMargin = (int) animation.getAnimatedValue();
                indicatorView.setLayoutParams(params);
            }
        });
        indicatorAnimator.start();
    }

    private void startPlayback()
    {
        videoView.start();
        indicatorView.clearAnimation();
        if (null != indicatorAnimator && indicatorAnimator.isRunning())
        {
            indicatorAnimator.cancel();
        }
        startIndicatorAnimation();
        // Removing the callback before posting it keeps a single loop check running, even across
        // repeated starts.
        handler.removeCallbacks(loopRunnable);
        handler.post(loopRunnable);
    }

    private void loopIfPastEnd()
    {
        // Once past the window end, playback jumps back to the start and the indicator animation
        // restarts from the left edge.
        if (videoView.getCurrentPosition() >= clipEndMs)
        {
            videoView.seekTo((int) clipStartMs);
            indicatorView.clearAnimation();
            if (null != indicatorAnimator && indicatorAnimator.isRunning())
            {
                indicatorAnimator.cancel();
            }
            startIndicatorAnimation();
        }
    }

    private void pausePlayback()
    {
        seekingByUser = false;
        if (null != videoView && videoView.isPlaying())
        {
            videoView.pause();
            handler.removeCallbacks(loopRunnable);
        }
        // The indicator is hidden while paused; startIndicatorAnimation shows it again.
        if (indicatorView.getVisibility() == View.VISIBLE)
        {
            indicatorView.setVisibility(View.GONE);
        }
        indicatorView.clearAnimation();
        if (null != indicatorAnimator && indicatorAnimator.isRunning())
        {
            indicatorAnimator.cancel();
        }
    }

    @Override
    public void onThumbnail(ThumbnailInfo info)
    {
        // Thumbnails are posted to the main thread by the extractor and can arrive after this
        // activity is destroyed.
        if (isDestroyed())
            return;
        if (null != thumbnailAdapter && null != info)
            thumbnailAdapter.addOrUpdateClip(info);
    }

    protected void finishWithResult(final String localPath)
    {
        dismissProgressDialog();
        // submit calls this from a pool thread, so the result is set on the main thread. A null
        // path still returns RESULT_OK, but without the "result" extra.
        ThreadUtils.postToMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                Intent successIntent = getIntent();
                if (null != localPath)
                {
                    successIntent.putExtra("result", new PictureMedia(localPath, 2));
                    setResult(RESULT_OK, successIntent);
                } else
                {
                    setResult(RESULT_OK, successIntent);
                }
                onBackPressed();
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        if (checkVideoValid())
        {
            bindViews();
            setupThumbnails();
            setupVideoPlayer();
        }
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_video_clip;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        fadeDownOutTransition();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (null != indicatorAnimator)
            indicatorAnimator.cancel();
        if (null != videoView)
            videoView.release();
        if (null != thumbnailList)
            thumbnailList.removeOnScrollListener(scrollListener);
        // Cancelling the extractor also deletes the thumbnail cache folder.
        if (null != thumbnailExtractor)
            thumbnailExtractor.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (null != videoView && videoView.isPlaying())
        {
            pausePlayback();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (null != videoView)
        {
            // Returning to the screen seeks to the window start; the seek-complete listener then
            // resumes playback.
            videoView.seekTo((int) clipStartMs);
        }
    }

    public void submit(View view)
    {
        showProgressDialog(false);
        ThreadUtils.submitToTaskPool(new Runnable()
        {
            @Override
            public void run()
            {
                String exportedPath = null;
                // 1.若没有拖动滑动条，则不需要裁剪
                if (clipEndMs - clipStartMs < videoDurationMs)
                {
                    try
                    {
                        File outputFile = new File(CacheManager.getFilesFolder
                                (App.instance).getAbsolutePath() + File.separator + System
                                .currentTimeMillis() + ".cache");
                        new VideoTrimmer().setStartTime(clipStartMs).setEndTime(clipEndMs)
                                .setInputPath(videoPath).setOutputPath(outputFile
                                .getAbsolutePath()).export();
                        exportedPath = outputFile.getAbsolutePath();
                    } catch (IOException e)
                    {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else
                {
                    File mediaFile = CacheManager.createMediaFile(App.instance, "", 2);
                    if (FileUtils.copyFile(new File(videoPath), mediaFile))
                    {
                        exportedPath = mediaFile.getAbsolutePath();
                    }
                }
                // 2.每毫秒字节数不小于500，则压缩
                if (null != exportedPath)
                {
                    try
                    {
                        File exportedFile = new File(exportedPath);
                        // Bytes per millisecond of the window. For example, 40 MB over 10000 ms is
                        // about 4194 bytes/ms, which is at least 500, so the file is compressed.
                        if (exportedFile.length() / (clipEndMs - clipStartMs) < 500L)
                        {
                            finishWithResult(exportedPath);
                        } else
                        {
                            finishWithResult(MediaController.getInstance()
                                    .compressVideo(App.instance, Uri.fromFile(exportedFile)
                                                    .toString(),
                                            CacheManager.getFilesFolder(activity)
                                                    .getAbsolutePath()));
                            // The uncompressed intermediate file is removed after compression; if
                            // compression throws, the uncompressed path is returned instead.
                            exportedFile.delete();
                        }
                    } catch (Exception e)
                    {
                        ThrowableExtension.printStackTrace(e);
                        finishWithResult(exportedPath);
                    }
                } else
                {
                    finishWithResult((String) null);
                }
            }
        });
    }
}
