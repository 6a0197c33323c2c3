package com.alvevo.international.api;

import com.alvevo.international.App;
import com.alvevo.international.api.callback.ApiResult;
import com.alvevo.international.data.db.MessageCache;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.message.Message;
import com.alvevo.international.model.bean.message.MessageListItem;
import com.alvevo.international.model.bean.message.TextMessage;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.alvevo.international.api.ApiTaskRunner.loginByCode;
import static com.alvevo.international.api.ApiTaskRunner.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageApiTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = Backend.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aMessageSentByOneUserIsPulledAsUnreadByTheOther() {
        User receiver = loginByCode("5550301").getParcelable("user");
        User sender = loginByCode("5550300").getParcelable("user");

        TextMessage message = (TextMessage) Message.getInstance(Message.MESSAGE_TYPE_TEXT);
        message.setText("Hello there");
        message.setSendByMe(true);
        message.setRead(1);
        message.setTimestamp(System.currentTimeMillis());
        message.setUser(receiver);
        ApiResult sent = run(new MessageApi(App.instance).send(message));
        assertTrue(sent.isSuccess());
        assertEquals(100, message.getSendProgress());

        loginByCode("5550301");
        assertTrue(run(new MessageApi(App.instance).createUnreadMessagesRequest()).isSuccess());
        MessageListItem conversation = null;
        for (MessageListItem item : MessageCache.getConversationList()) {
            if (item.getUser().getUid().equals(sender.getUid())) {
                conversation = item;
            }
        }
        assertNotNull(conversation);
        assertEquals(1, conversation.getUnreadCount());
        assertEquals("Hello there", conversation.getContent());
        assertEquals(1, MessageApi.getUnreadSystemCount());
    }
}
