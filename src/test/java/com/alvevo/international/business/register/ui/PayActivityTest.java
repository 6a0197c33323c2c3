/*
 * Drives the registration payment screen against a stub server and a billing stub, checking that
 * the fee step stays unpaid until the test itself supplies a purchase. setUp starts the server and
 * resets the billing stub before the test, and stopServer stops the server afterwards. The test
 * submits once with no purchase queued, then queues one, submits again and follows the flow
 * through RegCompleteActivity to MainActivity.
 */
package com.alvevo.international.business.register.ui;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alvevo.international.R;
import com.alvevo.international.business.main.ui.MainActivity;
import com.alvevo.international.data.account.UserConfig;
import com.alvevo.international.model.bean.RegStep;
import com.alvevo.stub.Backend;
import com.alvevo.stub.StubServer;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.alvevo.international.business.register.ui.AccountFlow.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        BillingClient.reset();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registrationFeeStaysUnpaidUntilTheTestsOwnPurchase() throws Exception {
        signIn("5550100002");
        // Sets only the user-info and image-auth steps, leaving isPay false; the asserts below
        // check that it stays false until a purchase exists.
        UserConfig.setRegStep(new RegStep().setUserInfo(true).setImageAuth(true));
        PayActivity pay = open(PayActivity.class, new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra("clearTop", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // Submitting only once the price text shows 4.99 keeps the tap from running ahead of the
        // screen's loading.
        await("price", () -> ((TextView) pay.findViewById(R.id.tv_price)).getText().toString().contains("4.99"));

        // The stand-in store answers unpaid: the order is created, nothing is paid, the screen stays.
        tap(pay, R.id.btn_submit);
        await("order request done", () -> pay.requests.isEmpty());
        // Drains every activity started so far, and none of them may be the completion screen,
        // since nothing was paid.
        for (Intent i; (i = nextStarted()) != null; ) {
            assertNotEquals(RegCompleteActivity.class.getName(), i.getComponent().getClassName());
        }
        assertFalse(pay.isFinishing());
        assertFalse(UserConfig.getRegStep().isPay());

        // The queued purchase carries token tok-1, the same token the next line gives to the stub
        // backend.
        BillingClient.setNextPurchase(new Purchase(
                "{\"orderId\":\"GPA.1\",\"productId\":\"reg_fee\",\"purchaseToken\":\"tok-1\"}", "sig"));
        Backend.billingPurchase("tok-1");
        // Advances the main looper three seconds so that work posted so far runs before the second
        // submit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tap(pay, R.id.btn_submit);
        Intent complete = awaitStarted(RegCompleteActivity.class);
        assertTrue(UserConfig.getRegStep().isPay());

        // Opens the completion screen with the intent that PayActivity started, so it sees the
        // same extras.
        RegCompleteActivity done = open(RegCompleteActivity.class, complete);
        tap(done, R.id.onClickEnd);
        awaitStarted(MainActivity.class);
    }
}
