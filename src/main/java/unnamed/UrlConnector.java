/*
 * Opens an HttpURLConnection for a URL string; a URL whose connection is not HTTP, such as a file
 * URL, fails the cast with ClassCastException.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

class UrlConnector implements ConnectionFactory {
    @Override
    public HttpURLConnection openConnection(String url) throws IOException {
        return (HttpURLConnection) (new URL(url)).openConnection();
    }
}
