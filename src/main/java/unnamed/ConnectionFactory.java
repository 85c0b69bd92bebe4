/*
 * Opens an HttpURLConnection for a URL string; implementations may throw IOException.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Opens an HTTP connection to a URL (UrlConnector).
 */
public interface ConnectionFactory {
    HttpURLConnection openConnection(String url) throws IOException;
}
