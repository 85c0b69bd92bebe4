/*
 * Static entry point through which HTTP connections are opened, rewriting the target host from a
 * system property first when it is set.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the app's HTTP connections, the one place that does. The system property
 * "net.syronix.hosts" ("host=http://address:port,...") sends a host to another address: the tests
 * and the start runner point the hosts the code names at stand-ins on this machine. Unset, each
 * host is reached as named.
 */
public final class ConnectionFactory2 {
    private ConnectionFactory2() {}

    public static HttpURLConnection open(URL url) throws IOException {
        String hosts = System.getProperty("net.syronix.hosts");
        if (hosts != null) {
            // Entries without '=' are skipped; the first entry whose host matches, ignoring case
            // and surrounding spaces, wins.
            for (String entry : hosts.split(",")) {
                // The split limit of 2 keeps any further '=' inside the mapped value.
                String[] pair = entry.split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase(url.getHost())) {
                    // Only the path and query (getFile) are carried over, so scheme, host and port
                    // all come from the mapped value instead.
                    url = new URL(pair[1].trim() + url.getFile());
                    break;
                }
            }
        }
        return (HttpURLConnection) url.openConnection();
    }
}
