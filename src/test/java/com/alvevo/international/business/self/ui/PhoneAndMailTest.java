/*
 * Drives the settings screens that bind a mail address, change the phone number and reset the
 * password after a code check, against a stub server. setUp starts the server, signs in a
 * registered account with phone 5550100030 and opens SettingsActivity, which each test taps into;
 * stopServer stops the server. Codes are read back from Backend by address key, either mail: or
 * tel:(1) plus the value. Results are checked both on the stored user and in the backend's
 * address-to-uid map. The password tests end by logging out and signing in through UserApi2 with
 * the new password.
 */
package com.alvevo.international.business.self.ui;

import android.app.Activity;
import android.widget.TextView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.api.UserApi2;
import com.alvevo.international.business.setting.ui.SettingsActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.RegStep;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.alvevo.international.business.register.ui.AccountFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Binding a mail or phone and resetting the password with a code, reached from the settings. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAndMailTest {
    private StubServer server;
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        signInRegistered("5550100030");
        settings = open(SettingsActivity.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The id must name a TextView, or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mailIsBoundWithACodeAndShownOnTheConfirmScreen() {
        // The same item opens the bind screen here, and the confirm screen once a mail is bound,
        // as the second tap below shows.
        tap(settings, R.id.item_mail);
        MailBindActivity bind = open(MailBindActivity.class, awaitStarted(MailBindActivity.class));
        type(bind, R.id.edit_mail, "cleo@example.org");
        bind.findViewById(R.id.btn_get_msg_code).performClick();
        await("code", () -> Backend.lastCode("mail:cleo@example.org") != null);
        type(bind, R.id.edit_auth_code, Backend.lastCode("mail:cleo@example.org"));
        bind.findViewById(R.id.btn_next).performClick();
        await("bound", bind::isFinishing);
        // The stored email keeps the mail: prefix, the same key the backend uses.
        assertEquals("mail:cleo@example.org", UserConfig.getUser().getEmail());

        tap(settings, R.id.item_mail);
        MailConfirmActivity confirm = open(MailConfirmActivity.class, awaitStarted(MailConfirmActivity.class));
        assertTrue(text(confirm, R.id.tv_current_mail).contains("cleo@example.org"));
        // Confirming leads back to the bind screen, where a new address is entered.
        confirm.findViewById(R.id.btn_next).performClick();
        awaitStarted(MailBindActivity.class);
    }

    @Test
    public void phoneIsChangedThroughTheConfirmAndBindScreens() {
        tap(settings, R.id.item_phone);
        PhoneConfirmActivity confirm = open(PhoneConfirmActivity.class, awaitStarted(PhoneConfirmActivity.class));
        // The confirm screen shows the number that setUp signed in with.
        assertTrue(text(confirm, R.id.tv_current_phone).contains("5550100030"));
        confirm.findViewById(R.id.btn_next).performClick();
        PhoneBindActivity bind = open(PhoneBindActivity.class, awaitStarted(PhoneBindActivity.class));
        type(bind, R.id.edit_phone, "5550100031");
        bind.findViewById(R.id.btn_get_msg_code).performClick();
        await("code", () -> Backend.lastCode("tel:(1)5550100031") != null);
        type(bind, R.id.edit_auth_code, Backend.lastCode("tel:(1)5550100031"));
        bind.findViewById(R.id.btn_next).performClick();
        await("bound", bind::isFinishing);
        // The stored phone holds the tel:(1) key of the new number.
        assertEquals("tel:(1)5550100031", UserConfig.getUser().getPhone());
        // the old number no longer signs in to this account
        assertEquals(Backend.uidOf("tel:(1)5550100031"), UserConfig.getUid());
        assertNull(Backend.uidOf("tel:(1)5550100030"));
    }

    @Test
    public void passwordIsResetAfterAPhoneCodeCheck() {
        tap(settings, R.id.item_modify_password);
        PhoneAuthActivity auth = open(PhoneAuthActivity.class, awaitStarted(PhoneAuthActivity.class));
        // No number is typed: the code goes to the account's own phone, tel:(1)5550100030, which
        // is read below.
        auth.findViewById(R.id.btn_get_msg_code).performClick();
        // Waits for the success text on screen before reading the code from Backend.
        await("code sent", () -> shows(auth, App.getResString(R.string.toast_auth_code_msg_send_success)));
        type(auth, R.id.edit_auth_code, Backend.lastCode("tel:(1)5550100030"));
        auth.findViewById(R.id.btn_next).performClick();
        PasswordSettingActivity reset = open(PasswordSettingActivity.class, awaitStarted(PasswordSettingActivity.class));
        type(reset, R.id.edit_password, "newpass12");
        type(reset, R.id.edit_password_auth, "newpass12");
        reset.findViewById(R.id.btn_next).performClick();
        await("reset", reset::isFinishing);

        UserConfig.logout();
        // start() only begins the request, so the wait polls until the request has signed the user
        // in.
        new UserApi2(App.instance).loginByPhonePassword("+1", "5550100030", "newpass12").start();
        await("signed in with the new password", UserConfig::isLoggedIn);
    }

    @Test
    public void passwordIsResetAfterAMailCodeCheckWhenTheAccountHasNoPhone() {
        // Drops the phone account and signs in a new one by mail code, so this account has no
        // phone.
        UserConfig.logout();
        UserApi2 api = new UserApi2(App.instance);
        await("code sent", call(api.sendEmailCode("dora@example.org")));
        await("signed in", call(api.loginByEmailCode("dora@example.org", Backend.lastCode("mail:dora@example.org"))));
        // With the password step set, the modify-password item opens a code check first, here
        // MailAuthActivity, instead of going straight to the password screen.
        UserConfig.setRegStep(new RegStep().setUserInfo(true).setImageAuth(true).setPay(true).setPassword(true));
        tap(open(SettingsActivity.class), R.id.item_modify_password);
        MailAuthActivity auth = open(MailAuthActivity.class, awaitStarted(MailAuthActivity.class));
        // The code check shows the mail that the account signed in with.
        assertTrue(text(auth, R.id.tv_current_mail).contains("dora@example.org"));
        auth.findViewById(R.id.btn_get_msg_code).performClick();
        await("code sent", () -> shows(auth, App.getResString(R.string.toast_auth_code_msg_send_success)));
        type(auth, R.id.edit_auth_code, Backend.lastCode("mail:dora@example.org"));
        auth.findViewById(R.id.btn_next).performClick();
        PasswordSettingActivity reset = open(PasswordSettingActivity.class, awaitStarted(PasswordSettingActivity.class));
        type(reset, R.id.edit_password, "mailpass12");
        type(reset, R.id.edit_password_auth, "mailpass12");
        reset.findViewById(R.id.btn_next).performClick();
        await("reset", reset::isFinishing);

        UserConfig.logout();
        api.loginByEmailPassword("dora@example.org", "mailpass12").start();
        await("signed in with the new password", UserConfig::isLoggedIn);
    }
}
