package com.alvevo.international.component.push.firebase;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.data.db.MessageCache;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.message.MessageListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdoreFirebaseMessagingServiceTest {

    /** Job 5: a chat push handed to the service is stored as an unread message of its sender's conversation. */
    @Test
    public void chatPushIsStoredInItsConversation() throws Exception {
        com.alvevo.international.data.db.sqlite.BaseDao.close();
        User me = new User("701", "Me", "");
        UserConfig.setUser(me);
        UserConfig.setToken("t");
        JSONObject message = new JSONObject();
        message.put("id", "m1");
        message.put("type", 0);
        message.put("timestamp", System.currentTimeMillis());
        message.put("read", 1);
        message.put("sender", JSONObject.parseObject("{\"uid\":\"702\",\"nick\":\"Bee\"}"));
        message.put("receiver", JSONObject.parseObject("{\"uid\":\"701\",\"nick\":\"Me\"}"));
        message.put("content", JSONObject.parseObject("{\"text\":\"pushed hello\"}"));

        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        push.putExtra("type", "1");
        push.putExtra("customData", message.toJSONString());
        Robolectric.buildService(AdoreFirebaseMessagingService.class, push).create().startCommand(0, 1);

        com.alvevo.international.business.msg.ChatTestSupport.waitFor(() -> !MessageCache.getConversationList().isEmpty());
        MessageListItem item = MessageCache.getConversationList().get(0);
        assertEquals("702", item.getUser().getUid());
        assertEquals("pushed hello", item.getContent());
        assertEquals(1, item.getUnreadCount());
        assertTrue(MessageCache.getNewerMessages("702", -1, 0).get(0).isUnRead());
    }
}
