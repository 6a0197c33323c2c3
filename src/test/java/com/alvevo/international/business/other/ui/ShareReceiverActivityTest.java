/*
 * Tests the screen that receives shares from other apps: it lists the signed-in user's
 * conversations, and picking one and confirming starts ChatActivity with the shared text or
 * picture paths as extras. setUp gives the list one conversation by having the other user send hi
 * and pulling it in. Each test opens the receiver, picks that conversation through sendToOther,
 * then checks the chat intent or, for text, opens the chat and polls the server until the other
 * user has the message.
 */
package com.alvevo.international.business.other.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.R;
import com.alvevo.international.api.MessageApi;
import com.alvevo.international.business.msg.ChatTestSupport;
import com.alvevo.international.business.msg.ui.ChatActivity;
import com.alvevo.international.data.db.MessageCache;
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
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static com.alvevo.international.business.register.ui.AccountFlow.await;
import static com.alvevo.international.business.register.ui.AccountFlow.awaitStarted;
import static com.alvevo.international.business.register.ui.AccountFlow.open;
import static com.alvevo.international.business.register.ui.AccountFlow.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Text and pictures shared in by another app go to the chat picked from the conversation list. */
@RunWith(RobolectricTestRunner.class)
public class ShareReceiverActivityTest {

    private StubServer server;
    /**
     * Login response of the share target; its token reads what it received.
     */
    private JSONObject other;
    private String otherUid;

    @Before
    public void setUp() throws Exception {
        com.alvevo.international.data.db.sqlite.BaseDao.close();
        server = Backend.start(0);
        JSONObject me = ChatTestSupport.login(server, "15550000301");
        other = ChatTestSupport.login(server, "15550000302");
        ChatTestSupport.signIn(me);
        otherUid = other.getJSONObject("user").getString("uid");
        ChatTestSupport.post(server, "message/send", "token", other.getString("token"), "toUid",
                me.getJSONObject("user").getString("uid"), "type", "0", "content", "{\"text\":\"hi\"}");
        new MessageApi(RuntimeEnvironment.getApplication()).createUnreadMessagesRequest().start();
        // Waits until the cache holds the conversation with the other user, so the receiver's list
        // has a row to pick.
        await("conversation", () -> MessageCache.getConversationList().stream().anyMatch(c -> otherUid.equals(c.getUser().getUid())));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the other user's conversation and sends from the confirm dialog; answers the chat's intent. */
    private Intent sendToOther(ShareReceiverActivity share) {
        RecyclerView list = share.findViewById(R.id.recycler_view);
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView create its child
        // rows, which the loop below needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Each child showing hi is clicked; setUp made that only the other user's conversation.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), "hi")) {
                list.getChildAt(i).performClick();
            }
        }
        // The pick opens a confirm dialog; confirming starts the chat, whose intent awaitStarted
        // returns for the test to inspect or open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        return awaitStarted(ChatActivity.class);
    }

    /** What the other user received from the app's user so far. */
    private JSONArray received() throws Exception {
        return ChatTestSupport.post(server, "message/getUnread", "token", other.getString("token")).getJSONArray("messages");
    }

    @Test
    public void sharedTextIsSentToThePickedChat() throws Exception {
        // Another app's share resolves to the receiver through its manifest filters.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Look at this");
        android.content.pm.ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(send, 0).activityInfo;
        assertEquals(ShareReceiverActivity.class.getName(), target.name);
        // The resolved class is set explicitly so open starts exactly that activity.
        send.setClassName(target.packageName, target.name);
        Intent chat = sendToOther(open(ShareReceiverActivity.class, send));
        // The chat intent carries the text and marks its source as a share.
        assertEquals("Look at this", chat.getStringExtra("shareText"));
        assertEquals("fromShare", chat.getStringExtra("KEY_ACTIVITY_FROM"));

        open(ChatActivity.class, chat);
        // A one-slot array lets the lambda keep the last server answer; the wait ends when exactly
        // one message, sent by opening the chat, has arrived.
        JSONArray[] got = new JSONArray[1];
        await("text received", () -> {
            try {
                got[0] = received();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return got[0].size() == 1;
        });
        assertEquals("Look at this", got[0].getJSONObject(0).getJSONObject("content").getString("text"));
    }

    @Test
    public void aSharedGroupWithoutStreamsShowsTheErrorToast() {
        // A multiple-image share with no stream list must end in the share_error toast.
        ShareReceiverActivity share = open(ShareReceiverActivity.class, new Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("image/*").setClass(RuntimeEnvironment.getApplication(), ShareReceiverActivity.class));
        await("error toast", () -> shows(share, share.getString(R.string.share_error)));
    }

    @Test
    public void picturesSharedIntoTheOpenScreenGoToThePickedChat() throws Exception {
        ArrayList<Uri> pictures = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
            pictures.add(Uri.fromFile(file));
        }
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "old")
                .setClass(RuntimeEnvironment.getApplication(), ShareReceiverActivity.class);
        // The first share is text, so the screen is already running when the picture share
        // arrives.
        ActivityController<ShareReceiverActivity> controller = Robolectric.buildActivity(ShareReceiverActivity.class, text).setup();
        // A second share reaches the running screen (singleTask) as a new intent.
        controller.newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures));

        Intent chat = sendToOther(controller.get());
        // The later picture share replaces the earlier text, so the chat gets no shareText.
        assertNull(chat.getStringExtra("shareText"));
        // The compressed copies go to the chat, which sends them as its picked pictures.
        ArrayList<String> sent = chat.getStringArrayListExtra("shareImages");
        assertEquals(2, sent.size());
        for (String path : sent) {
            // Each path must point to a non-empty file that is none of the original URIs, so two
            // new files were written.
            assertTrue(path, new File(path).length() > 0 && !pictures.contains(Uri.fromFile(new File(path))));
        }
    }
}
