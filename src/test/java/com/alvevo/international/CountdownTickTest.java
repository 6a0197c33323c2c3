package com.alvevo.international;

import android.os.Looper;

import com.alvevo.international.data.account.LoginConfig;
import com.alvevo.international.model.event.DateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The App's one-second DateTicker drives the code-resend countdowns (as RegActivity.onCountDown reads them). */
@RunWith(RobolectricTestRunner.class)
public class CountdownTickTest {

    public static class CountdownScreen {
        final List<Integer> shown = new ArrayList<>();

        @Subscribe
        public void onCountDown(DateEvent event) {
            shown.add(LoginConfig.getAuthCodeCountdown());
        }
    }

    @Test
    public void resendCountdownTicksOncePerSecond() {
        CountdownScreen screen = new CountdownScreen();
        EventBus.getDefault().register(screen);
        List<Date> ticks = new ArrayList<>();
        App.getInstance().addTickListener((left, date) -> ticks.add(date));
        try {
            LoginConfig.markAuthCodeSent();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        } finally {
            EventBus.getDefault().unregister(screen);
        }
        assertEquals(ticks.size(), screen.shown.size());
        assertEquals(Integer.valueOf(56), screen.shown.get(screen.shown.size() - 1));
        assertEquals(4, screen.shown.size());
    }
}
