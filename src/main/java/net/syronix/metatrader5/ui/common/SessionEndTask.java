/*
 * Sends one Finteza event named "Session End" each time run is called. It keeps no state of its
 * own.
 */
package net.syronix.metatrader5.ui.common;

import net.syronix.finteza.Finteza;

/**
 * Run on each stop of an activity: closes the analytics session that StartupTask opened.
 */
final class SessionEndTask {
    static void run() {
        Finteza.event("Session End");
    }
}
