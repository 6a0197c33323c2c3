/*
 * Ticks for 360 days at the given interval. On each tick it reads the current date from
 * TimeManager, passes it to the registered listeners, and posts it as a DateEvent when the event
 * bus has a subscriber.
 */
package com.alvevo.international.util.common;

import com.alvevo.international.model.event.DateEvent;
import com.allaren.time.TimeManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @ClassName DateTicker
 */

public class DateTicker extends CountDownTimer {

    public DateTicker(long countDownInterval) {
        // 360天
        super(31104000000L, countDownInterval);
    }

    private final List<TickListener> listeners = new ArrayList<>();

    @Override
    public final void onTick(long l) {
        Date date = TimeManager.getInstance().getDate();
        if (!listeners.isEmpty()) {
            // Iterating from the end means a listener that removes itself during its callback does
            // not make the loop skip another listener.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onTick(l, date);
            }
        }

        if (EventBus.getDefault().hasSubscriberForEvent(DateEvent.class)) {
            EventBus.getDefault().post(new DateEvent(date));
        }
    }

    @Override
    public void onFinish() {
    }

    public void addListener(TickListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TickListener listener) {
        listeners.remove(listener);
    }

    /**
     * 回调
     */
    public interface TickListener {
        void onTick(long millisUntilFinished, Date date);
    }

}
