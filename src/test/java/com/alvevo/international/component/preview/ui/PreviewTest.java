/*
 * Exercises the two photo preview screens against a stub backend started once for the class. The
 * common preview is opened from another member's profile album; the local preview is opened from
 * photos picked for a post. shownUrl tells which picture the current page has finished showing,
 * and the tests poll it to follow paging. The second test also deletes a photo and checks that
 * both the preview and the post drop it.
 */
package com.alvevo.international.component.preview.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.alvevo.international.R;
import com.alvevo.international.business.community.ui.PostPublishActivity;
import com.alvevo.international.business.user.ui.OthersCenterActivity;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.alvevo.international.component.picture.ui.PictureImageGridActivity;
import com.alvevo.international.data.account.CacheManager;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.widget.CustomViewPager;
import com.alvevo.international.widget.image.AdoreImageView;
import com.alvevo.international.widget.image.AdoreImageViewTest;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import static com.alvevo.international.business.register.ui.AccountFlow.await;
import static com.alvevo.international.business.register.ui.AccountFlow.awaitStarted;
import static com.alvevo.international.business.register.ui.AccountFlow.member;
import static com.alvevo.international.business.register.ui.AccountFlow.open;
import static com.alvevo.international.business.register.ui.AccountFlow.post;
import static com.alvevo.international.business.register.ui.AccountFlow.signInRegistered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * Shared by both tests and stopped once after the last of them.
     */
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
        // The picture view of the page the pager currently shows.
        AdoreImageView view = (AdoreImageView) preview.pagerAdapter.getCurrentFragment().getView().findViewById(R.id.image_view);
        try {
            java.lang.reflect.Field uri = AdoreImageView.class.getDeclaredField("uri");
            uri.setAccessible(true);
            // uri is private and read by reflection; it is returned only once
            // AdoreImageViewTest.shown reports a picture, so while a page still loads the pollers
            // get null and keep waiting.
            return AdoreImageViewTest.shown(view) == null ? null : (String) uri.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Photos of a profile: the preview opens at the tapped one, pages on, and a long press saves the shown photo. */
    @Test
    public void opensAtTheTappedPhotoPagesAndSavesIt() throws Exception {
        // The returned token lets the test post photos as this member.
        String token = member("5550900001", "Dee");
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            // Each of the three photos is a PNG of a different colour served by the stub backend,
            // posted to the member's album by URL.
            post("photo/addPhoto", token, "url", AdoreImageViewTest.serve(server, "preview" + i + ".png", colors[i]));
        }
        User user = new User();
        // The profile's uid is the backend's uid for the member made above.
        user.setUid(Backend.uidOf("tel:(1)5550900001"));
        // Signing in as a second member makes the profile someone else's.
        signInRegistered("5550900002");
        OthersCenterActivity profile = open(OthersCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OthersCenterActivity.class).putExtra("user", user).putExtra("isrefresh", true));
        RecyclerView album = profile.findViewById(R.id.user_album);
        await("photos", () -> album.getChildCount() == 3);
        // Tapping the second photo should open the preview at page 1, which the next assertion
        // checks.
        album.getChildAt(1).performClick();
        PreviewBaseActivity preview = open(PreviewCommonActivity.class, awaitStarted(PreviewCommonActivity.class));

        CustomViewPager pager = preview.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        pager.setOffscreenPageLimit(2); // no page's view goes while its picture still loads
        // The served file names differ only in their index, so containing "preview1" identifies
        // the second photo.
        AdoreImageViewTest.waitFor(() -> shownUrl(preview) != null && shownUrl(preview).contains("preview1"));
        pager.setCurrentItem(2);
        AdoreImageViewTest.waitFor(() -> shownUrl(preview) != null && shownUrl(preview).contains("preview2"));

        // Storage permissions are granted just before the save is triggered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        preview.pagerAdapter.getCurrentFragment().b(pager, 10, 10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = dialog.findViewById(R.id.list_view);
        // Clicks the first entry of the dialog's list.
        items.performItemClick(items.getChildAt(0), 0, 0);
        File dir = new File(CacheManager.getPictureDir());
        // Polled because the file is written after the click returns.
        AdoreImageViewTest.waitFor(() -> dir.listFiles() != null && dir.listFiles().length > 0);
        File saved = dir.listFiles()[0];
        // Decoding the saved file shows it is a readable image of width 40, not just a file that
        // exists.
        assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    /** Photos picked for a post: the local preview shows the tapped file, and deleting it takes it off the post. */
    @Test
    public void localPreviewShowsPickedFiles() throws Exception {
        signInRegistered("5550900003");
        PostPublishActivity publish = open(PostPublishActivity.class);
        RecyclerView album = publish.findViewById(R.id.recycler_view);
        // Before anything is picked the album holds a single cell.
        await("add cell", () -> album.getChildCount() == 1);
        album.getChildAt(0).performClick();
        // The picker is only recorded as started; its result is made up below.
        Intent picker = awaitStarted(PictureImageGridActivity.class);
        ArrayList<PictureMedia> picked = new ArrayList<>();
        for (int color : new int[]{Color.YELLOW, Color.CYAN}) {
            // Each picked photo is a 20 x 20 PNG of one colour, its compress path equal to its
            // path.
            Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            File file = File.createTempFile("picked", ".png");
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            java.nio.file.Files.write(file.toPath(), out.toByteArray());
            PictureMedia media = new PictureMedia(file.getPath(), 1);
            media.setCompressPath(file.getPath());
            picked.add(media);
        }
        // Answers the recorded picker request as the grid does, with the media list under
        // "result".
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("result", picked));
        // Three cells: the two picked photos plus the cell that was already there.
        await("picked photos", () -> album.getChildCount() == 3);
        album.getChildAt(1).performClick();
        PreviewBaseActivity preview = open(PreviewLocalActivity.class, awaitStarted(PreviewLocalActivity.class));

        // The page shown is expected to be the second picked file, matched by its file name.
        AdoreImageViewTest.waitFor(() -> shownUrl(preview) != null && shownUrl(preview).endsWith(new File(picked.get(1).getPath()).getName()));
        ((PreviewCommonActivity) preview).deletePhoto();
        // One cell fewer: the deleted photo is gone from the post.
        await("photo taken off the post", () -> album.getChildCount() == 2);
        // The preview's own list loses the photo as well.
        assertTrue(preview.previewInfos.size() == 1);
    }
}
