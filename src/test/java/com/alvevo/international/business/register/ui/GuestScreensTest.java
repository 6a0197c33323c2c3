/*
 * Exercises screens reachable from the registration start page without signing in, each test
 * against a fresh stub server. Most tests open RegActivity, tap a link, take the started intent
 * with awaitStarted and open it themselves, because Robolectric does not launch started
 * activities. The preview test first signs up a user and logs out, so the list has a known card.
 * The region test opens its screen alone and checks what the tapped row returns.
 */
package com.alvevo.international.business.register.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alvevo.international.App;
import com.alvevo.international.R;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a guest reaches without an account: feedback, the agreement, the preview list, regions. */
@RunWith(RobolectricTestRunner.class)
public class GuestScreensTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Opens the start page as the first screen of a new, cleared task, with the clearTop extra
     * set.
     */
    private RegActivity reg() {
        return open(RegActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegActivity.class)
                .putExtra("clearTop", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() {
        RegActivity reg = reg();
        tap(reg, R.id.btn_feedback);
        FeedBackActivity feedback = open(FeedBackActivity.class, awaitStarted(FeedBackActivity.class));
        // Submitting with empty content is refused with a toast, and the screen stays open.
        tap(feedback, R.id.submit);
        assertTrue(shows(feedback, App.getResString(R.string.toast_feedback_content_null)));
        type(feedback, R.id.edit_content, "The map is slow");
        type(feedback, R.id.edit_contact_phone, "5550100003");
        type(feedback, R.id.edit_contact, "ann@example.org");
        // With the content and both contact fields filled in, the feedback is sent and the screen
        // finishes on success.
        tap(feedback, R.id.submit);
        await("sent", feedback::isFinishing);
    }

    @Test
    public void agreementPageComesFromTheServer() {
        RegActivity reg = reg();
        tap(reg, R.id.btn_agreement);
        AgreementActivity agreement = open(AgreementActivity.class, awaitStarted(AgreementActivity.class));
        WebView web = agreement.findViewById(R.id.web_view);
        // Polled, since the load can follow later looper work; a match shows the WebView was
        // pointed at the stub server's protocol page.
        await("page", () -> (server.baseUrl() + "web/userProtocol").equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void previewListsRegisteredUsersOfTheAskedSex() {
        // Signs up a user with sex 0 and a full profile so the server has one known card; logout
        // then makes the preview a guest's view.
        registered("5550100004", "Bea", 0);
        UserConfig.logout();

        PreviewActivity preview = open(PreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("sex", 0));
        RecyclerView list = preview.findViewById(R.id.recycler_view);
        // Children appear only once the list has been fetched and bound; the name check ties a
        // card to the registered user.
        await("card", () -> list.getChildCount() > 0 && shows(preview, "Bea"));
    }

    @Test
    public void regionListAnswersTheTappedRegion() {
        AbroadRegionalActivity regions = open(AbroadRegionalActivity.class);
        RecyclerView list = regions.findViewById(R.id.recycler_view);
        // More than two children means the first row and at least two region rows are bound.
        await("rows", () -> list.getChildCount() > 2);
        View header = list.getChildAt(0);
        // The first child is the header, and tapping it must not close the screen.
        header.performClick();
        assertTrue(!regions.isFinishing());
        View row = list.getChildAt(1);
        // The name is read from the row's first child text view before the tap, to compare with
        // what the screen returns.
        String name = ((TextView) ((android.view.ViewGroup) row).getChildAt(0)).getText().toString();
        row.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(regions).getResultCode());
        assertEquals(name, shadowOf(regions).getResultIntent().getStringExtra("name"));
        // With this stub server, the first row after the header is Australia.
        assertEquals("Australia", name);
    }
}
