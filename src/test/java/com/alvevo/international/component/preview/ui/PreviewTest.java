package com.alvevo.international.component.preview.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ListView;

import com.alvevo.international.R;
import com.alvevo.international.base.BaseActivity;
import com.alvevo.international.component.preview.AdoreImagePreview;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.widget.CustomViewPager;
import com.alvevo.international.widget.image.AdoreImageView;
import com.alvevo.international.widget.image.AdoreImageViewTest;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /** A screen of the app that opens the preview. */
    public static class Host extends BaseActivity {
        @Override
        protected int initTitleBar() {
            return -1;
        }

        @Override
        protected void initViews(Bundle savedInstanceState) {
        }
    }

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Backend.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The URL of the picture the current page shows, once it is shown. */
    private static String shownUrl(PreviewBaseActivity preview) {
        AdoreImageView view = (AdoreImageView) preview.pagerAdapter.getCurrentFragment().getView().findViewById(R.id.image_view);
        try {
            java.lang.reflect.Field uri = AdoreImageView.class.getDeclaredField("uri");
            uri.setAccessible(true);
            return AdoreImageViewTest.shown(view) == null ? null : (String) uri.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static PreviewBaseActivity open(Host host, Class<? extends PreviewBaseActivity> type) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Photos of a profile: the preview opens at the tapped one, pages on, and a long press saves the shown photo. */
    @Test
    public void opensAtTheTappedPhotoPagesAndSavesIt() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            urls.add(AdoreImageViewTest.serve(server, "preview" + i + ".png", colors[i]));
        }
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AdoreImagePreview.startPreviewUrls(host, urls, urls, 1, null);
        PreviewBaseActivity preview = open(host, PreviewCommonActivity.class);

        CustomViewPager pager = preview.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        pager.setOffscreenPageLimit(2); // no page's view goes while its picture still loads
        AdoreImageViewTest.waitFor(() -> shownUrl(preview) != null && shownUrl(preview).contains("preview1"));
        pager.setCurrentItem(2);
        AdoreImageViewTest.waitFor(() -> shownUrl(preview) != null && shownUrl(preview).contains("preview2"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        preview.pagerAdapter.getCurrentFragment().b(pager, 10, 10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog.findViewById(R.id.list_view);
        items.performItemClick(items.getChildAt(0), 0, 0);
        File dir = new File(CacheManager.getPictureDir());
        AdoreImageViewTest.waitFor(() -> dir.listFiles() != null && dir.listFiles().length > 0);
        File saved = dir.listFiles()[0];
        assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    /** Photos picked for a post: the local preview shows the files, and deleting one reports it. */
    @Test
    public void localPreviewShowsPickedFiles() throws Exception {
        List<String> paths = new ArrayList<>();
        for (int color : new int[]{Color.YELLOW, Color.CYAN}) {
            Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            File file = File.createTempFile("picked", ".png");
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            java.nio.file.Files.write(file.toPath(), out.toByteArray());
            paths.add(file.getPath());
        }
        List<String> deleted = new ArrayList<>();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AdoreImagePreview.DeleteCallback callback = new AdoreImagePreview.DeleteCallback() {
            @Override
            public void onDelete(String path, int position) {
                deleted.add(path + "@" + position);
            }

            @Override
            public void onPageChanged(int oldPosition, int position) {
            }

            @Override
            public android.widget.ImageView getSourceView(String url, int position) {
                return null;
            }
        };
        AdoreImagePreview.startLocalPreview(host, paths, null, 1, true, callback);
        PreviewBaseActivity preview = open(host, PreviewLocalActivity.class);

        AdoreImageViewTest.waitFor(() -> shownUrl(preview) != null && shownUrl(preview).endsWith(new File(paths.get(1)).getName()));
        ((PreviewCommonActivity) preview).deletePhoto();
        assertEquals(Arrays.asList(paths.get(1) + "@0"), deleted);
        assertTrue(callback != null);
        assertTrue(preview.previewInfos.size() == 1);
    }
}
