/*
 * Drives the video screen against a stub server started for each test. ShadowVideoView records the
 * path given to the view and keeps the listeners the activity set, so the test fires the prepared
 * and error callbacks by hand and plays no media. It checks that a URL is played directly and that
 * the loading cover hides once the video is prepared. It also checks that an error shows a tip
 * whose confirm finishes the screen. Last, a file already present at CacheManager's cache path for
 * a URL must be played instead of that URL.
 */
package com.alvevo.international.business.other.ui;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import com.alvevo.international.R;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

import static com.alvevo.international.business.register.ui.AccountFlow.await;
import static com.alvevo.international.business.register.ui.AccountFlow.open;
import static com.alvevo.international.business.register.ui.AccountFlow.startServer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A profile's video, opened with the extras VideoPlayActivity.start puts. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

    /**
     * Created in setUp through startServer, which also clears the opened-activity list and the
     * remembered toast; it is stopped after each test.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The thumbnail extra is the video URL with .jpg appended; the assertions read only the video
     * path.
     */
    private static VideoPlayActivity play(String url) {
        return open(VideoPlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("videoUri", url).putExtra("videoThumbnail", url + ".jpg"));
    }

    @Test
    public void playsTheUrlOrItsCachedCopyAndLeavesOnAnError() throws Exception {
        String url = server.baseUrl() + "files/clip.mp4";
        VideoPlayActivity activity = play(url);
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_view));
        assertEquals(url, video.getVideoPath());
        // START shows that the activity called start on the view before any prepared callback.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        View loading = activity.findViewById(R.id.layout_bg);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Calls the listener the activity registered, as the platform would once the video is
        // ready.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        await("loading hidden", () -> loading.getVisibility() == View.INVISIBLE);

        // A playback error: the tip, then back.
        video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The tip is the most recent dialog shown; pressing its confirm button is expected to
        // finish the activity.
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.btn_confirm).performClick();
        await("back", activity::isFinishing);

        // A downloaded copy is played from the cache instead of the URL.
        String cachedUrl = server.baseUrl() + "files/cached.mp4";
        File cached = new File(CacheManager.getCachePath(RuntimeEnvironment.getApplication(), cachedUrl));
        cached.getParentFile().mkdirs();
        // A few bytes are written so that a non-empty file exists at the cache path; its content
        // is never played.
        Files.write(cached.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // A second activity is opened for the cached URL, and its view must receive the local
        // file's path.
        VideoView cachedView = play(cachedUrl).findViewById(R.id.video_view);
        assertEquals(cached.getAbsolutePath(), shadowOf(cachedView).getVideoPath());
    }
}
