/*
 * Drives the video submission screen against the stub server, from the source dialog through
 * RecordActivity to the uploaded video being shown as in review. The recorder's result is passed
 * back to the screen by hand. The test then waits for the stored user to hold the video, its
 * thumbnail and the in-review hint.
 */
package com.alvevo.international.business.self.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alvevo.international.R;
import com.alvevo.international.data.account.UserConfig;
import com.duanqu.qupai.android.app.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.alvevo.international.business.register.ui.AccountFlow.await;
import static com.alvevo.international.business.register.ui.AccountFlow.open;
import static com.alvevo.international.business.register.ui.AccountFlow.signInRegistered;
import static com.alvevo.international.business.register.ui.AccountFlow.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoSubmitActivityTest {

    @Test
    public void aRecordedVideoIsUploadedAndShownAsInReview() throws Exception {
        startServer();
        signInRegistered("5550100090");
        // Camera and audio permission are granted before the record item is picked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoSubmitActivity activity = open(VideoSubmitActivity.class);

        activity.showVideoSourceDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog.findViewById(R.id.list_view);
        // Clicks the dialog's first item, which must start RecordActivity for a result.
        items.performItemClick(items, 0, 0);

        // The record page (the recorder SDK's stand-in) writes the video and its thumbnail.
        Intent record = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecordActivity.class.getName(), record.getComponent().getClassName());
        // setup() takes the recorder through create, start and resume, and by then it must have
        // set RESULT_OK.
        RecordActivity recorder = Robolectric.buildActivity(RecordActivity.class, record).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        // Robolectric does not route the result by itself, so the recorder's result intent is
        // handed back under the request intent.
        shadowOf(activity).receiveResult(record, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());

        // The upload runs after the result arrives, so the wait polls the stored user.
        await("video uploaded", () -> UserConfig.getUser().getVideo() != null);
        assertNotNull(UserConfig.getUser().getVideoThumbnail());
        assertEquals(2, UserConfig.getUser().getVideoState());
        await("hint shown", () -> activity.getString(R.string.video_auth_ing)
                .equals(((TextView) activity.findViewById(R.id.tv_hint)).getText().toString()));
    }
}
