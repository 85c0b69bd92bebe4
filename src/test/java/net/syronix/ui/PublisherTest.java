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
import unnamed.PublisherHandler;

@RunWith(RobolectricTestRunner.class)
public class PublisherTest {
    private final List<String> received = new ArrayList<>();
    private final EventListener listener = (code, value, data) -> received.add("ui " + code + " " + value + " " + data);
    private final PublisherHandler chatListener = (code, value, data) -> received.add("chat " + code);

    @Test
    public void pumpedEventsReachSubscribersOnTheMainLooperUntilTheyUnsubscribe() {
        Publisher.subscribe(1020, listener);
        net.syronix.channels.Publisher.subscribe(1020, chatListener);

        Publisher.pumpMessage(1020, 6, 0, "payload");
        assertEquals(0, received.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ui 6 0 payload", "chat 6"), received);

        Publisher.unsubscribe(1020, listener);
        net.syronix.channels.Publisher.unsubscribe(1020, chatListener);
        Publisher.publish(1020, 7, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
    }
}
