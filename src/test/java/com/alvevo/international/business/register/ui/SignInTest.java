/*
 * Drives the sign-up and sign-in screens against a stub server whose Backend records each
 * verification code it sends. The tests read a code back by its address key and type it in. Each
 * test starts a fresh server in setUp and stops it in stopServer, and gate builds the intent the
 * screens are opened with. The three flows are a phone code with a picked area code, a password
 * set in settings and then used on LoginActivity, and a mail-code sign-up followed by a
 * mail-and-password sign-in. Each flow ends when EditRegInfoActivity starts with the user logged
 * in.
 */
package com.alvevo.international.business.register.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alvevo.international.R;
import com.alvevo.international.business.self.ui.PasswordSettingActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.alvevo.international.business.register.ui.AccountFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing up and in: phone code, phone password, mail code, mail password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opened the way the registration gate opens it. */
    private static Intent gate(Class<? extends Activity> type) {
        // NEW_TASK together with CLEAR_TASK clears the task before the screen starts, per the
        // Android Intent flags.
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("clearTop", true)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Test
    public void phoneCodeWithAPickedAreaCodeSignsUpAndLeadsToTheProfileStep() {
        RegActivity reg = open(RegActivity.class, gate(RegActivity.class));
        tap(reg, R.id.btn_area_code);
        Intent pick = awaitStarted(AreaCodeActivity.class);
        AreaCodeActivity codes = open(AreaCodeActivity.class, pick);
        // Typing 44 filters the code list, and the wait expects exactly one matching row.
        type(codes, R.id.edit_search, "44");
        RecyclerView list = codes.findViewById(R.id.recycler_view);
        await("filtered codes", () -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // Robolectric does not pass results between activities by itself, so the picker's result
        // intent is handed to RegActivity under the request intent pick.
        shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, shadowOf(codes).getResultIntent());
        assertEquals("+44", ((TextView) reg.findViewById(R.id.btn_area_code)).getText().toString());

        type(reg, R.id.edit_phone, "7700900123");
        tap(reg, R.id.btn_get_msg_code);
        // Backend keys sent codes by address, here tel:(44) plus the number, so the code only
        // arrives if the picked +44 reached the request.
        await("code sent", () -> Backend.lastCode("tel:(44)7700900123") != null);
        // While the countdown runs, the button text ends in s and the button is disabled.
        await("countdown", () -> ((TextView) reg.findViewById(R.id.btn_get_msg_code)).getText().toString().endsWith("s"));
        assertFalse(reg.findViewById(R.id.btn_get_msg_code).isEnabled());

        String code = Backend.lastCode("tel:(44)7700900123");
        // Types a code that is sure to differ from the real one: 000000, or 111111 when the real
        // code is 000000.
        type(reg, R.id.edit_auth_code, code.equals("000000") ? "111111" : "000000");
        tap(reg, R.id.btn_next);
        // A wrong code must bring up the server's error text and leave the user logged out.
        await("the server's message", () -> shows(reg, "Wrong verification code"));
        assertFalse(UserConfig.isLoggedIn());

        type(reg, R.id.edit_auth_code, code);
        tap(reg, R.id.btn_next);
        awaitStarted(EditRegInfoActivity.class);
        assertTrue(UserConfig.isLoggedIn());
    }

    /** A password set on the settings screen, then a sign-in with it on LoginActivity. */
    @Test
    public void phoneAndPasswordSignIn() {
        // Sets a password for a signed-in account, then logs out so that the sign-in below starts
        // with no session.
        signInRegistered("5550100001");
        PasswordSettingActivity setting = open(PasswordSettingActivity.class);
        type(setting, R.id.edit_password, "secret12");
        type(setting, R.id.edit_password_auth, "secret12");
        tap(setting, R.id.btn_next);
        // The screen finishing is taken as the sign that the password was saved.
        await("password saved", setting::isFinishing);
        UserConfig.logout();

        RegActivity reg = open(RegActivity.class, gate(RegActivity.class));
        tap(reg, R.id.btn_phone_login);
        LoginActivity login = open(LoginActivity.class, awaitStarted(LoginActivity.class));
        type(login, R.id.edit_phone, "5550100001");
        type(login, R.id.edit_password, "wrong999");
        tap(login, R.id.btn_next);
        // The wrong password must show the server's message, and the same screen is then reused
        // for the right one.
        await("the server's message", () -> shows(login, "Wrong account or password"));
        type(login, R.id.edit_password, "secret12");
        tap(login, R.id.btn_next);
        awaitStarted(EditRegInfoActivity.class);
        assertTrue(UserConfig.isLoggedIn());
    }

    @Test
    public void mailCodeSignUpThenMailAndPasswordSignIn() {
        RegActivity reg = open(RegActivity.class, gate(RegActivity.class));
        tap(reg, R.id.btn_mail_login);
        RegForMailActivity mail = open(RegForMailActivity.class, awaitStarted(RegForMailActivity.class));
        type(mail, R.id.edit_mail, "ann@example.org");
        tap(mail, R.id.btn_get_msg_code);
        await("code sent", () -> Backend.lastCode("mail:ann@example.org") != null);
        type(mail, R.id.edit_auth_code, Backend.lastCode("mail:ann@example.org"));
        tap(mail, R.id.btn_next);
        awaitStarted(EditRegInfoActivity.class);
        assertTrue(UserConfig.isLoggedIn());

        // Keeps the step the mail sign-up stored and adds user info, image auth and pay on top of
        // it before the password screen opens.
        UserConfig.setRegStep(UserConfig.getRegStep().setUserInfo(true).setImageAuth(true).setPay(true));
        PasswordSettingActivity setting = open(PasswordSettingActivity.class);
        type(setting, R.id.edit_password, "secret12");
        type(setting, R.id.edit_password_auth, "secret12");
        tap(setting, R.id.btn_next);
        await("password saved", setting::isFinishing);
        UserConfig.logout();

        // After logout, the mail sign-in is reached from the RegForMailActivity that is still
        // open.
        tap(mail, R.id.btn_mail_login);
        LoginForMailActivity login = open(LoginForMailActivity.class, awaitStarted(LoginForMailActivity.class));
        type(login, R.id.edit_mail, "ann@example.org");
        type(login, R.id.edit_password, "secret12");
        tap(login, R.id.btn_next);
        awaitStarted(EditRegInfoActivity.class);
        assertTrue(UserConfig.isLoggedIn());
    }
}
