/*
 * Drives the settings list and the screens behind it against a stub server, with a registered
 * account on 5550100010 signed in before each test. The tests check that each list item starts its
 * screen and that logging out leads home. They check that a notice toggle is saved to the server
 * and reverts when saving fails, and that another account signed in after logout sees the default
 * toggle. They also check that an invitation code taken from a scan result is accepted, and that a
 * help question opens its FAQ page. serverSettings reads the settings JSON straight from the stub
 * server for the current token.
 */
package com.alvevo.international.business.setting.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.business.main.ui.HomeActivity;
import com.alvevo.international.business.other.ui.WebActivity;
import com.alvevo.international.business.other.ui.ZXingActivity;
import com.alvevo.international.business.self.ui.BlackActivity;
import com.alvevo.international.business.self.ui.DisableAccountActivity;
import com.alvevo.international.business.self.ui.PasswordSettingActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.business.setting.widget.SettingToggleItem;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static com.alvevo.international.business.register.ui.AccountFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The own-settings screens: the settings list, notices, invitation code, help and guide. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        signInRegistered("5550100010");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void itemsOpenTheirScreensAndLogOutLeadsHome() {
        SettingsActivity settings = open(SettingsActivity.class);
        // Pairs each item id with the activity it must start; help and guide both open
        // QuestionGuideActivity.
        Object[][] items = {{R.id.item_invite, InviteCodeActivity.class}, {R.id.item_black_list, BlackActivity.class},
                {R.id.item_disable_account, DisableAccountActivity.class}, {R.id.item_notice, SettingsNoticeActivity.class},
                {R.id.item_helper, QuestionGuideActivity.class}, {R.id.item_guide, QuestionGuideActivity.class}};
        for (Object[] item : items) {
            tap(settings, (Integer) item[0]);
            awaitStarted((Class<? extends Activity>) item[1]);
        }
        tap(settings, R.id.item_share);
        // Share starts a chooser rather than one of the app's screens.
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());

        // With the password step unset, modify-password goes straight to PasswordSettingActivity;
        // the step is set back to true before the log-off below.
        UserConfig.setRegStep(UserConfig.getRegStep().setPassword(false));
        tap(settings, R.id.item_modify_password);
        awaitStarted(PasswordSettingActivity.class);

        UserConfig.setRegStep(UserConfig.getRegStep().setPassword(true));
        tap(settings, R.id.item_logoff);
        // Log-off first asks for confirmation in a dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_confirm).performClick();
        awaitStarted(HomeActivity.class);
        assertFalse(UserConfig.isLoggedIn());
    }

    private String serverSettings() throws Exception {
        // Fetches user/getSettings over HTTP with the current token, outside the app, to see what
        // the server stored.
        try (InputStream in = new URL(server.baseUrl() + "user/getSettings?token=" + UserConfig.getToken()).openStream()) {
            // The \A delimiter makes next() return the whole body as one token, and an empty body
            // would throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void noticeTogglesAreSavedAndRevertedWhenSavingFails() throws Exception {
        SettingsNoticeActivity notice = open(SettingsNoticeActivity.class);
        SettingToggleItem chat = notice.findViewById(R.id.item_chat_notice);
        // The chat notice starts on.
        assertTrue(chat.isToggleOn());
        chat.findViewById(R.id.view_toggle).performClick();
        await("saved", notice.requests::isEmpty);
        assertFalse(chat.isToggleOn());
        // After the save, the server holds enableChatNotify as false.
        assertTrue(serverSettings().contains("\"enableChatNotify\":false"));

        // Later requests go to the base set in alvevo.api.base, so the next save is expected to
        // end with the failure awaited below.
        System.setProperty("alvevo.api.base", "http://127.0.0.1:1/");
        chat.findViewById(R.id.view_toggle).performClick();
        // The toggle flips on at once, before the request ends, and flips back once the request
        // has failed.
        assertTrue(chat.isToggleOn());
        await("failed", notice.requests::isEmpty);
        assertFalse(chat.isToggleOn());
    }

    @Test
    public void anotherAccountSignedInAfterLogOutSeesDefaultNoticeToggles() {
        SettingsNoticeActivity notice = open(SettingsNoticeActivity.class);
        SettingToggleItem chat = notice.findViewById(R.id.item_chat_notice);
        chat.findViewById(R.id.view_toggle).performClick();
        await("saved", notice.requests::isEmpty);
        assertFalse(chat.isToggleOn());
        // Logs out with the chat notice off, so a setting carried over from the first account
        // would show as off on the next one.
        UserConfig.logout();

        // The next account's settings do not arrive from the server, so the screen shows what the app holds.
        server.on("user/getSettings", request -> StubServer.Result.error(500, "Server busy"));
        UserApi2 api = new UserApi2(App.instance);
        await("code sent", call(api.sendPhoneCode("+1", "5550100011")));
        await("signed in", call(api.loginByPhoneCode("+1", "5550100011", Backend.lastCode("tel:(1)5550100011"))));
        SettingsNoticeActivity other = open(SettingsNoticeActivity.class);
        // The next account must see the toggle on.
        assertTrue(((SettingToggleItem) other.findViewById(R.id.item_chat_notice)).isToggleOn());
    }

    @Test
    public void invitationCodeComesFromTheScannerAndIsSent() {
        InviteCodeActivity invite = open(InviteCodeActivity.class);
        // Submitting with no code leaves the screen open.
        invite.findViewById(R.id.btn_submit_code).performClick();
        assertFalse(invite.isFinishing());
        // Camera permission is granted before the QR button is clicked, which must then start the
        // scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        invite.findViewById(R.id.btn_qr).performClick();
        Intent scan = awaitStarted(ZXingActivity.class);
        // The scan result is a link, and the screen keeps only its code parameter: join?code=AB12
        // gives AB12.
        shadowOf(invite).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("result", "https://invite.example/join?code=AB12"));
        assertEquals("AB12", ((TextView) invite.findViewById(R.id.et_invite_code)).getText().toString());
        invite.findViewById(R.id.btn_submit_code).performClick();
        await("accepted", invite::isFinishing);
    }

    @Test
    public void helpListOpensTheFaqPage() {
        SettingsActivity settings = open(SettingsActivity.class);
        tap(settings, R.id.item_helper);
        QuestionGuideActivity help = open(QuestionGuideActivity.class, awaitStarted(QuestionGuideActivity.class));
        RecyclerView list = help.findViewById(R.id.recycler_view);
        await("questions", () -> shows(list, "How do I change my photo?"));
        // Clicks the laid-out row whose text matches the question.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), "How do I change my photo?")) list.getChildAt(i).performClick();
        }
        Intent page = awaitStarted(WebActivity.class);
        // The page URL is the stub server's web/faq/ path followed by an id query.
        assertTrue(page.getStringExtra("extra_url").startsWith(server.baseUrl() + "web/faq/?id="));
    }
}
