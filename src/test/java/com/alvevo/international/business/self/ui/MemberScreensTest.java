/*
 * Drives member screens reached from settings against a stub server: the blacklist with paging and
 * removal, disabling the account, the list of gift givers, and the membership offer. Other
 * accounts are made with member. Server state is set up by posting straight to API paths with
 * post, so each screen only has to show it and change it. rows reads the list's size from its
 * header-footer adapter.
 */
package com.alvevo.international.business.self.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alvevo.international.R;
import com.alvevo.international.base.adapter.HeaderFooterRecyclerAdapter;
import com.alvevo.international.business.main.ui.HomeActivity;
import com.alvevo.international.business.setting.ui.SettingsActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.ReceiverGiftBean;
import com.alvevo.international.model.bean.pay.GiftProduct;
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

import static com.alvevo.international.business.register.ui.AccountFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Blacklist, disabling the account, gift givers and the membership offer. */
@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Counts data items through the adapter rather than getChildCount, which only counts the child
     * views attached to the RecyclerView.
     */
    private static int rows(RecyclerView list) {
        return ((HeaderFooterRecyclerAdapter) list.getAdapter()).getDataCount();
    }

    @Test
    public void blacklistPagesAndRemoves() {
        // 21 members is one more than a first page of 20, so the second page must hold exactly
        // one.
        String[] uids = new String[21];
        for (int i = 0; i < uids.length; i++) {
            // The numbers run from 5550200010 (i = 0) to 5550200030 (i = 20), and the backend keys
            // each one as tel:(1) plus the number.
            member("55502000" + (10 + i), "Member " + i);
            uids[i] = Backend.uidOf("tel:(1)55502000" + (10 + i));
        }
        signInRegistered("5550100040");
        for (String uid : uids) post("user/addBlacklist", UserConfig.getToken(), "beUid", uid);

        SettingsActivity settings = open(SettingsActivity.class);
        tap(settings, R.id.item_black_list);
        BlackActivity black = open(BlackActivity.class, awaitStarted(BlackActivity.class));
        RecyclerView list = black.findViewById(R.id.recycler_view);
        await("first page", () -> rows(list) == 20);
        // onLoadMore is called directly to request the second page.
        black.onLoadMore();
        await("second page", () -> rows(list) == 21);

        // Long-pressing the first row opens a menu dialog, and its first item removes that member,
        // which leaves 20.
        list.getChildAt(0).performLongClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        await("removed", () -> rows(list) == 20);
        // Asked with size 30, so that one page covers all of them, the server's own list must also
        // hold 20.
        assertEquals(20, post("user/getBlacklist", UserConfig.getToken(), "size", "30").getJSONArray("list").size());
    }

    @Test
    public void disablingTheAccountLogsOutToHome() {
        signInRegistered("5550100041");
        SettingsActivity settings = open(SettingsActivity.class);
        tap(settings, R.id.item_disable_account);
        DisableAccountActivity disable = open(DisableAccountActivity.class, awaitStarted(DisableAccountActivity.class));
        ((ViewGroup) disable.findViewById(R.id.radio_group)).getChildAt(2).performClick();
        disable.findViewById(R.id.submit).performClick();
        awaitStarted(HomeActivity.class);
        assertFalse(UserConfig.isLoggedIn());
        // After disabling, the phone number maps to no uid on the backend.
        assertEquals(null, Backend.uidOf("tel:(1)5550100041"));
    }

    @Test
    public void giftGiversAreListed() {
        signInRegistered("5550100042");
        String me = UserConfig.getUid();
        // member's result goes where the other posts put a token, so each gift is sent from Dan or
        // Eve to the signed-in user.
        post("gift/sendGift", member("5550200050", "Dan"), "beUid", me, "productId", "gift1");
        post("gift/sendGift", member("5550200051", "Eve"), "beUid", me, "productId", "gift1");

        GiftProduct rose = new GiftProduct();
        rose.setId("gift1");
        rose.setName("Rose");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GiftDetailActivity.class)
                .putExtra("EXTRA_DATA", new ReceiverGiftBean().setGift(rose).setCount(2));
        GiftDetailActivity detail = open(GiftDetailActivity.class, intent);
        RecyclerView list = detail.findViewById(R.id.recycler_view);
        await("givers", () -> shows(list, "Dan") && shows(list, "Eve"));
    }

    @Test
    public void membershipOfferIsShownAndBuyingStaysUnpaid() {
        // Resets the billing stub so that the buy below finds no purchase waiting.
        BillingClient.reset();
        signInRegistered("5550100043");
        SettingsActivity host = open(SettingsActivity.class);
        PlusVActivity.start(host);
        PlusVActivity plus = open(PlusVActivity.class, awaitStarted(PlusVActivity.class));
        ViewGroup products = plus.findViewById(R.id.layout_member_product);
        assertEquals(2, products.getChildCount());
        assertTrue(shows(plus, "Member, 1 month"));
        products.getChildAt(0).findViewById(R.id.layout_click).performClick();
        // With no purchase queued, the buy request ends without payment: the screen stays open and
        // the member end time stays 0.
        await("order request done", plus.requests::isEmpty);
        assertFalse(plus.isFinishing());
        assertEquals(0, UserConfig.getUser().getMemberEndTime());
    }
}
