/*
 * Checks the conversation list in the message tab: a text sent by another user before the app
 * opens must appear after a manual refresh, and a text sent from a chat with a third user must
 * appear in the tab's list with no further refresh. The test starts its own server, so setUp only
 * resets the database handle.
 */
package com.alvevo.international.business.msg.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.R;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.business.msg.ChatTestSupport;
import com.alvevo.international.business.register.ui.AccountFlow;
import com.alvevo.international.data.db.MessageCache;
import com.alvevo.international.model.bean.User;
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
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

    private StubServer server;

    @Before
    public void setUp() {
        // Only the database handle is closed here; the test itself starts the server.
        com.alvevo.international.data.db.sqlite.BaseDao.close();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 1: the message tab's refresh pulls new messages into its list of conversations. */
    @Test
    public void refreshPullsNewConversationsIntoTheTab() throws Exception {
        server = Backend.start(0);
        JSONObject me = ChatTestSupport.login(server, "15550000021");
        JSONObject other = ChatTestSupport.login(server, "15550000022");
        ChatTestSupport.signIn(me);
        // Sent before MainActivity exists, so the tab can only learn of it through refresh.
        ChatTestSupport.post(server, "message/send", "token", other.getString("token"),
                "toUid", me.getJSONObject("user").getString("uid"), "type", "0", "content", "{\"text\":\"hi\"}");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("initFragmentIndex", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Keeps the last MessageFragment among the activity's fragments; the assert fails if the
        // tab is absent.
        MessageFragment tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                tab = (MessageFragment) f;
            }
        }
        assertNotNull(tab);
        tab.onRefresh();
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        // the header and the other user's conversation
        ChatTestSupport.waitFor(() -> MessageCache.getConversationList().size() == 1
                && list.getAdapter().getItemCount() == 2);
        // The cached conversation's content is the text of its one message.
        assertEquals("hi", MessageCache.getConversationList().get(0).getContent());

        // a message sent from a chat with a new user shows in the tab with no refresh
        JSONObject third = ChatTestSupport.login(server, "15550000023");
        Intent chatIntent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        chatIntent.putExtra("user", new User(third.getJSONObject("user").getString("uid"), "Cee", ""));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        ((EditText) chat.findViewById(R.id.et_content)).setText("to C");
        // Sending from the chat must grow the tab list from 2 to 3 rows and show the sent text,
        // which the wait checks through AccountFlow.shows.
        chat.findViewById(R.id.btn_send).performClick();
        ChatTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3
                && AccountFlow.shows(list, "to C"));
    }
}
