/*
 * Checks the single photo screen. A blank 40 by 30 PNG is written to the app cache and the screen
 * is opened on it. await then drives the main looper until the image view becomes fully opaque,
 * and again until back finishes the screen. A second launch on a path where no file exists must
 * finish the screen by itself.
 */
package com.alvevo.international.business.other.ui;

import android.content.Intent;
import android.view.View;

import com.alvevo.international.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.alvevo.international.business.register.ui.AccountFlow.await;
import static com.alvevo.international.business.register.ui.AccountFlow.open;

/** The single photo page (extras filePath and the source rectangle): shown, closed by back; a missing file closes it. */
@RunWith(RobolectricTestRunner.class)
public class SinglePhotoActivityTest {

    /**
     * The source rectangle starts at (10, 20) and is 40 wide and 30 high, the same size as the
     * PNG. open runs the activity to resumed and gives it window focus.
     */
    private static SinglePhotoActivity show(File file) {
        return open(SinglePhotoActivity.class, new Intent(RuntimeEnvironment.getApplication(), SinglePhotoActivity.class)
                .putExtra("filePath", file.getAbsolutePath()).putExtra("locationX", 10).putExtra("locationY", 20)
                .putExtra("width", 40).putExtra("height", 30));
    }

    @Test
    public void thePhotoIsShownAndClosedByBackAndAMissingOneCloses() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "single.png");
        // ImageIO puts a real, decodable PNG on disk; a new TYPE_INT_RGB image is all black, which
        // is enough because only loading is checked.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        SinglePhotoActivity page = show(png);
        View photo = page.findViewById(R.id.image_view);
        // Full alpha is taken as the sign that the photo has been shown.
        await("shown", () -> photo.getAlpha() == 1f);
        page.onBackPressed();
        await("closed", page::isFinishing);

        // This name is in the same cache directory but is never written, so the screen gets a path
        // with no file behind it.
        SinglePhotoActivity missing = show(new File(png.getParentFile(), "missing.png"));
        await("missing closes", missing::isFinishing);
    }
}
