/*
 * Drives the update check against a stub backend with a signed-in user: a release newer than the
 * app is offered in a dialog that can be ignored, then a release whose minimum the app is below
 * shows a forced dialog. Backend.release sets what the server answers, open starts MainActivity,
 * whose start runs the first check, and offered waits for the matching dialog. The second check is
 * started by hand. The stub server started in setUp is stopped in tearDown.
 */
package com.alvevo.international.component.update;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.alvevo.international.business.register.ui.AccountFlow.await;
import static com.alvevo.international.business.register.ui.AccountFlow.nextStarted;
import static com.alvevo.international.business.register.ui.AccountFlow.open;
import static com.alvevo.international.business.register.ui.AccountFlow.shows;
import static com.alvevo.international.business.register.ui.AccountFlow.signInRegistered;
import static com.alvevo.international.business.register.ui.AccountFlow.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The automatic update check MainActivity starts, and a release below the minimum. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own stub server, and the account is signed in against it before any
        // activity opens.
        server = startServer();
        signInRegistered("5550300020");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the update dialog offering this version. */
    private static Dialog offered(MainActivity main, String version) {
        String title = main.getString(R.string.dialog_version_update_title, version);
        // Polls because the check answers asynchronously: the latest dialog must exist, be showing
        // and show the version-formatted title somewhere in its view tree. An earlier dialog with
        // another title keeps the wait going.
        await("update " + version, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerReleaseIsOfferedAndCanBeIgnoredUnlessForced() {
        Backend.release("1.1.0", "1");
        MainActivity main = open(MainActivity.class, new Intent(App.instance, MainActivity.class).putExtra("initFragmentIndex", 1));
        Dialog dialog = offered(main, "1.1.0");
        assertTrue(shows(dialog.getWindow().getDecorView(), "Bug fixes"));
        dialog.findViewById(R.id.btn_ignore).performClick();
        assertFalse(dialog.isShowing());
        // Ignoring 1.1.0 records it, and the test expects it under the number 1001000.
        assertTrue(UpdateManager.getInstance().isVersionIgnored(1001000));

        // Below the minimum the update is forced: no ignore button; the store page opens (in the
        // browser, with no store app here) and the dialog stays.
        Backend.release("2.0.0", "2.0.0");
        // The automatic check already ran when the activity opened, so the new release is fetched
        // by calling the check directly.
        UpdateManager.getInstance().checkUpdate(main, false);
        Dialog forced = offered(main, "2.0.0");
        assertEquals(View.GONE, forced.findViewById(R.id.btn_ignore).getVisibility());
        forced.findViewById(R.id.btn_confirm).performClick();
        Intent store = null;
        // Drains every intent started so far and keeps the last ACTION_VIEW one; if none was
        // started, store stays null and the assertion below throws.
        for (Intent i; (i = nextStarted()) != null; ) {
            store = Intent.ACTION_VIEW.equals(i.getAction()) ? i : store;
        }
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), store.getDataString());
        // Confirming a forced update does not close its dialog.
        assertTrue(forced.isShowing());
        forced.dismiss();
        // Runs the main-thread work queued by the dismissal before tearDown stops the server.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
