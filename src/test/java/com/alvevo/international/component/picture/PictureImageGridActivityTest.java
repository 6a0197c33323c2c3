package com.alvevo.international.component.picture;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alvevo.international.R;
import com.alvevo.international.component.picture.model.PictureConfig;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.picture.ui.PictureImageGridActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PictureImageGridActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The device's media store: the rows a test puts in it. */
    public static class MediaProvider extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private File photo(String dir, String name) throws Exception {
        File parent = new File(folder.getRoot(), dir);
        parent.mkdirs();
        File file = new File(parent, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        MediaProvider.rows.add(new Object[]{file.getPath(), name, 1700000000L + MediaProvider.rows.size(), "image/jpeg", file.length(), (long) MediaProvider.rows.size()});
        return file;
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void foldersAreListedAndPickedPhotosAreReturned() throws Exception {
        MediaProvider.rows.clear();
        photo("Camera", "a.jpg");
        photo("Camera", "b.jpg");
        photo("Download", "c.jpg");
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        PictureConfig config = new PictureConfig.Builder().setMaxSelectNum(2).setShowCamera(false).build();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureImageGridActivity.class)
                .putExtra("function_config", config);
        ActivityController<PictureImageGridActivity> controller = Robolectric.buildActivity(PictureImageGridActivity.class, intent).setup();
        PictureImageGridActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 3);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);

        // The three photos of both folders are in the "all" folder; pick the first two.
        int checks = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View check = grid.getChildAt(i).findViewById(R.id.ll_check);
            if (check != null && checks++ < 2) {
                check.performClick();
            }
        }
        assertEquals(3, checks);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.id_ll_ok).performClick();
        idleUntil(activity::isFinishing);

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<PictureMedia> picked = result.getParcelableArrayListExtra("result");
        assertNotNull(picked);
        assertEquals(2, picked.size());
    }
}
