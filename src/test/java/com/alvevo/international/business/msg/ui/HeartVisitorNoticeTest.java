/*
 * Checks that the heart, visitor and notice screens each list at least one entry for a freshly
 * signed-in user. setUp has a second user send a heart to the first and open their personal center
 * through direct server calls, which gives the heart and visitor lists their entries.
 */
package com.alvevo.international.business.msg.ui;

import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.R;
import com.alvevo.international.business.msg.ChatTestSupport;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HeartVisitorNoticeTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        com.alvevo.international.data.db.sqlite.BaseDao.close();
        server = Backend.start(0);
        JSONObject me = ChatTestSupport.login(server, "15550000011");
        JSONObject other = ChatTestSupport.login(server, "15550000012");
        ChatTestSupport.signIn(me);
        String myUid = me.getJSONObject("user").getString("uid");
        // The other user's heart and visit both target myUid, so they show up in the signed-in
        // user's lists.
        ChatTestSupport.post(server, "user/addHeart", "token", other.getString("token"), "beUid", myUid);
        ChatTestSupport.post(server, "user/getPersonalCenter", "token", other.getString("token"), "beUid", myUid);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static boolean listed(android.app.Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The null checks let the wait poll before the list or its adapter exists; only a row
        // count above zero counts as listed.
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
    }

    /** Job 4: the heart someone sent, the visit someone paid and the welcome notice are listed (each screen loads on first focus). */
    @Test
    public void heartsVisitorsAndNoticesAreListed() throws Exception {
        HeartActivity hearts = Robolectric.buildActivity(HeartActivity.class).setup().windowFocusChanged(true).get();
        ChatTestSupport.waitFor(() -> listed(hearts));

        VisitorActivity visitors = Robolectric.buildActivity(VisitorActivity.class).setup().windowFocusChanged(true).get();
        ChatTestSupport.waitFor(() -> listed(visitors));

        NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().windowFocusChanged(true).get();
        ChatTestSupport.waitFor(() -> listed(notices));
        assertTrue(listed(notices));
    }
}
