/*
 * Drives ChatActivity through gifts, a resend after a failed send, loading older messages and
 * keeping a draft. It runs against a stub server with two logged-in accounts and a BillingClient
 * whose next purchase the test sets. Helpers read the cached messages with the other user, count
 * gifts as stored messages of type 4, and ask the server what the other user has unread, so each
 * test checks both the local cache and delivery. Set-up closes the database, resets BillingClient
 * and logs both phone numbers in before signing in the first; the server is stopped after each
 * test.
 */
package com.alvevo.international.business.msg.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvevo.international.R;
import com.alvevo.international.api.MessageApi;
import com.alvevo.international.business.msg.ChatTestSupport;
import com.alvevo.international.business.msg.widget.GiftPanel;
import com.alvevo.international.data.db.MessageCache;
import com.alvevo.international.model.bean.User;
import com.alvevo.international.model.bean.message.Message;
import com.alvevo.international.widget.refresh.SwipeRefreshLayout;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: gifts (a paid one only with the test's purchase), a failed message resent once, older messages, the draft. */
@RunWith(RobolectricTestRunner.class)
public class ChatGiftAndHistoryTest {

    private StubServer server;
    private JSONObject me;
    private JSONObject other;
    private String myUid;
    private String otherUid;

    @Before
    public void setUp() throws Exception {
        com.alvevo.international.data.db.sqlite.BaseDao.close();
        // BillingClient is reset before each test because setNextPurchase, used below, sets state
        // on the class itself.
        BillingClient.reset();
        server = Backend.start(0);
        me = ChatTestSupport.login(server, "15550000051");
        other = ChatTestSupport.login(server, "15550000052");
        ChatTestSupport.signIn(me);
        myUid = me.getJSONObject("user").getString("uid");
        otherUid = other.getJSONObject("user").getString("uid");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<ChatActivity> openChat() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("user", new User(otherUid, "Bee", ""));
        return Robolectric.buildActivity(ChatActivity.class, intent).setup();
    }

    private List<Message> stored() {
        return MessageCache.getNewerMessages(otherUid, -1, 0);
    }

    private int itemCount(ChatActivity chat) {
        return ((RecyclerView) chat.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    private JSONArray receivedByOther() throws Exception {
        return ChatTestSupport.post(server, "message/getUnread", "token", other.getString("token")).getJSONArray("messages");
    }

    /** The view under root showing this text. */
    private static View withText(View root, String text) {
        // Searches depth first in child order and returns the first view whose text equals the
        // given text; the root itself counts.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void sendGift(GiftPanel panel, String name) throws InterruptedException {
        RecyclerView products = panel.findViewById(R.id.recycler_view);
        // Product rows can appear after the panel opens, so the wait polls for the name first.
        ChatTestSupport.waitFor(() -> withText(products, name) != null);
        View row = withText(products, name);
        // Climbs from the matching text to the row that is a direct child of the RecyclerView,
        // which is the view clicked.
        while (row.getParent() != products) {
            row = (View) row.getParent();
        }
        row.performClick();
        View send = panel.findViewById(R.id.btn_send_gift);
        // After the row click, the test waits for the send button to be enabled before clicking
        // it.
        ChatTestSupport.waitFor(send::isEnabled);
        send.setClickable(true);
        send.performClick();
    }

    private long giftsSent() {
        // Counts stored messages of type 4, which these tests treat as gifts.
        return stored().stream().filter(m -> m.getType() == 4).count();
    }

    @Test
    public void giftsAreSentAPaidOneOnlyWhenPurchased() throws Exception {
        ChatActivity chat = openChat().get();
        chat.findViewById(R.id.btn_gift).performClick();
        GiftPanel panel = chat.findViewById(R.id.layout_gift);

        // Rose goes out with no purchase, so one gift is stored.
        sendGift(panel, "Rose");
        ChatTestSupport.waitFor(() -> giftsSent() == 1);

        // the stand-in store answers unpaid: an order is made, no gift goes out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        sendGift(panel, "Heart");
        // Confirming starts the order; the test waits for the dialog to close and idles three
        // seconds, so any late gift would show in the count.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        ChatTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, giftsSent());

        // The same purchase token is given to the billing client and to the backend, so this
        // second Heart attempt ends in a stored gift.
        BillingClient.setNextPurchase(new Purchase(
                "{\"orderId\":\"GPA.2\",\"productId\":\"gift_heart\",\"purchaseToken\":\"tok-heart\"}", "sig"));
        Backend.billingPurchase("tok-heart");
        sendGift(panel, "Heart");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        ChatTestSupport.waitFor(() -> giftsSent() == 2);

        JSONArray received = receivedByOther();
        // Exactly two deliveries, Rose first and then Heart; the unpaid attempt reached no one and
        // added no chat item.
        assertEquals(2, received.size());
        assertEquals("Rose", received.getJSONObject(0).getJSONObject("content").getString("name"));
        assertEquals("Heart", received.getJSONObject(1).getJSONObject("content").getString("name"));
        assertEquals(2, itemCount(chat));
    }

    @Test
    public void failedMessageIsResentOnce() throws Exception {
        // The other user blacklists me first, so the send is expected to fail and be stored with
        // send progress -1.
        ChatTestSupport.post(server, "user/addBlacklist", "token", other.getString("token"), "beUid", myUid);
        ChatActivity chat = openChat().get();
        ((EditText) chat.findViewById(R.id.et_content)).setText("are you there");
        chat.findViewById(R.id.btn_send).performClick();
        ChatTestSupport.waitFor(() -> stored().size() == 1 && stored().get(0).getSendProgress() == -1);

        // Removing the blacklist lets the resend go through.
        ChatTestSupport.post(server, "user/deleteBlacklist", "token", other.getString("token"), "beUid", myUid);
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // The fail icon on the first row must be visible before it is clicked.
        ChatTestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_send_fail).getVisibility() == View.VISIBLE);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_send_fail).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = menu.findViewById(R.id.list_view);
        // Item 0 of the menu opened from the icon is clicked, and the test expects it to resend.
        shadowOf(items).performItemClick(0);
        // Still one stored message, now at progress 100: the resend reuses the failed message
        // instead of adding another.
        ChatTestSupport.waitFor(() -> stored().size() == 1 && stored().get(0).getSendProgress() == 100);

        assertEquals(1, itemCount(chat));
        // The other user receives it once, so the failed attempt was never delivered.
        assertEquals(1, receivedByOther().size());
    }

    @Test
    public void olderMessagesComeOnPullDownAndTheDraftIsKept() throws Exception {
        // 22 messages: the chat first shows 20 of them, and one pull-down loads the other 2.
        for (int i = 1; i <= 22; i++) {
            ChatTestSupport.post(server, "message/send", "token", other.getString("token"), "toUid", myUid,
                    "type", "0", "content", "{\"text\":\"line " + i + "\"}");
        }
        new MessageApi(RuntimeEnvironment.getApplication()).createUnreadMessagesRequest().start();
        // All 22 must be cached before the chat opens, so the counts below are fixed.
        ChatTestSupport.waitFor(() -> stored().size() == 22);

        ActivityController<ChatActivity> controller = openChat();
        ChatActivity chat = controller.get();
        assertEquals(20, itemCount(chat));
        ((SwipeRefreshLayout) chat.findViewById(R.id.swipe_refresh)).startRefresh();
        ChatTestSupport.waitFor(() -> itemCount(chat) == 22);

        ((EditText) chat.findViewById(R.id.et_content)).setText("half a thought");
        // Destroying the activity with text in the box keeps that text as the draft, which becomes
        // the conversation's content.
        controller.pause().stop().destroy();
        // get(0) is the only conversation, the one with the other user.
        assertEquals("half a thought", MessageCache.getConversationList().get(0).getContent());
        // A new ChatActivity for the same user restores the draft into the input.
        ChatActivity again = openChat().get();
        assertEquals("half a thought", ((EditText) again.findViewById(R.id.et_content)).getText().toString());
    }
}
