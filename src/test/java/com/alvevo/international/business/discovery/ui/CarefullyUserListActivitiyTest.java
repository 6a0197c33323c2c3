/*
 * Drives the category user list end to end against a stub server. One test seeds members, opens
 * DiscoverFragment inside FragmentContainerActivity and taps the first category, then follows the
 * started CarefullyUserListActivitiy through a heart and a profile tap. The other test opens the
 * list directly on a load that is expected to fail. Each test starts its own StubServer into the
 * shared field, and the @After method stops it, so every test must assign server first.
 */
package com.alvevo.international.business.discovery.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.alvevo.international.App;
import com.alvevo.international.R;
import com.alvevo.international.base.FragmentContainerActivity;
import com.alvevo.international.business.user.ui.OthersCenterActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.discover.CarefullyCategoryBean;
import com.alvevo.international.widget.CommonStatusView;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.alvevo.international.business.register.ui.AccountFlow.await;
import static com.alvevo.international.business.register.ui.AccountFlow.awaitStarted;
import static com.alvevo.international.business.register.ui.AccountFlow.member;
import static com.alvevo.international.business.register.ui.AccountFlow.open;
import static com.alvevo.international.business.register.ui.AccountFlow.post;
import static com.alvevo.international.business.register.ui.AccountFlow.registered;
import static com.alvevo.international.business.register.ui.AccountFlow.shows;
import static com.alvevo.international.business.register.ui.AccountFlow.startServer;
import static com.alvevo.international.business.register.ui.AccountFlow.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Category user lists: the categories of DiscoverFragment, one category's cards, a heart and a profile. */
@RunWith(RobolectricTestRunner.class)
public class CarefullyUserListActivitiyTest {

    private StubServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void categoryOpensItsUsersWhoAreHeartedAndOpened() throws Exception {
        server = startServer();
        // Three members get an avatar and the member added after the loop gets none; the card
        // count awaited below expects only those three.
        for (int i = 0; i < 3; i++) {
            String token = member("710000" + (10 + i), "New " + i);
            post("user/setRegisterAvatar", token, "imgUrl", server.baseUrl() + "files/none_100x100.png", "gestureImgUrl", "");
        }
        member("71000020", "No photo");
        registered("71000999", "Me", 0);

        // DiscoverFragment in the app's fragment host.
        Intent host = new Intent(App.instance, FragmentContainerActivity.class)
                .putExtra("class", DiscoverFragment.class).putExtra("startFromInternal", true);
        FragmentContainerActivity discover = open(FragmentContainerActivity.class, host);
        RecyclerView categories = discover.findViewById(R.id.recycler_view);
        // Waits for at least three bound categories and a view holder at position 0, since the
        // click below needs a laid-out first row.
        await("categories", () -> categories.getAdapter() != null && categories.getAdapter().getItemCount() >= 3
                && categories.findViewHolderForAdapterPosition(0) != null);
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The activity is built from what the category click started, so the list under test is
        // the one that click asked for.
        CarefullyUserListActivitiy list = open(CarefullyUserListActivitiy.class, awaitStarted(CarefullyUserListActivitiy.class));
        ViewPager cards = list.findViewById(R.id.view_pager);
        // Three cards, one for each member given an avatar; the member without a photo and the
        // signed-in user are not counted.
        await("the new members with a photo", () -> cards.getAdapter().getCount() == 3);

        // The heart button hearts the card shown; tapping the card opens the profile.
        tap(list, R.id.btn_heart);
        // The heart list is fetched with the app's own token, so exactly one entry means the tap
        // hearted one card for the signed-in user.
        await("hearted on the server", () -> post("user/getMyHeartList", UserConfig.getToken()).getJSONArray("list").size() == 1);
        // The pager's first child is taken as the card on screen; clicking it must start
        // OthersCenterActivity.
        cards.getChildAt(0).performClick();
        awaitStarted(OthersCenterActivity.class);
    }

    @Test
    public void aFailedLoadWithNoUsersShowsTheErrorStateAndThePullHint() throws Exception {
        server = startServer();
        registered("71000998", "Me", 0);
        // Points the API base at local port 1; the rest of the test expects requests there to
        // fail.
        System.setProperty("alvevo.api.base", "http://127.0.0.1:1/");

        Intent intent = new Intent(App.instance, CarefullyUserListActivitiy.class)
                .putExtra("EXTRA_DATA", new CarefullyCategoryBean().setId(1));
        CarefullyUserListActivitiy list = open(CarefullyUserListActivitiy.class, intent);
        CommonStatusView status = list.findViewById(R.id.state_view);
        // Waits for the status view to leave status 1 before checking which texts are on screen.
        await("the load failed", () -> status.getViewStatus() != 1);
        assertTrue(shows(list, list.getString(R.string.status_error)));
        assertTrue(shows(list, list.getString(R.string.horizontal_refresh_pull)));
        // With no users loaded, the pull hint shows and the completed text does not.
        assertFalse(shows(list, list.getString(R.string.horizontal_refresh_completed)));
    }
}
