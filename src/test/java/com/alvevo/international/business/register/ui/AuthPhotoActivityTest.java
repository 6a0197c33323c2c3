/*
 * Walks through the photo step of registration against the stub server, for a signed-in user whose
 * stored step has only the profile done. The gesture photo passes through a notice dialog, the
 * camera screen and a confirm dialog before it is uploaded. The avatar passes through a menu and
 * the image grid. Picker results are fed back with AccountFlow.picked, and each upload is awaited
 * through a view that turns visible. Next must then start the payment screen with a product and
 * mark the photo step done.
 */
package com.alvevo.international.business.register.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alvevo.international.R;
import com.alvevo.international.component.picture.ui.PictureCameraActivity;
import com.alvevo.international.component.picture.ui.PictureImageGridActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.RegStep;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.alvevo.international.business.register.ui.AccountFlow.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthPhotoActivityTest {
    /**
     * Created for each test through startServer so that earlier activities and toasts do not carry
     * over.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void gesturePhotoAndAvatarAreUploadedThenThePaymentStepFollows() throws Exception {
        signIn("5550100060");
        // Only the profile step is marked done, so the later image-auth assertion cannot already
        // be true from signing in.
        UserConfig.setRegStep(new RegStep().setUserInfo(true));
        AuthPhotoActivity auth = open(AuthPhotoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AuthPhotoActivity.class).putExtra("clearTop", true));

        tap(auth, R.id.btn_start_take_auth_photo);
        // Confirms the dialog the tap showed; the camera screen is awaited only after this.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        Intent camera = awaitStarted(PictureCameraActivity.class);
        // Answers the camera request with a real 64 by 64 JPEG.
        shadowOf(auth).receiveResult(camera, Activity.RESULT_OK, picked());
        // Polled, because the confirm dialog appears only after the camera result has been
        // handled.
        await("confirm dialog", () -> ShadowDialog.getLatestDialog() instanceof AuthPhotoConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        await("gesture uploaded", () -> auth.findViewById(R.id.tv_auth_photo_success).getVisibility() == View.VISIBLE);

        tap(auth, R.id.btn_start_take_head_photo);
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // performItemClick needs a row view, so one is built from the adapter for position 0, the
        // first menu entry.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Intent grid = awaitStarted(PictureImageGridActivity.class);
        shadowOf(auth).receiveResult(grid, Activity.RESULT_OK, picked());
        await("avatar uploaded", () -> auth.findViewById(R.id.iv_head_photo).getVisibility() == View.VISIBLE);

        tap(auth, R.id.btn_next);
        Intent pay = awaitStarted(PayActivity.class);
        // The payment screen must receive the product that the photo step hands over.
        assertNotNull(pay.getParcelableExtra("ProductBean"));
        assertTrue(UserConfig.getRegStep().isImageAuth());
    }
}
