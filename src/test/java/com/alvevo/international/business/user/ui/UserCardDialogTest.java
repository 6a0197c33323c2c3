/*
 * Checks the path from a community post to its author's profile. The author posts a forum entry
 * through the stub server, and a second account is registered and signed in. MainActivity then
 * opens on its community tab. Once the post's row appears, tapping its avatar shows the user card,
 * and the card's profile button must start OthersCenterActivity with the author's uid and
 * isrefresh set.
 */
package com.alvevo.international.business.user.ui;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.business.community.ui.CommunityPostListFragment;
import com.alvevo.international.business.community.ui.Forum;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.model.bean.User;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.alvevo.international.business.register.ui.AccountFlow.await;
import static com.alvevo.international.business.register.ui.AccountFlow.awaitStarted;
import static com.alvevo.international.business.register.ui.AccountFlow.member;
import static com.alvevo.international.business.register.ui.AccountFlow.open;
import static com.alvevo.international.business.register.ui.AccountFlow.post;
import static com.alvevo.international.business.register.ui.AccountFlow.registered;
import static com.alvevo.international.business.register.ui.AccountFlow.shows;
import static com.alvevo.international.business.register.ui.AccountFlow.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A post author's avatar in the community tab opens the user card, and the card the profile. */
@RunWith(RobolectricTestRunner.class)
public class UserCardDialogTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theCardOfAPostsAuthorOpensTheirProfile() {
        String token = member("5550300030", "Dee");
        // The post is created with anonymous set to 0; the card is later expected to show the
        // author's nick, Dee.
        post("forum/createForum.json", token, "type", "0", "content", "hello there", "anonymous", "0");
        // Registering this second account after the post makes it the signed-in viewer of the
        // community tab.
        registered("5550300031", "Max", 0);

        // initFragmentIndex 2 opens the community tab. The post list is then found by fragment
        // type rather than by position, and get() throws if no such fragment exists.
        MainActivity main = open(MainActivity.class, new Intent(App.instance, MainActivity.class).putExtra("initFragmentIndex", 2));
        RecyclerView list = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommunityPostListFragment).findFirst().get()
                .getView().findViewById(R.id.recycler_view);
        // The row comes from the server load, so the tap waits until the list actually shows the
        // post's text.
        await("post", () -> Forum.listShows(list, "hello there"));
        Forum.row(list, "hello there").findViewById(R.id.iv_photo).performClick();

        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(shows(card.getWindow().getDecorView(), "Dee"));
        card.findViewById(R.id.btn_other_center).performClick();
        Intent profile = awaitStarted(OthersCenterActivity.class);
        // The expected uid is looked up by the author's phone key, so it matches only if the card
        // passed on the post author rather than the viewer.
        assertEquals(Backend.uidOf("tel:(1)5550300030"), profile.<User>getParcelableExtra("user").getUid());
        assertTrue(profile.getBooleanExtra("isrefresh", false));
    }
}
