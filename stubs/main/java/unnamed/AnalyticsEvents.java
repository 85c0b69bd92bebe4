/*
 * Every constant's track, send or log records its name as a Finteza event.
 */
package unnamed;

import net.syronix.finteza.Finteza;

/**
 * Stand-in for the app's analytics events (the screens and sections a user opens), an outside
 * analytics service: each event goes to the Finteza stand-in, which sends nothing.
 */
public final class AnalyticsEvents {
    private AnalyticsEvents() {}

    public enum Section {
        SYMBOLS, DEPTH_OF_MARKET;

        public void track() {
            Finteza.event(name());
        }
    }

    public enum Event {
        MAIL, NEWS, HISTORY;

        public void send() {
            Finteza.event(name());
        }

        public void log() {
            send();
        }
    }

    public enum Screen {
        TRADE;

        public void track() {
            Finteza.event(name());
        }
    }
}
