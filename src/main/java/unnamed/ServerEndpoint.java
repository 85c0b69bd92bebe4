/*
 * Builds URLs for numbered API hosts and for one unnumbered default host. The ping is the only
 * mutable state.
 */
package unnamed;

import java.io.Serializable;
import java.util.Locale;

/**
 * An address of the app's web API: points 1..13 are the ones ApiPointScanner probes, with the
 * ping it measured (-1 while unknown or unreachable); the default address serves when no point is
 * known. Serializable, as the scanned points are stored in Settings.
 */
public class ServerEndpoint implements Serializable {
    /**
     * An unnumbered host, used only by getDefaultUrl and never by getAddress.
     */
    private static final String DEFAULT_ADDRESS = "api.trading-app.example";
    private final int index;
    private int ping = -1;

    public ServerEndpoint(int index) {
        this.index = index;
    }

    public static String getDefaultUrl() {
        return "https://" + DEFAULT_ADDRESS + "/";
    }

    public int getIndex() {
        return index;
    }

    public int getPing() {
        return ping;
    }

    public void setPing(int ping) {
        this.ping = ping;
    }

    /**
     * The point's host, e.g. api3.trading-app.example for point 3.
     */
    public String getAddress() {
        // Locale.US keeps the digits ASCII in every device locale. Index 12 gives
        // api12.trading-app.example.
        return String.format(Locale.US, "api%d.trading-app.example", index);
    }

    public String getUrl() {
        return "https://" + getAddress() + "/";
    }
}
