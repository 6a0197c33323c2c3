/*
 * Exercises the message tab of MainActivity against a server in which a second user has sent a
 * heart to and visited the signed-in user. One test refreshes the tab, waits for the notice count
 * and the heart and visitor dots, then opens each matching screen from the tab's buttons and waits
 * for its badge to hide; the visitor dot needs a second refresh. The other test gives the heart
 * back from the heart list and polls the server's mutual list.
 */
package com.alvevo.international.business.msg.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.R;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.business.msg.ChatTestSupport;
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
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 4: the message tab's notice, heart and visitor badges, cleared by their screens; a heart given back. */
@RunWith(RobolectricTestRunner.class)
public class MessageBadgesTest {

    /**
     * Fresh per test; me is signed in, while other only acts through its token.
     */
    private StubServer server;
    private JSONObject me;
    private JSONObject other;

    @Before
    public void setUp() throws Exception {
        com.alvevo.international.data.db.sqlite.BaseDao.close();
        server = Backend.start(0);
        me = ChatTestSupport.login(server, "15550000061");
        other = ChatTestSupport.login(server, "15550000062");
        ChatTestSupport.signIn(me);
        String myUid = me.getJSONObject("user").getString("uid");
        ChatTestSupport.post(server, "user/addHeart", "token", other.getString("token"), "beUid", myUid);
        ChatTestSupport.post(server, "user/getPersonalCenter", "token", other.getString("token"), "beUid", myUid);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A missing view counts as hidden, so the waits can poll before layout.
     */
    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private static boolean listed(Activity activity) {
        // Requires the first row to be bound with a tv_nick view, which needs layout as well as
        // data.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        return list != null && list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_nick) != null;
    }

    @Test
    public void badgesShowAndClearWhenTheirScreensOpen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Index 1 opens MainActivity on the message tab; the loop keeps the last MessageFragment
        // found, and onRefresh would fail if none was found.
        intent.putExtra("initFragmentIndex", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        MessageFragment tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                tab = (MessageFragment) f;
            }
        }
        // A manual refresh pulls the counts; the notice count must read 1.
        tab.onRefresh();
        ChatTestSupport.waitFor(() -> shown(main, R.id.tv_count_notice) && shown(main, R.id.iv_count_heart)
                && shown(main, R.id.iv_count_visitor));
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_count_notice)).getText().toString());

        main.findViewById(R.id.btn_heart).performClick();
        // The screen is built from the intent the button started, and the heart dot must then hide
        // on main without another refresh.
        HeartActivity hearts = Robolectric.buildActivity(HeartActivity.class, shadowOf(main).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        ChatTestSupport.waitFor(() -> listed(hearts));
        ChatTestSupport.waitFor(() -> !shown(main, R.id.iv_count_heart));

        main.findViewById(R.id.btn_notice).performClick();
        // The notice screen is not kept; building and focusing it is enough for the notice count
        // to hide.
        Robolectric.buildActivity(NoticeActivity.class, shadowOf(main).getNextStartedActivity()).setup().windowFocusChanged(true);
        ChatTestSupport.waitFor(() -> !shown(main, R.id.tv_count_notice));

        // the server forgets the visits once they are listed; the next refresh clears the dot
        main.findViewById(R.id.btn_visitor).performClick();
        VisitorActivity visitors = Robolectric.buildActivity(VisitorActivity.class, shadowOf(main).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        ChatTestSupport.waitFor(() -> listed(visitors));
        tab.onRefresh();
        ChatTestSupport.waitFor(() -> !shown(main, R.id.iv_count_visitor));
    }

    /** Job 4: a heart from someone, given back from the "likes me" tab, makes them mutual. */
    @Test
    public void heartIsGivenBackFromTheLikesMeTab() throws Exception {
        HeartActivity hearts = Robolectric.buildActivity(HeartActivity.class).setup().windowFocusChanged(true).get();
        ChatTestSupport.waitFor(() -> listed(hearts));
        RecyclerView list = hearts.findViewById(R.id.recycler_view);
        // Tapping check_heart on the first row, the other user's heart, sends a heart back.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.check_heart).performClick();

        String otherUid = other.getJSONObject("user").getString("uid");
        // Server calls throw checked exceptions, so the lambda rethrows them as AssertionError;
        // the wait ends once the mutual list's JSON text contains the other user's uid.
        ChatTestSupport.waitFor(() -> {
            try {
                return ChatTestSupport.post(server, "user/getBothHeartList", "token", me.getString("token"))
                        .getJSONArray("list").toJSONString().contains(otherUid);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
