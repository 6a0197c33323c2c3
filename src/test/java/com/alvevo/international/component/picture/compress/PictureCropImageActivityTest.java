/*
 * Checks that the crop screen keeps only the part of a panned photo under its frame, refuses when
 * none of the photo is under it, and that its result reaches the grid as the media's cut path. It
 * reuses the grid test's provider and helpers and builds the crop activity from a marshalled copy
 * of the grid's request. It drives the activity with raw touch events, then passes the crop result
 * back to the grid by hand.
 */
package com.alvevo.international.component.picture.compress;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvevo.international.R;
import com.alvevo.international.component.picture.PictureImageGridActivityTest;
import com.alvevo.international.component.picture.PictureImageGridActivityTest.MediaProvider;
import com.alvevo.international.component.picture.model.PictureConfig;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.picture.ui.PictureImageGridActivity;
import com.alvevo.international.widget.CropView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static com.alvevo.international.component.picture.PictureImageGridActivityTest.delivered;
import static com.alvevo.international.component.picture.PictureImageGridActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureCropImageActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void touch(Activity activity, int action, float x, float y) {
        // Down time and event time are the same and meta state is 0; the event goes through the
        // activity's dispatch like a screen touch.
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Drags the photo by (dx, dy), starting above the frame. */
    private static void pan(Activity activity, float dx, float dy, float y) {
        // Down, one move and up at x 160; the single move carries the whole displacement.
        touch(activity, MotionEvent.ACTION_DOWN, 160, y);
        touch(activity, MotionEvent.ACTION_MOVE, 160 + dx, y + dy);
        touch(activity, MotionEvent.ACTION_UP, 160 + dx, y + dy);
    }

    @Test
    public void theFrameOverThePannedPhotoIsCroppedAndReturned() throws Exception {
        File photo = new File(folder.newFolder("Camera"), "square.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaProvider.rows.clear();
        // Same column layout as the grid test's photo(), with one image row.
        MediaProvider.rows.add(new Object[]{photo.getPath(), "square.jpg", 1700000000L, "image/jpeg", photo.length(), 1L});
        // As the profile screen asks: one photo, cropped.
        PictureImageGridActivity grid = PictureImageGridActivityTest.openGrid(new PictureConfig.Builder()
                .setSelectMode(2).setEnableCrop(true).setShowCamera(false).build(), photo);
        // The only tile is the square photo; with crop on, tapping it starts the crop screen for a
        // result.
        PictureImageGridActivityTest.tiles(grid).get(0).performClick();
        Intent cropIntent = shadowOf(grid).getNextStartedActivityForResult().intent;

        PictureCropImageActivity crop = Robolectric.buildActivity(PictureCropImageActivity.class, delivered(cropIntent)).setup().get();
        CropView frame = crop.findViewById(R.id.crop_view);
        // Polled because the frame becomes visible only after the photo has loaded.
        idleUntil(() -> frame.getVisibility() == View.VISIBLE);
        // Draws the view once onto a bitmap of its own size before its crop rect is read.
        frame.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect rect = frame.getCropRect();
        // The square photo fills the frame (160 px shown 2x on the 320 px wide screen).
        assertEquals(320, rect.width());

        // Drag the photo right past the frame: nothing of it is under the frame, so nothing is cropped.
        View done = ((ViewGroup) frame.getParent()).getChildAt(2);
        // 400 px right moves the photo, shown 320 px wide, completely past the 320 px frame.
        pan(crop, 400, 0, rect.top / 2f);
        done.performClick();
        // Done refuses an empty crop, so the activity stays open.
        assertFalse(crop.isFinishing());

        // Back to a quarter of the frame right, and down as much: the frame sticks out left of and above it.
        pan(crop, -320, 80, rect.top / 2f);
        done.performClick();
        assertTrue(crop.isFinishing());

        // Only the photo under the frame is kept: its top-left 120 x 120 pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // resultPath comes from the grid's own request, so the crop is written where the grid
        // asked for it.
        BitmapFactory.decodeFile(cropIntent.getStringExtra("resultPath"), bounds);
        assertEquals(120, bounds.outWidth);
        assertEquals(120, bounds.outHeight);

        // The two activities were built separately, so the crop's result is passed to the grid by
        // hand.
        shadowOf(grid).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<PictureMedia> result = shadowOf(grid).getResultIntent().getParcelableArrayListExtra("result");
        assertEquals(cropIntent.getStringExtra("resultPath"), result.get(0).getCutPath());
    }
}
