/*
 * Sends the Finteza event "Session Start" each time run is called.
 */
package unnamed;

import net.syronix.finteza.Finteza;

/**
 * Run on each start of an activity: opens the analytics session that SessionEndTask closes on its stop.
 */
public class StartupTask {
    public void run() {
        Finteza.event("Session Start");
    }
}
