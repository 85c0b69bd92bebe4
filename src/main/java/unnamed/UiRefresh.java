/*
 * A single static call that publishes event 1009 to Publisher's subscribers.
 */
package unnamed;

import net.syronix.ui.Publisher;

/**
 * Asks the open settings and account screens to show the current state again (event 1009).
 */
public class UiRefresh {
    public static void refresh() {
        Publisher.publish(1009);
    }
}
