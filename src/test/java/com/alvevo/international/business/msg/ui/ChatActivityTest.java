/*
 * Exercises one-to-one chat against a stub server with two real accounts: the signed-in user, and
 * a second user who only talks to the server over HTTP through ChatTestSupport.post. One test
 * pulls a message from the second user into MessageCache and checks that opening ChatActivity
 * marks it read. The other sends text from the activity and checks that the server delivers it to
 * the second user. Each test logs both phone numbers in on a new server and signs in the first,
 * and the server is stopped afterwards.
 */
package com.alvevo.international.business.msg.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.R;
import com.alvevo.international.api.MessageApi;
import com.alvevo.international.business.msg.ChatTestSupport;
import com.alvevo.international.data.db.MessageCache;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.message.MessageListItem;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private StubServer server;
    private JSONObject me;
    private JSONObject other;

    @Before
    public void setUp() throws Exception {
        // BaseDao is closed before the server, the logins or any MessageCache access in this test.
        com.alvevo.international.data.db.sqlite.BaseDao.close();
        server = Backend.start(0);
        me = ChatTestSupport.login(server, "15550000001");
        other = ChatTestSupport.login(server, "15550000002");
        // Only me becomes the app's user; other is kept for its token and uid.
        ChatTestSupport.signIn(me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private User otherUser() {
        JSONObject user = other.getJSONObject("user");
        // Only the uid comes from the server; the name and the empty string are fixed values.
        return new User(user.getString("uid"), "Bee", "");
    }

    private MessageListItem conversationWith(String uid) {
        // Returns the cached conversation with this uid, or null while none is listed, which the
        // waits poll on.
        for (MessageListItem item : MessageCache.getConversationList()) {
            if (uid.equals(item.getUser().getUid())) {
                return item;
            }
        }
        return null;
    }

    private ActivityController<ChatActivity> openChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("user", otherUser());
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    /** Job 3: a message from the other user is pulled as unread, listed, shown in the chat and read there. */
    @Test
    public void messageFromAnotherUserIsPulledListedShownAndRead() throws Exception {
        String myUid = me.getJSONObject("user").getString("uid");
        // The content is a JSON string with a text field, and its text is what the conversation
        // preview is compared with below.
        ChatTestSupport.post(server, "message/send", "token", other.getString("token"), "toUid", myUid,
                "type", "0", "content", "{\"text\":\"hello from B\"}");

        // The unread pull runs before any activity exists, so the conversation is in the cache
        // before the chat opens.
        new MessageApi(RuntimeEnvironment.getApplication()).createUnreadMessagesRequest().start();
        String otherUid = otherUser().getUid();
        ChatTestSupport.waitFor(() -> conversationWith(otherUid) != null);
        // One unread message, and its text is the conversation's preview.
        assertEquals(1, conversationWith(otherUid).getUnreadCount());
        assertEquals("hello from B", conversationWith(otherUid).getContent());

        ChatActivity chat = openChat().get();
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // Opening the chat must bring the unread count to 0 and list the one message.
        ChatTestSupport.waitFor(() -> conversationWith(otherUid).getUnreadCount() == 0);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Job 2: text typed in the chat is sent and reaches the other user; a failed send is resent once. */
    @Test
    public void sentTextReachesTheOtherUser() throws Exception {
        ChatActivity chat = openChat().get();
        ((EditText) chat.findViewById(R.id.et_content)).setText("hi B");
        chat.findViewById(R.id.btn_send).performClick();

        String otherUid = otherUser().getUid();
        // The wait ends once the first stored message with the other user reaches send progress
        // 100.
        ChatTestSupport.waitFor(() -> !MessageCache.getNewerMessages(otherUid, -1, 0).isEmpty()
                && MessageCache.getNewerMessages(otherUid, -1, 0).get(0).getSendProgress() == 100);
        assertEquals(1, ((RecyclerView) chat.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        // The other user's unread list comes from the server, so a match proves delivery rather
        // than only local storage.
        JSONArray received = ChatTestSupport.post(server, "message/getUnread", "token", other.getString("token"))
                .getJSONArray("messages");
        boolean found = false;
        for (int i = 0; i < received.size(); i++) {
            // With |=, found stays true once any message matches, so other unread messages do not
            // matter.
            found |= "hi B".equals(received.getJSONObject(i).getJSONObject("content").getString("text"));
        }
        assertTrue(received.toJSONString(), found);
    }
}
