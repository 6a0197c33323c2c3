package com.alvevo.international.component.video.clip.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import com.alvevo.international.R;
import com.alvevo.international.component.picture.model.PictureMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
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

        assertEquals("10s", ((TextView) activity.findViewById(R.id.tv_duration)).getText().toString());
        activity.submit(null);
        await("clip returned", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        PictureMedia clip = shadowOf(activity).getResultIntent().getParcelableExtra("result");
        assertTrue(new File(clip.getPath()).length() > 0);
    }

    @Test
    public void aVideoOverFiveMinutesIsRefused() throws Exception {
        startServer();
        signInRegistered("5550100093");
        VideoClipActivity activity = openClip(300001);
        assertTrue(activity.isFinishing());
    }
}
