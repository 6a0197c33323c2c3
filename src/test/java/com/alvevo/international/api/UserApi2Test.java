/*
 * Tests the user API against a stub backend that is started and stopped around each test. A login
 * with a code that was never sent fails and stores no token. A login with the sent code stores the
 * token, returns the account's uid and makes a call that needs login succeed. A rejected token is
 * cleared and the login screen is started with clearTop. An uploaded avatar's URL names its pixel
 * size, and downloading it gives back the same bytes.
 */
package com.alvevo.international.api;

import android.content.Intent;

import com.alvevo.international.App;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.business.register.ui.FeedBackActivity;
import com.alvevo.international.business.register.ui.RegActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.net.http.HttpClient;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import static com.alvevo.international.api.ApiTaskRunner.loginByCode;
import static com.alvevo.international.api.ApiTaskRunner.run;
import static com.alvevo.international.api.ApiTaskRunner.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserApi2Test {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Backend.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void loginByCodeKeepsTheTokenAndSendsIt() {
        // A code the backend never sent must fail and leave no token stored.
        ApiResult wrong = run(new UserApi2(App.instance).loginByPhoneCode("+1", "5550100", "000000x"));
        assertFalse(wrong.isSuccess());
        assertNull(UserConfig.getToken());

        ApiResult login = loginByCode("5550100");
        assertTrue(login.isSuccess());
        assertNotNull(UserConfig.getToken());
        User user = login.getParcelable("user");
        assertEquals(Backend.uidOf("tel:(1)5550100"), user.getUid());
        // A freshly logged-in account has not finished its user-info step.
        assertFalse(UserConfig.getRegStep().isUserInfo());

        // a call that needs login is answered for this token
        assertTrue(run(new UserApi2(App.instance).getUserStep(false)).isSuccess());
    }

    @Test
    public void aBadTokenLogsOutToTheLoginScreen() {
        // Keeps a screen running while the bad token is used; the last line of the test tears it
        // down.
        ActivityController<FeedBackActivity> screen = Robolectric.buildActivity(FeedBackActivity.class).setup();
        UserConfig.setToken("no-such-token");
        // Started directly rather than through run, because the result is seen through the cleared
        // token, not through a callback answer.
        new UserApi2(App.instance).getUserStep(false).start();
        waitFor(() -> UserConfig.getToken() == null);

        assertNull(UserConfig.getToken());
        Intent next = shadowOf(App.instance).getNextStartedActivity();
        assertEquals(RegActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("clearTop", false));
        screen.pause().stop().destroy();
    }

    @Test
    public void anUploadedPhotoIsServedBackUnderItsUrl() throws Exception {
        loginByCode("5550101");
        File photo = File.createTempFile("photo", ".png");
        // A 30 by 20 image, so the returned URL must end in _30x20.png.
        Files.write(photo.toPath(), TestImages.png(30, 20));

        ApiResult upload = run(new UserApi2(App.instance).uploadAvatar(photo.getAbsolutePath(), false, null));
        String url = upload.getString("url");
        assertTrue(url, url.endsWith("_30x20.png"));
        // The download must match the written file byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), HttpClient.download(url).bytes());
    }
}
