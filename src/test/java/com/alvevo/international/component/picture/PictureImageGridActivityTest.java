/*
 * Drives the media grid picker under Robolectric with a content provider, registered under the
 * authority "media", that serves rows the tests add, each backed by a real file in a temporary
 * folder. The helpers open the grid, poll the main looper until loading is done, lay the
 * RecyclerView out by hand and collect its media tiles. The tests pick across folders with a
 * limit, choose and compress a photo in the preview, take and crop a camera photo, and play a
 * tapped video. Results of started activities are fed back by hand with receiveResult. The rows
 * list is static and shared, so every test clears it first.
 */
package com.alvevo.international.component.picture;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.alvevo.international.R;
import com.alvevo.international.business.register.ui.AccountFlow;
import com.alvevo.international.component.picture.model.PictureConfig;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.picture.adapter.MediaGridAdapter;
import com.alvevo.international.component.picture.ui.PictureImageGridActivity;
import com.alvevo.international.component.picture.ui.PicturePreviewActivity;
import com.alvevo.international.component.picture.ui.PictureVideoPlayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureImageGridActivityTest {

    /**
     * Gives each test a fresh directory for its media files, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The device's media store: the rows a test puts in it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Shared by every provider instance and every test. Each row must have as many values as
         * the projection the activity queries with, in the same order, because MatrixCursor.addRow
         * rejects arrays of another length.
         */
        public static final List<Object[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query returns every row in insertion order, whatever its selection, arguments
            // or sort.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        /**
         * The write operations change nothing and report no rows affected.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes a real 40 x 30 JPEG under folder/dir, then adds a row of path, name, a fixed base
     * plus the row count, MIME type, file size and the row count. For example, the third photo
     * after a clear gets base + 2 and 2, so later photos get larger values in both counted
     * columns.
     */
    public File photo(String dir, String name) throws Exception {
        File parent = new File(folder.getRoot(), dir);
        // mkdirs returns false when the directory already exists; that result is ignored because
        // the directory is usable either way.
        parent.mkdirs();
        File file = new File(parent, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaProvider.rows.add(new Object[]{file.getPath(), name, 1700000000L + MediaProvider.rows.size(), "image/jpeg", file.length(), (long) MediaProvider.rows.size()});
        return file;
    }

    /** Runs the main looper until the condition holds (loaders and tasks run on their own threads); up to 20 s. */
    public static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 800 rounds with a 25 ms sleep give the 20 s limit. Each round first idles the main
        // looper so callbacks posted by background work run; the assertion afterwards fails the
        // test if the condition never held.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Opens the grid the way PictureSelector does and waits until the store's newest file is shown; the grid is laid out. */
    public static PictureImageGridActivity openGrid(PictureConfig config, File newest) throws InterruptedException {
        // MediaStore content URIs use the authority "media", so the activity's media queries reach
        // the test rows.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Granted before the activity is built, so its storage permission checks succeed during
        // setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureImageGridActivity.class)
                .putExtra("function_config", config);
        PictureImageGridActivity activity = Robolectric.buildActivity(PictureImageGridActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Callers pass the last file they added, so the wait ends only once that file has reached
        // the adapter, not as soon as the list is non-empty.
        idleUntil(() -> grid.getAdapter() != null && ((MediaGridAdapter) grid.getAdapter()).getMedias().stream()
                .anyMatch(m -> m.getPath().equals(newest.getPath())));
        // Measuring and laying out at a fixed 1080 x 1920 makes the RecyclerView create child
        // views for its items, which tiles() reads.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return activity;
    }

    /** The intent as the started activity gets it on a device: marshalled, so it holds copies of the extras. */
    public static Intent delivered(Intent intent) {
        // Writing the intent to a Parcel and reading it back yields new extra objects, so the
        // started activity cannot change the caller's objects directly.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read position must go back to 0 after writing, or createFromParcel would start
        // reading at the end of the data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy is already complete, so the parcel can be returned to the pool.
        parcel.recycle();
        return copy;
    }

    /** The grid's media tiles, in order. */
    public static List<View> tiles(PictureImageGridActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only laid-out children holding an ll_check view count, so any other cell in the grid
            // is left out.
            if (grid.getChildAt(i).findViewById(R.id.ll_check) != null) tiles.add(grid.getChildAt(i));
        }
        return tiles;
    }

    @Test
    public void foldersAreListedAndPickedPhotosAreReturned() throws Exception {
        // Clears rows left by any earlier test, since the list is static.
        MediaProvider.rows.clear();
        photo("Camera", "a.jpg");
        photo("Camera", "b.jpg");
        File newest = photo("Download", "c.jpg");
        // With showCamera off, every tile is a photo; a limit of 2 makes one of the three picks
        // fail.
        PictureImageGridActivity activity = openGrid(new PictureConfig.Builder().setMaxSelectNum(2).setShowCamera(false).build(), newest);

        // The three photos of both folders are in the "all" folder; pick them all: only two are taken.
        List<View> tiles = tiles(activity);
        // The "all" folder shows c.jpg, b.jpg and a.jpg from both folders.
        assertEquals(3, tiles.size());
        // Three checks against a limit of two; the final count of two shows that one of them was
        // refused.
        for (View tile : tiles) tile.findViewById(R.id.ll_check).performClick();
        // Runs the UI updates the clicks posted before the folder list is opened.
        shadowOf(Looper.getMainLooper()).idle();

        // Choose the folder "Download" (last: after "all" the folders go by count): its one photo is shown.
        ((View) activity.findViewById(R.id.tv_title).getParent()).performClick();
        // The folder list is shown in a popup, so it is found through the latest popup window, not
        // the activity's views.
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Three rows: "all", then Camera with two photos and Download with one, so Download sits
        // at index 2.
        assertEquals(3, list.getChildCount());
        list.getChildAt(2).performClick();
        assertEquals("Download", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // The grid's data changed, so it is laid out again before its tiles are counted; the old
        // child views would still show three tiles.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        assertEquals(1, tiles(activity).size());

        // Confirming in Download still returns the two photos picked in "all", so picks survive a
        // change of folder.
        activity.findViewById(R.id.id_ll_ok).performClick();
        // Polled because the grid may finish after the click returns.
        idleUntil(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<PictureMedia> picked = result.getParcelableArrayListExtra("result");
        assertNotNull(picked);
        assertEquals(2, picked.size());
    }

    @Test
    public void aPhotoChosenInThePreviewIsReturnedCompressed() throws Exception {
        MediaProvider.rows.clear();
        photo("Camera", "a.jpg");
        File newest = photo("Camera", "b.jpg");
        // Compressed, mode 1, to the given size (here 20 for 40x30 photos); at most one photo.
        PictureConfig config = new PictureConfig.Builder().setCompressFlag(1).setCompressH(20).setCompressW(20)
                .setShowCamera(false).setCompress(true).setSelectMode(1).setMaxSelectNum(1).build();
        PictureImageGridActivity grid = openGrid(config, newest);

        // Tapping a photo opens the preview at it; its check box chooses it, OK confirms.
        tiles(grid).get(0).performClick();
        // The preview is started for a result, so its intent is the one the result is answered to
        // later.
        Intent previewIntent = shadowOf(grid).getNextStartedActivityForResult().intent;
        // delivered() gives the preview its own copies of the extras, so what it picks reaches the
        // grid only through its result intent.
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, delivered(previewIntent)).setup().get();
        // Tile 0 is b.jpg, the newest, which the final path assertion confirms; the preview opens
        // on it and this check picks it.
        preview.findViewById(R.id.ll_check).performClick();
        // At the maximum (one here) the next page's photo is refused.
        ((android.support.v4.view.ViewPager) preview.findViewById(R.id.preview_pager)).setCurrentItem(1);
        preview.findViewById(R.id.ll_check).performClick();
        // The check view stays unselected, which is how the refusal shows.
        assertFalse(preview.findViewById(R.id.check).isSelected());
        preview.findViewById(R.id.id_ll_ok).performClick();
        assertTrue(preview.isFinishing());
        // Advances the main looper 200 ms so delayed work the preview posted runs before its
        // result is handed to the grid.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        // The two activities were built separately, so the preview's result code and intent are
        // passed to the grid by hand.
        shadowOf(grid).receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // Polled because compression can finish after the result is received.
        idleUntil(grid::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        ArrayList<PictureMedia> picked = shadowOf(grid).getResultIntent().getParcelableArrayListExtra("result");
        assertEquals(1, picked.size());
        assertEquals(newest.getPath(), picked.get(0).getPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the image size, without decoding the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picked.get(0).getCompressPath(), bounds);
        // Only the shorter side is checked, so any longer side the compressor keeps passes.
        assertEquals(20, Math.min(bounds.outWidth, bounds.outHeight));
    }

    @Test
    public void aPhotoTakenFromTheGridIsReturnedWithItsCrop() throws Exception {
        MediaProvider.rows.clear();
        File newest = photo("Camera", "a.jpg");
        // A camera app on the device.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // showCamera keeps its default here; the loop below relies on a camera cell being in the
        // grid.
        PictureImageGridActivity grid = openGrid(new PictureConfig.Builder().setSelectMode(2).setEnableCrop(true).build(), newest);

        RecyclerView list = grid.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The camera cell is found by its label text from R.string.picture_camera and clicked.
            if (AccountFlow.shows(list.getChildAt(i), grid.getString(R.string.picture_camera))) list.getChildAt(i).performClick();
        }
        Intent capture = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Empty data again: the grid must use the photo path it chose itself.
        shadowOf(grid).receiveResult(capture, Activity.RESULT_OK, new Intent());

        // The new photo goes to the crop screen, which answers with its own intent holding both paths.
        Intent crop = shadowOf(grid).getNextStartedActivityForResult().intent;
        // Echoing the crop request back as its own result means the expected path and resultPath
        // are read from the request itself.
        shadowOf(grid).receiveResult(crop, Activity.RESULT_OK, new Intent(crop));
        shadowOf(Looper.getMainLooper()).idle();

        // Idling the looper once is enough here; unlike the other tests no polling is needed.
        assertTrue(grid.isFinishing());
        ArrayList<PictureMedia> result = shadowOf(grid).getResultIntent().getParcelableArrayListExtra("result");
        assertEquals(1, result.size());
        assertEquals(crop.getStringExtra("path"), result.get(0).getPath());
        assertEquals(crop.getStringExtra("resultPath"), result.get(0).getCutPath());
    }

    @Test
    public void aTappedVideoIsPlayed() throws Exception {
        MediaProvider.rows.clear();
        File video = new File(folder.newFolder("Movies"), "v.mp4");
        // The file only has to exist with some content; the assertions check the path the player
        // was given and its state, not playback.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        // Same column layout as photo(), written by hand because this row is a video.
        MediaProvider.rows.add(new Object[]{video.getPath(), "v.mp4", 1700000000L, "video/mp4", 1L, 5000L});
        // With showCamera off, tile 0 is the video.
        PictureImageGridActivity grid = openGrid(new PictureConfig.Builder().setType(2).setShowCamera(false).build(), video);

        tiles(grid).get(0).performClick();
        // The player is started with startActivity, not for a result, so the plain
        // started-activity queue is read.
        Intent playIntent = shadowOf(grid).getNextStartedActivity();
        PictureVideoPlayActivity player = Robolectric.buildActivity(PictureVideoPlayActivity.class, playIntent).setup().get();
        ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals(video.getPath(), view.getVideoPath());
        // START means the view was told to play as soon as the screen was set up.
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());

        // At the end the play button comes back and plays it again.
        view.getOnCompletionListener().onCompletion(null);
        View play = player.findViewById(R.id.iv_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        assertEquals(View.INVISIBLE, play.getVisibility());
    }
}
