/*
 * Checks where HomeActivity sends the user, with UserConfig's token and registration steps as the
 * only input. No token leads to RegActivity, a token with finished steps leads to MainActivity on
 * page 0, and a clearTop extra keeps the landing screen up. A new stub server is started before
 * each test and stopped after it.
 */
package com.alvevo.international.business.main.ui;

import android.app.Application;
import android.content.Intent;

import com.alvevo.international.R;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.RegStep;

import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher routes by the account: registration for a new user, MainActivity for a registered one. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Backend.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds HomeActivity from the package's launch intent and runs it through setup, so any
     * routing in its startup has happened before the assertions.
     */
    private HomeActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
    }

    @Test
    public void newUserGoesToRegistration() {
        UserConfig.setToken(null);
        HomeActivity home = launch();
        Intent next = shadowOf(home).getNextStartedActivity();
        // RegActivity is matched by class name, and the new user's intent also carries clearTop
        // while home finishes.
        assertEquals("com.alvevo.international.business.register.ui.RegActivity", next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("clearTop", false));
        assertTrue(home.isFinishing());
    }

    @Test
    public void registeredUserGoesToMainOnFirstPage() {
        UserConfig.setToken("token-1");
        // All three registration steps are marked done; the test expects this account to go to
        // MainActivity.
        UserConfig.setRegStep(new RegStep().setUserInfo(true).setImageAuth(true).setPay(true));
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("initFragmentIndex", -1));
        // Compared with equals, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void backFromRegistrationShowsTheLanding() {
        UserConfig.setToken(null);
        // clearTop is the extra the first test sees on the registration route; with it, home
        // neither starts anything nor finishes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("clearTop", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
        // The landing's register button must start RegActivity.
        home.findViewById(R.id.btn_register).performClick();
        assertEquals("com.alvevo.international.business.register.ui.RegActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
