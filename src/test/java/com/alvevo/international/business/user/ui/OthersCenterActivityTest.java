/*
 * Drives another user's profile screen end to end against a stub server. Each scenario first
 * creates the profile owner through the account helpers and backend hooks. It then signs in a
 * second account as the viewer and opens the owner's profile with the same extras the post card
 * uses. After each action the test polls with await, then reads the result back from the server
 * with post calls made with the owner's or the viewer's token. The first test runs its steps in a
 * fixed order because some depend on earlier ones, such as the heart being set before it is
 * removed.
 */
package com.alvevo.international.business.user.ui;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONArray;
import com.alvevo.international.R;
import com.alvevo.international.business.msg.ui.ChatActivity;
import com.alvevo.international.business.other.ui.VideoPlayActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.widget.check.CheckStateView;
import com.alvevo.international.widget.font.TextView;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;
import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.alvevo.international.business.register.ui.AccountFlow.await;
import static com.alvevo.international.business.register.ui.AccountFlow.awaitStarted;
import static com.alvevo.international.business.register.ui.AccountFlow.member;
import static com.alvevo.international.business.register.ui.AccountFlow.open;
import static com.alvevo.international.business.register.ui.AccountFlow.post;
import static com.alvevo.international.business.register.ui.AccountFlow.shows;
import static com.alvevo.international.business.register.ui.AccountFlow.signInRegistered;
import static com.alvevo.international.business.register.ui.AccountFlow.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Another user's profile, opened as the post card opens it (extras user and isrefresh). */
@RunWith(RobolectricTestRunner.class)
public class OthersCenterActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Billing state is reset before each test; the gift step later starts a payment through
        // the billing client.
        BillingClient.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only the uid is set on the User, so the nick, album, voice and video the test expects must
     * come from the screen's own server load. isrefresh true and SINGLE_TOP match how the post
     * card launches this screen.
     */
    private static OthersCenterActivity openProfile(String uid) {
        User user = new User();
        user.setUid(uid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OthersCenterActivity.class)
                .putExtra("user", user).putExtra("isrefresh", true).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return open(OthersCenterActivity.class, intent);
    }

    /**
     * Works on whichever dialog was shown last, so each call must come right after the dialog it
     * means; the position doubles as the item id.
     */
    private static void pickItem(int position) {
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        items.performItemClick(items, position, position);
    }

    /**
     * Like pickItem, this acts on the most recently shown dialog, so it must follow the dialog it
     * is meant to confirm.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void profileVoiceVideoPhotosHeartScoreReportBlacklistGiftAndChat() {
        // member returns the owner's token. uidOf then looks up the owner's uid by the phone key
        // the backend stores for that number.
        String token = member("5550300001", "Bea");
        String uid = Backend.uidOf("tel:(1)5550300001");
        // Two photos give the album count of 2 awaited below. The voice URL, query included, is
        // expected back unchanged as the record view's tag. approveVideo runs before the viewer
        // opens the profile.
        post("photo/addPhoto", token, "url", server.baseUrl() + "files/p1.png");
        post("photo/addPhoto", token, "url", server.baseUrl() + "files/p2.png");
        post("user/setVoice", token, "voice", server.baseUrl() + "files/hello.amr?duration=7");
        post("user/setVideo", token, "video", server.baseUrl() + "files/me.mp4");
        Backend.approveVideo(uid);
        // From here on, UserConfig holds the viewer's session, so UserConfig.getUid() is the
        // viewer and me keeps the viewer's token for server checks.
        signInRegistered("5550300002");
        String me = UserConfig.getToken();
        OthersCenterActivity profile = openProfile(uid);

        // Profile and photos from user/getPersonalCenter.
        RecyclerView album = profile.findViewById(R.id.user_album);
        await("profile", () -> "Bea".contentEquals(((TextView) profile.findViewById(R.id.tv_title)).getText())
                && album.getAdapter().getItemCount() == 2);

        assertEquals(View.VISIBLE, profile.findViewById(R.id.view_record).getVisibility());
        assertEquals(server.baseUrl() + "files/hello.amr?duration=7", profile.findViewById(R.id.view_record).getTag());

        profile.findViewById(R.id.btn_video).performClick();
        assertEquals(server.baseUrl() + "files/me.mp4", awaitStarted(VideoPlayActivity.class).getStringExtra("videoUri"));

        // Heart, then un-heart: the check follows the server's heartState. Bea hearted me first,
        // so mine is mutual and pops both avatars.
        post("user/addHeart", token, "beUid", UserConfig.getUid());
        CheckStateView heart = profile.findViewById(R.id.check_heart);
        profile.onClickHeart(heart);
        await("hearted", heart::isChecked);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.pop_heart).getVisibility());
        // Called with the owner's token, this list holds who hearted the owner: 1 entry after the
        // viewer's heart, 0 after it is taken back.
        assertEquals(1, post("user/getHeartMeList", token).getJSONArray("list").size());
        profile.onClickHeart(heart);
        // The check turning off alone does not show that the un-heart request finished, so the
        // wait also requires the screen's requests to be empty before the server is queried.
        await("un-hearted", () -> !heart.isChecked() && profile.requests.isEmpty());
        assertEquals(0, post("user/getHeartMeList", token).getJSONArray("list").size());

        // Face score: the stars are sent and the score button goes.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_score).getVisibility());
        profile.onClickScore(profile.findViewById(R.id.btn_score));
        ((RatingBar) profile.findViewById(R.id.rating_bar)).setProgress(4);
        profile.onScore(profile.findViewById(R.id.bt_score_sure));
        await("scored", () -> profile.findViewById(R.id.btn_score).getVisibility() == View.GONE);
        // With the viewer's token and the owner's uid as beUid, faceScoreByMe is the viewer's
        // score, expected to equal the 4 set on the rating bar.
        assertEquals(4, post("user/getPersonalCenter", me, "beUid", uid).getJSONObject("user").getIntValue("faceScoreByMe"));

        // More: report (a reason from the list), then blacklist (confirmed).
        profile.onClickMore(profile.findViewById(R.id.btn_more));
        // Position 1 of the More menu leads to report and position 0 of the next list picks the
        // reason. On the second opening, position 0 leads to blacklist, which then needs confirm.
        pickItem(1);
        pickItem(0);
        await("reported", () -> shows(profile, profile.getString(R.string.toast_others_center_report_success)));
        profile.onClickMore(profile.findViewById(R.id.btn_more));
        pickItem(0);
        confirm();
        // The blacklist is read with the viewer's token and must hold exactly the owner.
        await("blocked", () -> post("user/getBlacklist", me).getJSONArray("list").size() == 1);

        // Profile rows.
        profile.findViewById(R.id.btn_user_info).performClick();
        UserInfoActivity info = open(UserInfoActivity.class, awaitStarted(UserInfoActivity.class));
        assertTrue(shows(info, "Bea"));

        // Gifts: a paid one stays unpaid (the store stand-in), a free one is sent and the chat opens.
        profile.onClickGift(profile.findViewById(R.id.btn_gift));
        RecyclerView gifts = profile.findViewById(R.id.layout_gift).findViewById(R.id.recycler_view);
        // Children are clicked by index, so the wait needs all 3 gifts both in the adapter and
        // laid out as child views.
        await("gifts", () -> gifts.getAdapter() != null && gifts.getAdapter().getItemCount() == 3 && gifts.getChildCount() == 3);
        gifts.getChildAt(1).performClick();
        profile.findViewById(R.id.btn_send_gift).performClick();
        // The pay dialog is kept before confirm so the wait can watch that same dialog close.
        Dialog pay = ShadowDialog.getLatestDialog();
        confirm();
        await("payment refused", () -> !pay.isShowing());
        gifts.getChildAt(0).performClick();
        profile.findViewById(R.id.btn_send_gift).performClick();
        Intent chat = awaitStarted(ChatActivity.class);
        assertEquals(uid, chat.<User>getParcelableExtra("user").getUid());
        // The owner's received gifts must hold exactly one entry, gift1, so the paid gift whose
        // payment was refused left nothing on the server.
        JSONArray received = post("user/getPersonalCenter", token).getJSONObject("user").getJSONArray("receivedGifts");
        assertEquals(1, received.size());
        assertEquals("gift1", received.getJSONObject(0).getJSONObject("gift").getString("id"));
    }

    @Test
    public void aBannedUserShowsTheBanAndGoesBackABannedViewerIsOfferedTheServiceChat() {
        member("5550300003", "Cat");
        String uid = Backend.uidOf("tel:(1)5550300003");
        Backend.ban(uid);
        signInRegistered("5550300004");
        OthersCenterActivity profile = openProfile(uid);

        // BannedDialog.isDialogShowing is checked without a dialog instance, which is why the
        // first dialog is dismissed at the end of this step before the second wait.
        await("ban shown", BannedDialog::isDialogShowing);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), profile.getString(R.string.banned_title_for_ta)));
        dialog.findViewById(R.id.btn_sure).performClick();
        assertTrue(profile.isFinishing());
        dialog.dismiss();

        // Once the viewer is banned (2310), the dialog offers the service chat.
        Backend.ban(UserConfig.getUid());
        OthersCenterActivity other = openProfile(uid);
        await("own ban shown", BannedDialog::isDialogShowing);
        Dialog own = ShadowDialog.getLatestDialog();
        assertTrue(shows(own.getWindow().getDecorView(), other.getString(R.string.banned_title_for_me)));
        own.findViewById(R.id.btn_sure).performClick();
        // The chat must open with this fixed uid, the one the dialog uses for the service chat.
        assertEquals("8dc2f749154829870096011d88019", awaitStarted(ChatActivity.class).<User>getParcelableExtra("user").getUid());
        own.dismiss();
    }
}
