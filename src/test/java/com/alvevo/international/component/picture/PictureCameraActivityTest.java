/*
 * Checks that the camera picker activity asks a camera app for a photo and returns the file it
 * asked for. The test signs in against the account test server, registers a camera app with the
 * package manager and grants permissions. It then opens the activity with a config and waits for
 * the capture request. Last, it writes a JPEG to the path the activity keeps in its photoPath
 * field, answers with RESULT_OK and reads the returned media list.
 */
package com.alvevo.international.component.picture;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.alvevo.international.component.picture.model.PictureConfig;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.picture.ui.PictureCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.alvevo.international.business.register.ui.AccountFlow.await;
import static com.alvevo.international.business.register.ui.AccountFlow.open;
import static com.alvevo.international.business.register.ui.AccountFlow.signInRegistered;
import static com.alvevo.international.business.register.ui.AccountFlow.startServer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureCameraActivityTest {

    @Test
    public void theCameraPhotoIsReturned() throws Exception {
        startServer();
        signInRegistered("5550100091");
        // A camera app on the device.
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // This resolver entry gives the package manager an app for the ACTION_IMAGE_CAPTURE
        // intent; without one, no app would match it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        PictureConfig config = new PictureConfig.Builder().setSelectMode(3).build();
        PictureCameraActivity activity = open(PictureCameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PictureCameraActivity.class).putExtra("function_config", config));
        // The capture request may be started after open returns, so the test polls for it before
        // taking it off the queue.
        await("camera started", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // The camera app writes the photo where it was asked to.
        java.lang.reflect.Field pathField = PictureCameraActivity.class.getDeclaredField("photoPath");
        pathField.setAccessible(true);
        String path = (String) pathField.get(activity);
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result intent is empty, so the returned path can come only from the activity's own
        // photoPath, which the last assertion compares with the written file.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());

        await("photo returned", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<PictureMedia> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("result");
        assertEquals(path, result.get(0).getPath());
    }
}
