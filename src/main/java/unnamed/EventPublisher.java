/*
 * Sends only event.getName() to Finteza.event.
 */
package unnamed;

import net.syronix.finteza.Finteza;

/**
 * Hands the chat's analytics events to the analytics service.
 */
public class EventPublisher {
    public void publish(TrackedEvent event) {
        Finteza.event(event.getName());
    }
}
