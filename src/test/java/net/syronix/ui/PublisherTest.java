/*
 * Checks how Publisher delivers events to listeners subscribed by code. pumpMessage and publish
 * hand the event to the main looper, so nothing arrives until the looper is idled. A listener that
 * has unsubscribed gets no later events. A listener that removes itself inside onEvent must not
 * cost the next listener that same event.
 */
package net.syronix.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.EventListener;

@RunWith(RobolectricTestRunner.class)
public class PublisherTest {
    private final List<String> received = new ArrayList<>();
    /**
     * Records each delivery as "ui code value data", so a publish without data shows up with null
     * as its data.
     */
    private final EventListener listener = (code, value, data) -> received.add("ui " + code + " " + value + " " + data);

    @Test
    public void pumpedEventsReachSubscribersOnTheMainLooperUntilTheyUnsubscribe() {
        // The application's start publishes its own events (the chat's); they go first.
        shadowOf(Looper.getMainLooper()).idle();
        Publisher.subscribe(1020, listener);

        Publisher.pumpMessage(1020, 6, 0, "payload");
        // pumpMessage has only queued the event; the listener runs when the main looper is next
        // idled.
        assertEquals(0, received.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ui 6 0 payload"), received);

        Publisher.unsubscribe(1020, listener);
        Publisher.publish(1020, 7, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Still one entry, because the publish after unsubscribe reached no listener.
        assertEquals(1, received.size());
    }

    @Test
    public void aListenerThatUnsubscribesOnAnEventLeavesTheNextOneItsEvent() {
        shadowOf(Looper.getMainLooper()).idle();
        EventListener once = new EventListener() {
            @Override
            public void onEvent(int code, int value, Object data) {
                Publisher.unsubscribe(1020, this);
            }
        };
        Publisher.subscribe(1020, once);
        Publisher.subscribe(1020, listener);

        Publisher.publish(1020, 8, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Publisher keeps its subscriptions statically, so the test removes its own listener; once
        // has already removed itself.
        Publisher.unsubscribe(1020, listener);
        assertEquals(List.of("ui 8 0 null"), received);
    }
}
