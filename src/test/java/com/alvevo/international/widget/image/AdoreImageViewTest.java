/*
 * Exercises AdoreImageView against images from a server started by Backend, which the class shares
 * across its tests through static start and stop methods. serve writes a one-colour PNG and
 * registers it, and waitFor pumps the main looper until a condition holds. shown pulls the bitmap
 * out of whatever drawable the view holds, returning null for anything else, so a placeholder can
 * be told from an image. The tests cover shapes and error handling, which cache a repeated display
 * came from, and a bitmap the caller recycled.
 */
package com.alvevo.international.widget.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.LinearLayout;

import com.allaren.image.ImageLoader;
import com.allaren.image.decode.ImageInfo;
import com.allaren.image.drawable.BitmapImageDrawable;
import com.allaren.image.drawable.LoadingDrawable;
import com.allaren.image.request.DisplayListener;
import com.allaren.image.request.ErrorCause;
import com.allaren.image.request.ImageSource;
import com.allaren.image.shaper.CircleImageShaper;
import com.allaren.image.util.DrawableUtils;
import com.alvevo.international.component.imageloader.ImageShape;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdoreImageViewTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = Backend.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A PNG of one colour, served by the stub server under /files/name. */
    public static String serve(StubServer server, String name, int color) throws IOException {
        // 40x30 gives the 4:3 ratio that the photo check later tests for.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = File.createTempFile("image", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The URL is baseUrl followed by "files/" and whatever keep returns for this file.
        return server.baseUrl() + "files/" + server.keep(file, name);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks every 10 ms for up to ten seconds. The looper idles before each check, so
        // callbacks posted from loader threads reach the view. On timeout it calls fail instead of
        // returning quietly.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }

    public static Bitmap shown(AdoreImageView view) {
        // Unwraps the view's drawable. Only a BitmapImageDrawable counts as shown, so a
        // LoadingDrawable placeholder gives null, which the waits treat as not loaded yet.
        Drawable inner = DrawableUtils.getInnerDrawable(view.getDrawable());
        return inner instanceof BitmapImageDrawable ? ((BitmapDrawable) inner).getBitmap() : null;
    }

    private static AdoreImageView addView(Activity activity, LinearLayout list, ImageShape shape) {
        AdoreImageView view = new AdoreImageView(activity);
        // Options are picked by ImageShape name; a later assertion expects CIRCLE to yield a
        // CircleImageShaper.
        view.setOptionsByName(shape);
        list.addView(view, new LinearLayout.LayoutParams(100, 100));
        return view;
    }

    /** An avatar (circle) and a list of photos from the server: placeholder, then image; error image for a failing url. */
    @Test
    public void avatarAndPhotosShowServerImages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout list = new LinearLayout(activity);
        activity.setContentView(list);
        String avatarUrl = serve(server, "avatar.png", Color.RED);
        AdoreImageView avatar = addView(activity, list, ImageShape.CIRCLE);
        List<AdoreImageView> photos = new ArrayList<>();
        int[] colors = {Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < colors.length; i++) {
            photos.add(addView(activity, list, ImageShape.RECT));
        }
        AdoreImageView broken = addView(activity, list, ImageShape.RECT);
        List<ErrorCause> errors = new ArrayList<>();
        broken.setDisplayListener(new DisplayListener() {
            @Override
            public void onError(ErrorCause cause) {
                errors.add(cause);
            }
        });

        avatar.displayImage(avatarUrl);
        // Checked straight after displayImage, before any idling, so the view must already hold
        // the loading placeholder.
        assertTrue(avatar.getDrawable() instanceof LoadingDrawable);
        for (int i = 0; i < colors.length; i++) {
            photos.get(i).displayImage(serve(server, "photo" + i + ".png", colors[i]));
        }
        // Nothing was served under missing.png; the error listener is expected to receive
        // DOWNLOAD_FAIL.
        broken.displayImage(server.baseUrl() + "files/missing.png");

        waitFor(() -> shown(avatar) != null && shown(photos.get(2)) != null && !errors.isEmpty());
        // The 40x30 pictures are shown decoded; the avatar through the circle shaper.
        assertTrue(avatar.getOptions().getShaper() instanceof CircleImageShaper);
        for (int i = 0; i < colors.length; i++) {
            Bitmap photo = shown(photos.get(i));
            // The source is 40x30, so 4 * 30 = 120 = 3 * 40. Any decoded size that keeps 4:3
            // passes, for example 20x15.
            assertEquals(4 * photo.getHeight(), 3 * photo.getWidth());
        }
        assertEquals(ErrorCause.DOWNLOAD_FAIL, errors.get(0));
        // After the failure, the view is still expected to show a LoadingDrawable.
        assertTrue(broken.getDrawable() instanceof LoadingDrawable);

        // A stroke put on one avatar's options leaves the registered circle and other avatars alone.
        AdoreImageView other = addView(activity, list, ImageShape.CIRCLE);
        ((CircleImageShaper) avatar.getOptions().getShaper()).setStroke(Color.WHITE, 4);
        // The second circle view's shaper key matches that of ImageLoader.b(ImageShape.CIRCLE),
        // while the stroked avatar's key differs. So the stroke changed only that one view's
        // options.
        assertEquals(ImageLoader.b(ImageShape.CIRCLE).getShaper().getKey(), other.getOptions().getShaper().getKey());
        assertFalse(avatar.getOptions().getShaper().getKey().equals(other.getOptions().getShaper().getKey()));
    }

    /** The same url shown again comes from the memory cache at once, and after that is cleared, from the disk cache. */
    @Test
    public void secondDisplayComesFromTheCache() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout list = new LinearLayout(activity);
        activity.setContentView(list);
        String url = serve(server, "cached.png", Color.MAGENTA);
        List<ImageSource> sources = new ArrayList<>();
        DisplayListener listener = new DisplayListener() {
            @Override
            public void onCompleted(Drawable drawable, ImageSource source, ImageInfo info) {
                sources.add(source);
            }
        };
        // Three views share one URL, each waiting for its own onCompleted, so sources records
        // NETWORK, then MEMORY_CACHE, then DISK_CACHE in turn.
        for (int i = 0; i < 3; i++) {
            AdoreImageView view = addView(activity, list, ImageShape.ROUND_RECT);
            view.setDisplayListener(listener);
            if (i == 2) {
                // Cleared just before the third display, so that display can only be served from
                // the disk cache.
                ImageLoader.with(activity).getConfiguration().getMemoryCache().clear();
            }
            view.displayImage(url);
            // Copied into an effectively final local so the lambda can capture it; each round
            // waits for exactly one more completed load.
            int count = i + 1;
            waitFor(() -> sources.size() == count);
        }
        assertEquals(ImageSource.NETWORK, sources.get(0));
        assertEquals(ImageSource.MEMORY_CACHE, sources.get(1));
        assertEquals(ImageSource.DISK_CACHE, sources.get(2));
    }

    /** A shown bitmap recycled by its user is decoded afresh on the next display, and the memory cache still clears. */
    @Test
    public void aRecycledBitmapIsShownAfreshAndTheCacheStillClears() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout list = new LinearLayout(activity);
        activity.setContentView(list);
        String url = serve(server, "recycled.png", Color.CYAN);
        AdoreImageView first = addView(activity, list, ImageShape.RECT);
        first.displayImage(url);
        waitFor(() -> shown(first) != null);
        // Recycles the bitmap the first view shows; the second display of the same URL must not
        // hand back that recycled bitmap.
        shown(first).recycle();

        AdoreImageView second = addView(activity, list, ImageShape.RECT);
        second.displayImage(url);
        waitFor(() -> shown(second) != null);
        assertFalse(shown(second).isRecycled());
        // The test ends here with no assertion; clearing must simply not throw with a recycled
        // bitmap in play.
        ImageLoader.with(activity).getConfiguration().getMemoryCache().clear();
    }
}
