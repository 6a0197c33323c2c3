/*
 * Opens the preview with the path of a 40 by 30 PNG, calls send and checks the result the activity
 * sets: OK, the same path, the picture's width and height, and no GIF flag.
 */
package com.alvevo.international.business.other.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The chat's picture preview returns the picked photo, its size and GIF flag to the chat. */
@RunWith(RobolectricTestRunner.class)
public class ImageSendPreviewActivityTest {

    @Test
    public void sendReturnsThePhotoToTheChat() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSendPreviewActivity.class);
        intent.putExtra("filePath", photo.getAbsolutePath());
        ImageSendPreviewActivity activity = Robolectric.buildActivity(ImageSendPreviewActivity.class, intent).setup().get();
        // Runs the main looper's pending tasks so work posted during setup has finished before
        // send.
        shadowOf(Looper.getMainLooper()).idle();

        // The decor view is passed as the clicked view for send.
        activity.send(activity.getWindow().getDecorView());

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(photo.getAbsolutePath(), result.getStringExtra("filePath"));
        assertEquals(40, result.getIntExtra("width", 0));
        assertEquals(30, result.getIntExtra("height", 0));
        // The default is true, so a missing extra fails the check as well as a true one.
        assertFalse(result.getBooleanExtra("isGif", true));
    }
}
