/*
 * Opens VideoClipActivity on prepared video files after signing in, and checks the duration shown,
 * the strip of thumbnails, the trim range chosen with the slider, and the clip handed back as the
 * activity result. Durations and frames come from ShadowMediaMetadataRetriever entries registered
 * for each path. The trimmed output is built from a real MP4 written with VideoTrimmerTest's
 * tenSecondTrack. openClip serves cases where only the duration matters, and drag sends one down,
 * move and up gesture.
 */
package com.alvevo.international.component.video.clip.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvevo.international.R;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.video.clip.model.ThumbnailInfo;
import com.alvevo.international.component.video.encode.VideoTrimmerTest;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.nio.file.Files;

import static com.alvevo.international.business.register.ui.AccountFlow.await;
import static com.alvevo.international.business.register.ui.AccountFlow.open;
import static com.alvevo.international.business.register.ui.AccountFlow.signInRegistered;
import static com.alvevo.international.business.register.ui.AccountFlow.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoClipActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes an eight-byte file and registers durationMs for its path, so the duration the
     * activity sees comes from the registered metadata.
     */
    private VideoClipActivity openClip(long durationMs) throws Exception {
        File video = folder.newFile("clip" + durationMs + ".mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return open(VideoClipActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoClipActivity.class)
                .putExtra("path", video.getPath()));
    }

    @Test
    public void aShortVideoIsOfferedWholeAndReturned() throws Exception {
        startServer();
        signInRegistered("5550100092");
        VideoClipActivity activity = openClip(10000);

        // 10000 ms is shown in whole seconds.
        assertEquals("10s", ((TextView) activity.findViewById(R.id.tv_duration)).getText().toString());
        activity.submit(null);
        // The result is read from the activity once it is finishing, so the test waits for that
        // first.
        await("clip returned", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PictureMedia clip = shadowOf(activity).getResultIntent().getParcelableExtra("result");
        // The returned clip must point at a non-empty file.
        assertTrue(new File(clip.getPath()).length() > 0);
    }

    private static void drag(View slider, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // Touches 5 px above the slider's bottom edge, with the three events 50 ms apart.
        float y = slider.getHeight() - 5;
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void thumbnailsAlongTheVideoAndTheChosenRangeTrimmed() throws Exception {
        startServer();
        signInRegistered("5550100094");
        // A real 10 s video with a key frame each second; the decoder gives a frame where the strip asks for one.
        File video = folder.newFile("ten.mp4");
        Movie movie = new Movie();
        movie.addTrack(VideoTrimmerTest.tenSecondTrack());
        try (FileOutputStream out = new FileOutputStream(video)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        // Ten frames spread evenly, the last 800 ms before the end.
        for (long ms : new long[]{0, 1111, 2222, 3333, 4444, 5555, 6666, 7777, 8888, 9200}) {
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), ms * 1000, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        }
        VideoClipActivity activity = open(VideoClipActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoClipActivity.class)
                .putExtra("path", video.getPath()));

        RecyclerView strip = activity.findViewById(R.id.list_thumbnail);
        // The adapter keeps its thumbnails in a private field, read by reflection. Thumbnails fill
        // in asynchronously, so await checks that every entry has a non-empty file.
        java.lang.reflect.Field clipsField = ClipThumbAdapter.class.getDeclaredField("clips");
        clipsField.setAccessible(true);
        List<ThumbnailInfo> clips = (List<ThumbnailInfo>) clipsField.get(strip.getAdapter());
        await("thumbnails", () -> clips.stream().allMatch(c -> c.path != null && new File(c.path).length() > 0));
        assertEquals(10, clips.size());
        // The tenth thumbnail sits at the 9200 ms frame.
        assertEquals(9200, clips.get(9).timeMs);

        // Move the left bound to about a quarter of the way and the right one to about two thirds.
        View slider = ((ViewGroup) activity.findViewById(R.id.layout_seek)).getChildAt(0);
        int width = slider.getWidth();
        drag(slider, 0, width / 4f);
        drag(slider, width, width * 0.65f);
        // The labels show whole seconds, so the bounds read 00:02 and 00:06.
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals("00:06", ((TextView) activity.findViewById(R.id.tv_end_time)).getText().toString());
        assertEquals("3s", ((TextView) activity.findViewById(R.id.tv_duration)).getText().toString());

        activity.submit(null);
        await("clip returned", activity::isFinishing);
        PictureMedia clip = shadowOf(activity).getResultIntent().getParcelableExtra("result");
        // The range is widened to the key frames around it: 2 s to 7 s, 50 of the 100 samples.
        assertEquals(50, MovieCreator.build(clip.getPath()).getTracks().get(0).getSamples().size());
    }

    @Test
    public void aVideoOverFiveMinutesIsRefused() throws Exception {
        startServer();
        signInRegistered("5550100093");
        // 300001 ms is one millisecond over five minutes, and the activity is already finishing
        // once it opens.
        VideoClipActivity activity = openClip(300001);
        assertTrue(activity.isFinishing());
    }
}
