/*
 * Checks the picture path of the invitation-code scan from end to end. A real QR code for a known
 * text is drawn into a PNG in the cache. The photo button is pressed, and the picker request it
 * starts is answered with that file as a PictureMedia. The activity must decode the image itself
 * and finish with RESULT_OK, the decoded text under "result" and the barcode format under
 * "format".
 */
package com.alvevo.international.business.other.ui;

import android.app.Activity;
import android.content.Intent;

import com.alvevo.international.R;
import com.alvevo.international.component.picture.model.PictureMedia;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static com.alvevo.international.business.register.ui.AccountFlow.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The invitation-code scan (KEY_TYPE 1): a QR code in a picked picture is decoded and returned. */
@RunWith(RobolectricTestRunner.class)
public class ZXingActivityTest {

    @Test
    public void aPickedQrPictureReturnsItsCode() throws Exception {
        // QRCodeWriter gives a 240 by 240 matrix in which a true cell is a dark pixel.
        BitMatrix matrix = new QRCodeWriter().encode("INVITE-4711", BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // Dark cells become black and light cells white, giving a high-contrast image. The
                // matrix and the image use the same x and y order, so the code is not mirrored.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        ImageIO.write(image, "png", png);

        ZXingActivity scan = open(ZXingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZXingActivity.class).putExtra("KEY_TYPE", 1));
        // Calls the click handler directly, with the button passed in as the clicked view.
        scan.scanfPhoto(scan.findViewById(R.id.scanf_photo));
        ShadowActivity.IntentForResult picker = shadowOf(scan).getNextStartedActivityForResult();
        // Request code 1 marks the picture-picker request; receiveResult below is matched to it
        // through this intent.
        assertEquals(1, picker.requestCode);

        PictureMedia picked = new PictureMedia(png.getAbsolutePath(), 1);
        // The compressed path points to the same file, so the activity finds the QR image
        // whichever of the two paths it reads.
        picked.setCompressPath(png.getAbsolutePath());
        ArrayList<PictureMedia> result = new ArrayList<>();
        result.add(picked);
        // Delivers the picker's answer as a "result" list extra, the same form AccountFlow.picked
        // uses.
        shadowOf(scan).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("result", result));

        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("INVITE-4711", shadowOf(scan).getResultIntent().getStringExtra("result"));
        assertEquals(BarcodeFormat.QR_CODE, shadowOf(scan).getResultIntent().getSerializableExtra("format"));
    }
}
