/*
 * Checks how messaging pushes and notification launches reach the app. A chat push is stored as an
 * unread conversation entry, a notification-launched home screen opens the chat, and a chat push
 * while another screen is open shows a tappable message. Notice and heart pushes light the message
 * tab's badges. push() builds the messaging service under Robolectric and hands it an intent with
 * type and customData extras, and chatMessage builds a chat message's JSON. Every test first
 * closes BaseDao; the tests that need accounts start a stub backend and stop it in finally.
 */
package com.alvevo.international.component.push.firebase;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.R;
import com.alvevo.international.business.main.ui.HomeActivity;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.business.msg.ChatTestSupport;
import com.alvevo.international.business.msg.ui.ChatActivity;
import com.alvevo.international.business.msg.ui.MessageFragment;
import com.alvevo.international.business.msg.ui.NoticeActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.data.db.MessageCache;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.message.MessageListItem;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdoreFirebaseMessagingServiceTest {

    /**
     * The id is always "m1" and the timestamp is the current time. The uids are spliced into JSON
     * text unescaped, so they must not contain quotes or backslashes.
     */
    private static JSONObject chatMessage(String fromUid, String toUid, String text) {
        JSONObject message = new JSONObject();
        message.put("id", "m1");
        message.put("type", 0);
        message.put("timestamp", System.currentTimeMillis());
        message.put("read", 1);
        message.put("sender", JSONObject.parseObject("{\"uid\":\"" + fromUid + "\",\"nick\":\"Bee\"}"));
        message.put("receiver", JSONObject.parseObject("{\"uid\":\"" + toUid + "\",\"nick\":\"Me\"}"));
        message.put("content", new JSONObject().fluentPut("text", text));
        return message;
    }

    private static void push(String type, JSONObject customData) {
        // customData travels as a JSON string, not as an object.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        push.putExtra("type", type);
        push.putExtra("customData", customData.toJSONString());
        // A new service is created for every push and started once with start id 1.
        Robolectric.buildService(AdoreFirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * TextView whose text contains part, or null if there is none.
     */
    private static TextView showing(View view, String part) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = showing(((ViewGroup) view).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // False for a missing view and for one that is INVISIBLE or GONE.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** Job 5: a chat push handed to the service is stored as an unread message of its sender's conversation. */
    @Test
    public void chatPushIsStoredInItsConversation() throws Exception {
        com.alvevo.international.data.db.sqlite.BaseDao.close();
        User me = new User("701", "Me", "");
        // The user is set locally; this test needs no backend.
        UserConfig.setUser(me);
        UserConfig.setToken("t");
        // Type "1" carries the chat message built by chatMessage.
        push("1", chatMessage("702", "701", "pushed hello"));

        // Polled because the message may be stored after push() returns.
        ChatTestSupport.waitFor(() -> !MessageCache.getConversationList().isEmpty());
        MessageListItem item = MessageCache.getConversationList().get(0);
        assertEquals("702", item.getUser().getUid());
        assertEquals("pushed hello", item.getContent());
        assertEquals(1, item.getUnreadCount());
        // Beyond the count, the stored message itself is marked unread.
        assertTrue(MessageCache.getNewerMessages("702", -1, 0).get(0).isUnRead());
    }

    /** Job 5: the system notification of a chat push, tapped, starts the launcher, which opens that chat. */
    @Test
    public void tappedChatNotificationOpensThatChat() throws Exception {
        com.alvevo.international.data.db.sqlite.BaseDao.close();
        StubServer server = Backend.start(0);
        try {
            JSONObject me = ChatTestSupport.login(server, "15550000071");
            ChatTestSupport.signIn(me);
            // The launch intent carries the same type and customData extras that push() sends.
            Intent launch = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                    .putExtra("type", "1")
                    .putExtra("customData", chatMessage("702", me.getJSONObject("user").getString("uid"), "hi").toJSONString());
            Robolectric.buildActivity(HomeActivity.class, launch).setup();

            Intent chat = null;
            // Drains every started activity and keeps the last ChatActivity; if none was started,
            // chat stays null and the next line fails.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (ChatActivity.class.getName().equals(i.getComponent().getClassName())) {
                    chat = i;
                }
            }
            assertEquals("702", ((User) chat.getParcelableExtra("user")).getUid());
            // The chat is told it was opened from a notification.
            assertEquals("fromNotification", chat.getStringExtra("KEY_ACTIVITY_FROM"));
        } finally {
            server.stop();
        }
    }

    /** Job 5: a chat push from someone else while another screen is open shows the chat toast; its tap opens that chat. */
    @Test
    public void chatPushOnAnotherScreenShowsAToastThatOpensTheChat() throws Exception {
        com.alvevo.international.data.db.sqlite.BaseDao.close();
        StubServer server = Backend.start(0);
        try {
            JSONObject me = ChatTestSupport.login(server, "15550000072");
            JSONObject other = ChatTestSupport.login(server, "15550000073");
            ChatTestSupport.signIn(me);
            // The notice screen stays the one in front when the push arrives.
            NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
            String otherUid = other.getJSONObject("user").getString("uid");
            push("1", chatMessage(otherUid, me.getJSONObject("user").getString("uid"), "are you free tonight"));

            View decor = notices.getWindow().getDecorView();
            // Polled until a view anywhere under the decor shows the pushed text.
            ChatTestSupport.waitFor(() -> showing(decor, "are you free tonight") != null);
            // Advances the looper one second so work the message posted in that time runs before
            // its position is read.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            int[] at = new int[2];
            // Window coordinates of the text; touching 2 px inside its top-left corner lands on
            // it.
            showing(decor, "are you free tonight").getLocationInWindow(at);
            long now = SystemClock.uptimeMillis();
            // Down and up 50 ms apart at the same point make a tap, dispatched through the decor
            // view as a real touch would be.
            decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
            decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 2, at[1] + 2, 0));

            Intent chat = shadowOf(notices).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(otherUid, ((User) chat.getParcelableExtra("user")).getUid());
        } finally {
            server.stop();
        }
    }

    /** Job 5: heart and system pushes pull the unread counts into the message tab's badges. */
    @Test
    public void heartAndSystemPushesUpdateTheBadges() throws Exception {
        com.alvevo.international.data.db.sqlite.BaseDao.close();
        StubServer server = Backend.start(0);
        try {
            JSONObject me = ChatTestSupport.login(server, "15550000074");
            JSONObject other = ChatTestSupport.login(server, "15550000075");
            ChatTestSupport.signIn(me);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("initFragmentIndex", 1);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            boolean tabShown = false;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // The flag ends true if any fragment is a MessageFragment with a view, so the
                // message tab is known to be shown.
                tabShown |= f instanceof MessageFragment && f.getView() != null;
            }
            assertTrue(tabShown);

            // A type "2" push lights the notice badge and leaves the heart badge hidden.
            push("2", new JSONObject().fluentPut("content", "Welcome"));
            ChatTestSupport.waitFor(() -> shown(main, R.id.tv_count_notice));
            assertTrue(!shown(main, R.id.iv_count_heart));

            // The other member sends a heart first, so the server has a heart to count when the
            // type "3" push comes in.
            ChatTestSupport.post(server, "user/addHeart", "token", other.getString("token"),
                    "beUid", me.getJSONObject("user").getString("uid"));
            push("3", new JSONObject().fluentPut("content", "Bee likes you"));
            // Polled because the badge updates only after the counts arrive.
            ChatTestSupport.waitFor(() -> shown(main, R.id.iv_count_heart));
        } finally {
            server.stop();
        }
    }
}
